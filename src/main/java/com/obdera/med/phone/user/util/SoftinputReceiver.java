/*
 * Detects the soft keyboard opening or closing by watching height changes of the
 * SoftInputResizeLayout with id softinput in the given activity, and reports each change to an
 * OnSoftStateListener. Every size change is classed as show or hide and posted through a Handler.
 * The listener therefore runs in a later pass of the current thread's message loop, not inside the
 * layout callback.
 */
package com.obdera.med.phone.user.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.view.SoftInputResizeLayout;

/**
 * android软键盘监听器
 */
public class SoftinputReceiver {
    public static final boolean isDebug = false;
    public static final String TAG = "SoftinputReceiver";
    /**
     * MESSAGE only tags the message; the handler ignores any other what value.
     */
    public static final int MESSAGE = 9528;//消息标志
    public static final int SOFT_HIDE = 1;//软件盘隐藏
    public static final int SOFT_SHOW = 2;//软件盘显示
    public static final int DISTANCE = 95; //高度差范围

    private Activity receiver;//目标activity

    public SoftinputReceiver(Activity receiver) {
        this.receiver = receiver;
    }

    /**
     * 退出键盘事件和显示键盘事件
     *
     * @param stateListener 监听器
     */
    public void onReceiver(final OnSoftStateListener stateListener) {
        // If the activity's layout has no view with that id, no listener is installed and no
        // events are reported.
        SoftInputResizeLayout softResize = (SoftInputResizeLayout) receiver.findViewById(R.id.softinput);
        if (softResize != null) {
            softResize.setOnSizeChangeListener(new SoftInputResizeLayout.OnSizeChangeListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    int softState = SOFT_HIDE;//默认为软键盘隐藏状态

                    /*软键盘显示*/
                    if (oldh > 0 && h < oldh && Math.abs(h - oldh) >= DISTANCE) {
                        softState = SOFT_SHOW;
                    }

                    Message msg = new Message();
                    msg.what = MESSAGE;
                    msg.arg1 = softState;

                    // A new Handler is made for each event and bound to the calling thread's
                    // Looper. View size callbacks run on the UI thread, so delivery also happens
                    // on the main thread.
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case MESSAGE: {
                                    if (msg.arg1 == SOFT_HIDE) {//软键盘隐藏
                                        stateListener.onSoftHide();
                                    } else {//显示软键盘
                                        stateListener.onSoftDisplay();
                                    }
                                    break;
                                }
                            }
                            return true;
                        }
                    }).sendMessage(msg);
                }
            });

        }
    }

    public interface OnSoftStateListener {
        void onSoftHide();//隐藏

        void onSoftDisplay();//显示
    }
}
