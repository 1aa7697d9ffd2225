/*
 * Backs the playback settings page. initCheckbox loads the stored playback and handout preferences
 * into the widgets and hides options that the device or the build config cannot use.
 * setOnCheckedChangeListener writes each checkbox back, and setOnClickListener opens a dialog for
 * the default play mode. The handout text-size and background rows are registered for clicks only
 * through setOnSettingClickListener, and callers refresh those labels with setJiangyiTextSize and
 * setJiangyiBackground. Load the values before attaching listeners, since setChecked fires an
 * attached listener on change.
 */
package com.obdera.med.phone.app.extra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.util.ToastMaker;

/**
 * 设置-播放页面
 * 
 * 
 */
@InjectLayout(R.layout.setting_play_layout)
public class SettingPlayView extends AnnotationManager {

	@InjectView(R.id.play_check)
	private CheckBox playCheck;

	@InjectView(R.id.play_model)
	private TextView playModel;

	@InjectView(R.id.use_rgb_display)
	private CheckBox useRGB;

	@InjectView(R.id.play_video_isType)
	private CheckBox play_video_isType;

	@InjectView(R.id.play_default)
	private RelativeLayout playDefault;

	@InjectView(R.id.use_player_info)
	private TextView use_player_info;

	@InjectView(R.id.use_system_player)
	private CheckBox playerCheck;

	@InjectView(R.id.player_select_layout)
	private RelativeLayout player_select;
	@InjectView(R.id.player_select_linetwo)
	private View player_select_line;

	@InjectView(R.id.speedup_rl_line)
	private View speedup_rl_line;

	@InjectView(R.id.rl_chrominance)
	private RelativeLayout rl_chrominance;

	@InjectView(R.id.rl_jiangyi_background_color)
	private RelativeLayout rl_jiangyi_background_color;
	@InjectView(R.id.rl_jiangyi_text_size)
	private RelativeLayout rl_jiangyi_text_size;
	@InjectView(R.id.tv_jiangyi_background_color)
	private TextView tv_jiangyi_background_color;
	@InjectView(R.id.tv_jiangyi_text_size)
	private TextView tv_jiangyi_text_size;

	public boolean isDownloadVitamio = false;

	public SettingPlayView(Context context) {
		super(context);
		this.inject(context);
	}

	@Override
	protected boolean isForActivityContentView() {
		return false;
	}

	/**
	 * 初始化CheckBox
	 */
	public void initCheckbox() {

		// 初始化播放方式
		if (CPUUtils.isCdelPlayerSupport()) {
			// The stored flag is applied only when the CPU check passes; otherwise the checkbox is
			// hidden and keeps its layout state.
			if (Preference.getInstance_2().readIsUseSysMediaPlayer()) {
				playerCheck.setChecked(true);
			} else {
				playerCheck.setChecked(false);
			}
		} else {
			use_player_info.setText("您的设备不支持变速播放");
			playerCheck.setVisibility(View.GONE);
		}

		// 初始化默认播放模式
		if (Preference.getInstance_2().readMediaCheck() == 0) {
			playModel.setText(R.string.setting_play_video);
		} else {
			playModel.setText(R.string.setting_play_audio);
		}

		// 初始化RGB显示
		if (Preference.getInstance_2().readUseRGB()) {
			useRGB.setChecked(false);
		} else {
			useRGB.setChecked(true);
		}

		// 初始化播放方式
		if (Preference.getInstance_2().readPlayCheck()) {
			playCheck.setChecked(true);
		} else {
			playCheck.setChecked(false);
		}

		// The video type is a string: "1" means checked and any other value unchecked, and the
		// listener writes "1" or "0".
		if ("1".equals(Preference.getInstance_2().readPlayVideoType())) {
			play_video_isType.setChecked(true);
		} else {
			play_video_isType.setChecked(false);
		}
		// Only the exact value "false" hides the player selector, the chrominance row and their
		// divider lines.
		if (BaseConfig.getInstance().getConfig()
				.getProperty("hasCdelPlayer").equals("false")) {
			player_select.setVisibility(View.GONE);
			rl_chrominance.setVisibility(View.GONE);
			speedup_rl_line.setVisibility(View.GONE);
			player_select_line.setVisibility(View.GONE);
		}

		// Only 70, 100, 130 and 160 get a label, and any other size keeps the text from the
		// layout; the four colour strings below follow the same rule.
		int size = PlayerPreference.readPaperTextSize();
		// 初始化文字大小
		if(70 == size){
			tv_jiangyi_text_size.setText("小");
		}
		if(100 == size){
			tv_jiangyi_text_size.setText("中");
		}
		if(130 == size){
			tv_jiangyi_text_size.setText("大");
		}
		if(160 == size){
			tv_jiangyi_text_size.setText("超大");
		}
		String color = PlayerPreference.getBackgroundColor();
		// 初始化背景
		if("#ecedee".equals(color)){
			tv_jiangyi_background_color.setText("白色");
		}
		if("#ffdbbd".equals(color)){
			tv_jiangyi_background_color.setText("橙色");
		}
		if("#e5ffae".equals(color)){
			tv_jiangyi_background_color.setText("浅绿色");
		}
		if("#baffee".equals(color)){
			tv_jiangyi_background_color.setText("浅蓝色");
		}

	}

	/**
	 * OnCheckedChangeListener
	 */
	public void setOnCheckedChangeListener() {

		playerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Preference.getInstance_2().writeIsUseSysMediaPlayer(true);
				} else {
					Preference.getInstance_2().writeIsUseSysMediaPlayer(false);
				}
			}
		});

		play_video_isType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The warning does not block the change, so "1" is still written when
							// the feature check fails.
							if (!CPUUtils.checkFeature()) {
								ToastMaker.makeToast(mContext, ToastMaker.ToastType.WARNING, R.string.setting_not_support_hd);
							}
							Preference.getInstance_2().writePlayVideoType("1");
						} else {
							Preference.getInstance_2().writePlayVideoType("0");
						}
					}
				});

		useRGB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Preference.getInstance_2().writeUseRGB(false);
				} else {
					Preference.getInstance_2().writeUseRGB(true);
				}
			}
		});

		playCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Preference.getInstance_2().writePlayCheck(true);
				} else {
					Preference.getInstance_2().writePlayCheck(false);
				}
			}
		});
	}

	@Override
	public void setOnClickListener() {

		playDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog preselects the stored index, writes 0 or 1 for the chosen item,
				// updates the label and dismisses; cancel writes nothing.
				new AlertDialog.Builder(mContext)
						.setTitle("请选择默认播放模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "视频", "音频" },
								Preference.getInstance_2().readMediaCheck(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Preference.getInstance_2()
													.writeMediaCheck(0);
											playModel.setText("视频");
										} else {
											Preference.getInstance_2()
													.writeMediaCheck(1);
											playModel.setText("音频");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	public void setPlayerChecked(boolean b) {
		// If the state changes and the listener is attached, this fires the playerCheck listener,
		// which stores the new value.
		playerCheck.setChecked(b);
	}

	public void setOnSettingClickListener() {
		// Only registers these two rows; the values are chosen and saved elsewhere and shown here
		// through the setters below.
		this.setListener(rl_jiangyi_background_color, rl_jiangyi_text_size);
	}
	/**
	 * 设置讲义字体大小
	 * @param value
	 */
	public void setJiangyiTextSize(CharSequence value) {
		// Only updates the label; nothing is persisted here.
		this.setText(tv_jiangyi_text_size, value);
	}
	/**
	 * 设置讲义背景颜色
	 * @param value
	 */
	public void setJiangyiBackground(CharSequence value) {
		this.setText(tv_jiangyi_background_color, value);
	}

}
