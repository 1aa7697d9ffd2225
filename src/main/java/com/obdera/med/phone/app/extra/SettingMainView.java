/*
 * Drives the top level of the settings screen. It binds the navigation rows and registers them for
 * the base class's clicks, and it separately handles the nearby-user checkbox, the version label
 * and the recommended-apps area. The nearby-user flag is stored per user id from PageExtra, so
 * initCheckBox and the listener use the value of whoever is signed in at that moment. Call
 * initCheckBox before setOnCheckedChangeListener, so that loading the stored value does not
 * trigger a write.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.widget.holder.RecommendHolder;

/**
 * 设置主页面
 *
 */
@InjectLayout(R.layout.setting_main_layout)
public class SettingMainView extends AnnotationManager {

    @InjectView(R.id.play_setting)
    private RelativeLayout play_setting;
    @InjectView(R.id.download_setting)
    private RelativeLayout download_setting;
    @InjectView(R.id.inform_setting)
    private RelativeLayout inform_setting;
    @InjectView(R.id.help_setting)
    private RelativeLayout help_setting;

    @InjectView(R.id.app_version)
    private TextView appVersion;
    @InjectView(R.id.update)
    private RelativeLayout update;
    @InjectView(R.id.share_app_btn)
    private RelativeLayout share_app_btn;
    @InjectView(R.id.feedbackButton)
    private RelativeLayout feedbackButton;
    @InjectView(R.id.aboutButton)
    private RelativeLayout aboutButton;

    @InjectView(R.id.nearby_user)
    private CheckBox nearbyUser;

    @InjectView(R.id.app_recommend1)
    private RelativeLayout appRecommend;

    public SettingMainView(Context context) {
        super(context);
        this.inject(context);
    }

    @Override
    protected boolean isForActivityContentView() {
        return false;
    }

    @Override
    public void setOnClickListener() {
        // appRecommend and nearbyUser are not in this list: the checkbox has its own listener, and
        // the recommend area only hosts a child view.
        this.setListener(play_setting, download_setting, help_setting,
                update, share_app_btn, aboutButton, inform_setting, feedbackButton);

    }

    /**
     * 初始化时checkBox的值
     */
    public void initCheckBox() {
        if (Preference.getInstance_2().readNearbyUser(PageExtra.getUid())) {
            nearbyUser.setChecked(true);
        } else {
            nearbyUser.setChecked(false);
        }

    }

    public void setOnCheckedChangeListener() {
        // Writes the new state under the uid current at toggle time, so after a user change it
        // affects only the new user.
        nearbyUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Preference.getInstance_2().writeNearbyUser(PageExtra.getUid(), true);
                } else {
                    Preference.getInstance_2().writeNearbyUser(PageExtra.getUid(), false);
                }

            }
        });
    }

    /**
     * 初始化推荐应用列表
     */
    public void initAppRecommendUI() {
        // The holder's view is attached first and then getAppInfo is called to fill it; each call
        // adds another child to appRecommend.
        RecommendHolder holder = new RecommendHolder(mContext);
        appRecommend.addView(holder.getView());
        holder.getAppInfo();

    }

    public void setVersion(String version) {
        // Goes through the base class's setText helper instead of setting the TextView directly.
        this.setText(appVersion, version);
    }
}
