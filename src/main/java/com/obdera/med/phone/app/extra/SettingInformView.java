/*
 * Shows the notification settings. initCheckBox copies two stored flags into the checkboxes, and
 * setOnCheckedChangeListener makes each later toggle write its flag back and drive the push
 * wrapper. Call initCheckBox before attaching the listeners, because setChecked fires a registered
 * listener when the state changes and would rewrite preferences and start or stop push. Turning
 * notifications on starts push, sets the alias and version tag, and reapplies the time window from
 * the stored do-not-disturb flag.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdera.frame.jpush.util.AppUtils;
import com.obdera.frame.jpush.util.JPush;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置-消息通知页面
 * 
 */
@InjectLayout(R.layout.setting_inform_layout)
public class SettingInformView extends AnnotationManager {

    @InjectView(R.id.notificationType)
    private CheckBox notificationType;

    @InjectView(R.id.disturbType)
    private CheckBox disturbCheck;

    public SettingInformView(Context context) {
        super(context);
        this.inject(context);
    }

    @Override
    protected boolean isForActivityContentView() {
        return false;
    }

    /**
     * 初始化时checkBox的值
     */
    public void initCheckBox() {
        if (Preference.getInstance_2().readDisturbCheck()) {
            disturbCheck.setChecked(true);
        } else {
            disturbCheck.setChecked(false);
        }

        if (Preference.getInstance_2().readIsReceiveMsg()) {
            notificationType.setChecked(true);
        } else {
            notificationType.setChecked(false);
        }

    }

    /**
     * 设置checkBox的监听这类
     */
    public void setOnCheckedChangeListener() {

        disturbCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Checked passes 8 and 22 to setTime and unchecked passes 0 and 23;
                        // setJpushTime repeats this same mapping.
                        if (isChecked) {
                            Preference.getInstance_2().writeDisturbCheck(true);
                            JPush.getInstance().setTime(mContext, 8, 22);
                        } else {
                            Preference.getInstance_2().writeDisturbCheck(false);
                            JPush.getInstance().setTime(mContext, 0, 23);
                        }

                    }
                });

        notificationType
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Enabling starts push and then re-sends tags and the time window, so push
                        // resumes with the current uid, version tag and disturb setting. The off
                        // path only stops push and changes neither.
                        if (isChecked) {
                            Preference.getInstance_2().writeIsReceiveMsg(true);
                            JPush.getInstance().start(mContext);
                            setJpushTags();
                            setJpushTime();
                        } else {
                            Preference.getInstance_2().writeIsReceiveMsg(false);
                            JPush.getInstance().stopPush(mContext);
                        }

                    }
                });

    }

    /***
     * 设置推送的标签
     */
    private void setJpushTags() {
        // Builds a single tag from the installed version code, for example code 25 gives
        // "VersionCode_25", and sends it with the current uid as the alias.
        Set<String> tages = new HashSet<String>();
        int versionCode = AppUtils.getVersionCode(mContext);
        tages.add(String.format("VersionCode_%d", versionCode));
        JPush.getInstance().setAliasAndTags(mContext, PageExtra.getUid(), tages);
    }

    private void setJpushTime() {
        // Reads the stored flag rather than the checkbox, so it matches whatever the disturbCheck
        // listener last wrote.
        boolean doNotDisturb = Preference.getInstance_2().readDisturbCheck();
        if (doNotDisturb) {
            JPush.getInstance().setTime(mContext, 8, 22);
        } else {
            JPush.getInstance().setTime(mContext, 0, 23);
        }
    }

}
