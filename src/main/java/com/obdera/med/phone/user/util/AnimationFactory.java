/*
 * Static helpers that start view animations, most loaded from XML animation resources and one
 * built in code. sizeScalate chains four resource animations by starting each next one from the
 * previous one's end callback. rotate and rotatePlayer give a constant-speed spin and make the
 * view visible first, and shake builds a swinging rotation by hand. Each call starts on the given
 * view at once, replacing any animation already set on it.
 */
package com.obdera.med.phone.user.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.obdera.med.phone.R;

public class AnimationFactory {

    /**
     * Plays size_scalate_change0 through change3 in order on the same view. Each stage starts only
     * when the one before ends, so the total time is the sum of the four XML durations. The
     * context and view are final so the nested listeners can reach them.
     */
    public static void sizeScalate(final Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.size_scalate_change0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.size_scalate_change1);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.size_scalate_change2);
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The last stage gets no listener, so the chain stops after it.
                                Animation animation3 = AnimationUtils.loadAnimation(context, R.anim.size_scalate_change3);
                                view.startAnimation(animation3);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(animation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void rotate(Context context, View view) {
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.tutorail_rotate);
        // A linear interpolator keeps the angular speed constant, with no ease-in or ease-out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        // The view is made visible first because starting an animation does not change visibility.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotateAnim);
    }
    /**
     * Works the same as rotate, but loads the player_rotate resource.
     */
    public static void rotatePlayer(Context context, View view) {
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.player_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotateAnim);
    }

    public static void jumpView(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.jump_repeat);
        view.startAnimation(animation);
    }

    public static void translation(Context context, View view) {

    }


    public static void shake(Context context, View view) {
        // CycleInterpolator(3) maps progress t to sin(2π·3·t), which runs from -1 to 1. The angle
        // is 0 + 10 times that value, so the view swings between -10 and +10 degrees three times
        // per run.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);
        // The pivot sits 47% across and 5% down the view's own size, near its top centre, so the
        // view swings about that point.
        RotateAnimation rotate = new RotateAnimation(0f, 10f, Animation.RELATIVE_TO_SELF, 0.47f, Animation.RELATIVE_TO_SELF, 0.05f);
        // After a 700 ms delay each run lasts 3000 ms. A repeat count of 1 plays it twice, giving
        // six swings and about 6.7 s in all.
        rotate.setStartOffset(700);
        rotate.setDuration(3000);
        rotate.setRepeatCount(1);
        rotate.setInterpolator(cycleInterpolator);
        view.startAnimation(rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation rotate2 = new RotateAnimation(3f, 7f, Animation.RELATIVE_TO_SELF, 0.47f, Animation.RELATIVE_TO_SELF, 0.05f);
                Log.e("RepeatCount()", rotate2.getRepeatCount() + "");
            }
        });
    }
    public static void arowJump(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.jump_arow);
        view.startAnimation(animation);
    }
}
