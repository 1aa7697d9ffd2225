/*
 * Builds, in code, a block that shows the signed-in user's most recently watched video with a
 * "继续学习" button, and starts the player for that video on tap. onResume reads the last History for
 * the current uid, stores it in the history field, and either hides the root view or fills the
 * label through setHistory. The button's click handler runs a video query with that stored History
 * as its argument. When the query reports a change, start decides whether playback may begin,
 * using a completed download or else the Wi-Fi-only preference. startPlayer then checks demo type
 * or purchase before passing the list and the history's ids to PlayController in a Bundle. Until
 * onResume has found a history, a tap does nothing beyond the base listener's own handling.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.QueryObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.parser.VideoListQuery.VideoList;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.player.PlayController;

import java.io.Serializable;

public class LastStudyHolder extends ViewHolder<Object, Object> {
    Context context;
    TextView last;
    /**
     * Set only by onResume; it stays null until then, or when no last history exists, and the
     * click handler and start/startPlayer all read it.
     */
    History history;
    RelativeLayout play;

    public LastStudyHolder(Context context) {
        // The base class gets no view here; initViews assigns mRootView before the constructor
        // returns.
        super(null);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER);
        // Padding scales with UiUtil.SCALE_X and the int cast truncates: a factor of 1.5 gives 15
        // px on top and 45 px at the bottom.
        mainLayout.setPadding(0, (int) (UiUtil.SCALE_X * 10), 0, (int) (UiUtil.SCALE_X * 30));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT constants, so the block is full
        // width and as tall as its content.
        LinearLayout.LayoutParams params = new LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LayoutParams(-1, -2);
        last = new TextView(context);
        last.setTextColor(Color.WHITE);
        last.setGravity(Gravity.CENTER);
        last.setLineSpacing(0, 1.3f);
        last.setLayoutParams(params2);

        play = new RelativeLayout(context);
        play.setOnClickListener(new MobclickListener(this.context, "tabclassroomContinue") {
            @Override
            public void onClick(View v) {
                // The base listener's onClick runs on every tap, before the history check.
                super.onClick(v);
                if (history != null) {
                    DialogHelper.showLoading(context, "正在启动播放器..");
                    // Final so the anonymous observer can read the query result in onChanged.
                    final GenericModelImpl<VideoList> loader = new GenericModelImpl<VideoList>(QueryType.Query_Video);
                    loader.registerDataSetObserver(new QueryObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            DialogHelper.destroyLoading(context);
                            // The loading dialog is closed before start runs, and start ignores a
                            // null or empty result.
                            start(loader.getData());
                        }
                    });
                    // The stored History is the only argument the video query receives.
                    Arg arg = new Arg.Builder().object(history).builderArg();
                    loader.setArg(arg);
                    loader.start();
                }
            }
        });
        play.setBackgroundResource(R.drawable.course_top_btn_bg);
        // The button wraps its content and sits 10 scaled pixels below the label.
        LinearLayout.LayoutParams playl = new LinearLayout.LayoutParams(-2, -2);
        playl.setMargins(0, (int) (UiUtil.SCALE_X * 10), 0, 0);
        play.setLayoutParams(playl);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView continueLast = new TextView(context);

        Drawable img_off = context.getResources().getDrawable(R.drawable.course_top_btn_goon);
        // The icon is drawn to the left of the text, with 12 scaled pixels between them.
        continueLast.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
        continueLast.setCompoundDrawablePadding((int) (UiUtil.SCALE_X * 12));
        continueLast.setPadding(0, (int) (UiUtil.SCALE_X * 5), 0, (int) (UiUtil.SCALE_X * 5));
        continueLast.setTextColor(Color.parseColor("#333333"));
        continueLast.setGravity(Gravity.CENTER);
        continueLast.setLayoutParams(params3);

        continueLast.setText("继续学习");
        play.addView(continueLast);

        mainLayout.addView(last);
        mainLayout.addView(play);

        // The block becomes the holder's root only after both children are added.
        mRootView = mainLayout;
    }

    /**
     * Requires a non-null History. The first line is the video name; the second is the subject and
     * courseware names separated by three spaces.
     */
    public void setHistory(final History h) {
        StringBuffer sb = new StringBuffer();
        sb.append(h.getVideoName() + "\n");
        sb.append(h.getSubjectName() + "   " + h.getCwareName());
        // The span starts just past the first line. With a video name "Intro", "Intro\n" has
        // length 6, so indexes 6 to the end are drawn at 80% size.
        final int start = (h.getVideoName() + "\n").length();
        int end = sb.length();
        SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
        style.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        last.setText(style);
    }

    /**
     * The block is shown only when a user is logged in and the last history has a non-empty
     * courseware name; every other case hides it.
     */
    public void onResume() {
        if (PageExtra.isLogin()) {
            history = VideoService.getLastHistory(PageExtra.getUid());
            if (history != null && !TextUtils.isEmpty(history.getCwareName())) {
                mRootView.setVisibility(View.VISIBLE);
                setHistory(history);
            } else {
                mRootView.setVisibility(View.GONE);
            }
        } else {
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null result or an empty video list. Otherwise a completed local download
     * plays directly.
     */
    private void start(VideoList videos) {
        if (videos != null && videos.videos != null && !videos.videos.isEmpty()) {
            int selectMedia = -1;
            String videoid = history.getVideoid() + "";
            // Ids are turned into strings by concatenating "". A result of -1 means no completed
            // download was found for this courseware and video.
            selectMedia = CourseDownloadService.selectCompleteDownloadMediaType(history.getCwareid() + "", videoid);
            if (selectMedia != -1) { // 本地有数据
                startPlayer(videos);
            } else {
                // With the play-check preference on, playback without a local copy needs Wi-Fi,
                // and a toast is shown instead. With it off, playback starts on any network.
                if (Preference.getInstance_2().readPlayCheck()) {
                    if (!NetUtil.detectWifi(context)) {
                        Toast.makeText(context, R.string.global_please_use_wifi, Toast.LENGTH_SHORT).show();
                    } else {
                        startPlayer(videos);
                    }
                } else {
                    startPlayer(videos);
                }
            }
        }
    }

    private void startPlayer(VideoList videos) {

        Video video = null;
        try {
            // videos.position picks the entry to play. Any exception here, such as an index
            // outside the list, leaves video null, and then nothing happens.
            video = videos.videos.get(videos.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (video != null) {
            // A video whose demo type is "1" plays without a purchase check. Any other video needs
            // hasBuyThisCourse to be true for the subject and current uid.
            if(!("1".equals(video.getDemotype())) && !CourseUserCourseService.hasBuyThisCourse(history.getSubjectID() , PageExtra.getUid())){
                Toast.makeText(context, R.string.course_not_buy_course, Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(context, PlayController.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", videos.position);
                bundle.putString("cwID", history.getCwID());
                bundle.putString("cwareID", history.getCwareid() + "");
                bundle.putString("cName", history.getCwareName());
                bundle.putString("cwareUrl", history.getCwareUrl());
                bundle.putString("subjectID", history.getSubjectID());
                // The cast requires the list's runtime class to implement Serializable, or it
                // throws ClassCastException.
                bundle.putSerializable("videos", (Serializable) videos.videos);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

}
