/*
 * Backs the download settings panel: initCheckbox copies stored DownloadPreference values into the
 * checkboxes and mode label, and the listeners write every change straight back. Click handlers
 * clear all downloaded course data on a worker thread, open client import when a network is
 * available, pick the default media mode, and change the download path. Path selection shares the
 * sdcards array across the click handler, a background search thread and a Handler that shows the
 * choice dialog once the search finishes. refreshDownloadView and refreshImportView show each path
 * together with its available and total space.
 */
package com.obdera.med.phone.app.extra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.classroom.cwarepackage.download.DownloadPreference;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.download.down.DownloadControler;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.ClientImportActivity;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.app.util.SDCard;
import com.obdera.med.phone.app.util.ToastMaker;
import com.obdera.med.phone.course.entity.DownloadingChild;
import com.obdera.med.phone.course.entity.DownloadingGroup;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.user.view.ToastBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 功能：设置中下载
 * 
 */
@InjectLayout(R.layout.setting_download_layout)
public class SettingDownloadView extends AnnotationManager {
	@InjectView(R.id.download_check)
	private CheckBox downloadCheck; // 只在WIFI下下载
	@InjectView(R.id.download_url_check)
	private CheckBox downloadUrlCheck; // 优先下载
	@InjectView(R.id.download_video_isType)
	private CheckBox download_video_isType; // 高清视频
	@InjectView(R.id.download_setting)
	private TextView downloadSetting; // 默认下载模式
	@InjectView(R.id.download_default)
	private RelativeLayout downloadDefault; // 默认下载模式
	@InjectView(R.id.download_path_default)
	private RelativeLayout downloadPathDefault; // 下载路径
	// 变更迁移路径
	@InjectView(R.id.modify_import)
	private RelativeLayout modifyImport;
	// 客户端互传
	@InjectView(R.id.service_client_mutual)
	private RelativeLayout service_client_mutual;
	@InjectView(R.id.download_thread)
	private CheckBox downloadThread; // 下载稳定模式CheckBox
	@InjectView(R.id.download_delete)
	private RelativeLayout download_delete; // 一键清除课程数据删除按钮

	@InjectView(R.id.defaultDownloadSizeTextView_total)
	private TextView defaultDownloadSizeTextView_total;
	@InjectView(R.id.defaultDownloadSizeTextView)
	private TextView defaultDownloadSizeTextView;
	@InjectView(R.id.defaultInpormtSizeTextView_total)
	private TextView defaultInpormtSizeTextView_total;
	@InjectView(R.id.defaultInpormtSizeTextView)
	private TextView defaultInpormtSizeTextView;

	@InjectView(R.id.defaultDownloadPathTextView)
	private TextView defaultDownloadPathTextView;
	// 客户端迁移地址
	@InjectView(R.id.import_path)
	private TextView importPath;

	/**
	 * Candidate storage roots offered as download locations; null until the path row is first
	 * clicked, afterwards reused, replaced by a search that finds more than one card, and extended
	 * by addSdcard.
	 */
	private String[] sdcards;

	public SettingDownloadView(Context context) {
		super(context);
		// inject runs right after the superclass constructor, before any method here reads the
		// annotated view fields.
		inject(context);
	}

	@Override
	protected boolean isForActivityContentView() {
		return false;
	}

	public void initCheckbox() {
		if (DownloadPreference.readDownLoadCheck()) {
			downloadCheck.setChecked(true);
		} else {
			downloadCheck.setChecked(false);
		}
		if (DownloadPreference.readDownLoadUrlCheck()) {
			downloadUrlCheck.setChecked(true);
		} else {
			downloadUrlCheck.setChecked(false);
		}
		// 高清视频下载开关
		if ("1".equals(DownloadPreference.readDownloadVideoType())) {
			download_video_isType.setChecked(true);
		} else {
			download_video_isType.setChecked(false);
		}
		if (DownloadPreference.readDownloadThreadCheck()) {
			downloadThread.setChecked(true);
		} else {
			downloadThread.setChecked(false);
		}
		// A stored media value of 0 means video and any other value means audio; the mode dialog
		// uses the same number as its preselected index.
		if (DownloadPreference.readDownloadMediaCheck() == 0) {
			downloadSetting.setText(R.string.setting_play_video);
		} else {
			downloadSetting.setText(R.string.setting_play_audio);
		}

	}

	/**
	 * Each listener persists the new state at once, so calling setChecked after these are attached
	 * also writes the preference.
	 */
	public void setOnCheckedChangeListener() {
		// 只在WIFI下下载
		downloadCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							DownloadPreference.writeDownLoadCheck(true);
						} else {
							DownloadPreference.writeDownLoadCheck(false);
						}
					}
				});
		// 优先下载
		downloadUrlCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							DownloadPreference.writeDownLoadUrlCheck(true);
						} else {
							DownloadPreference.writeDownLoadUrlCheck(false);
						}
					}
				});
		// 高清视频下载开关
		download_video_isType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// An unsupported CPU only triggers a warning toast; the HD flag is
							// still saved as "1".
							if(!CPUUtils.checkFeature()){
								ToastMaker.makeToast(mContext,ToastMaker.ToastType.WARNING,R.string.setting_not_support_hd);
							}
							DownloadPreference.writeDownloadVideoType("1");
						} else {
							DownloadPreference.writeDownloadVideoType("0");
						}
					}
				});
		// 下载稳定模式
		downloadThread
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							DownloadPreference.writeDownloadThreadCheck(true);
						} else {
							DownloadPreference.writeDownloadThreadCheck(false);
						}
					}

				});
	}

	public void setOnClickLinstener() {
		// 一键删除所有课程缓存数据
		download_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ExitDialog dialog = new ExitDialog(mContext);
				dialog.show();
				// The exit view is read after show, and its texts are then replaced with the
				// title, confirm and cancel labels.
				ExitDialog.ExitView exitView = dialog.getExitView();
				String tittle = "请注意";
				String tittleStr = tittle + "\n"
						+ "将要清除所有下载的课程数据，本操作不可恢复，请确认！！！";
				SpannableString style = new SpannableString(tittleStr);
				// The heading is sized 18 and the body 12, both in dip units; with a
				// three-character heading, indices 0 to 3 are large, index 3 is the newline, and
				// the small span starts at 4.
				style.setSpan(new AbsoluteSizeSpan(18, true), 0,
						tittle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new AbsoluteSizeSpan(12, true),
						tittle.length() + 1, tittleStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				exitView.title.setText(style);
				exitView.ok.setText("确认");
				exitView.cancel.setText("取消");

				dialog.exit(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The deletion walks every stored group and removes files, so it runs off
						// the UI thread; no view is refreshed when it finishes.
						new Thread() {
							public void run() {
								DownloadControler downloader = DownloadManager
										.getDownloadControler();

								String androidid = KeyUtil
										.getKeyAndroidId(mContext);
								ArrayList<DownloadingGroup> downloadAllGroups = CourseDownloadService
										.getDownloadAllGroups(
												PageExtra.getUid(), androidid);
								for (DownloadingGroup downloadingGroup : downloadAllGroups) {
									ArrayList<DownloadingChild> downloadingChilds = downloadingGroup
											.getDownloadingChilds();
									for (DownloadingChild video : downloadingChilds) {
										DownloadIndex index = new DownloadIndex(
												video.getCwareID(),
												video.getVideoID());
										// A video the controller is actively downloading is paused
										// first, so the status read next reflects the paused
										// state.
										if (downloader != null
												&& downloader
														.getDownloadings()
														.contains(index)) {
											video.setDownloadIndex(index);
											downloader.pauseDownload(video);
										}
										// 状态在暂停之后读取
										int downloadStatus = video
												.getDownloadStatus();
										// Only videos whose status is 1 or 4 lose their stored
										// record and their file; any other status leaves the video
										// untouched.
										if (downloadStatus == 1
												|| downloadStatus == 4) {
											CourseDownloadService.deleteDownload(
													video.getCwareID(),
													video.getVideoID());
											String downloadPath = video
													.getDownloadPath();
											// The file is deleted only when a download path is
											// recorded.
											if (StringUtil
													.isNotNull(downloadPath)) {
												FileUtil.delete(downloadPath);
											}
										}
									}
								}
							};
						}.start();
					}
				});
			}
		});
		service_client_mutual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Client import starts only when a network is available; otherwise a toast without
				// an image is shown.
				if (NetUtil.detectAvailable(mContext)) {
					Intent intent = new Intent(mContext,
							ClientImportActivity.class);
					mContext.startActivity(intent);
				} else {
					new ToastBuilder(mContext.getApplicationContext())
							.setImage(0)
							.setMessage(R.string.global_no_internet).show();
				}
			}
		});
		downloadDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog preselects the stored mode. Choice 0 stores 0 and shows 视频, any other
				// choice stores 1 and shows 音频, and cancelling changes nothing.
				new AlertDialog.Builder(mContext).setTitle("请选择默认下载模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "视频", "音频" },
								DownloadPreference.readDownloadMediaCheck(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											DownloadPreference
													.writeDownloadMediaCheck(0);
											downloadSetting.setText("视频");
										} else {
											DownloadPreference
													.writeDownloadMediaCheck(1);
											downloadSetting.setText("音频");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		// 变更下载路径
		downloadPathDefault.setOnClickListener(new View.OnClickListener() {
			// Created with no looper argument, this Handler binds to the thread that calls
			// setOnClickLinstener, so the search thread's message is handled there and the dialog
			// is shown from that thread.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
					// After a search, fewer than two roots means no other card was found;
					// otherwise the selection dialog opens.
					if ((sdcards.length < 2)) {
						MyToast.showAtCenter(mContext, "未能识别其他存储卡！");
					} else try {
						showSlectSDCardDialog();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				};
			};
			private ProgressDialog progressDialog;

			@Override
			public void onClick(View v) {
				// The storage roots are listed only on the first click, and later clicks reuse the
				// array; if the listing is null, the click does nothing.
				if (sdcards == null) {
					sdcards = SDCardUtil.getAllSD();
				}
				if (sdcards != null) {
					addSdcard();
					// After addSdcard, a single root prompts the user to search for more cards,
					// while several roots go straight to the selection dialog.
					if (sdcards.length == 1) {
						try {
							showSearchCardDialog();
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					} else {
						try {
							showSlectSDCardDialog();
						} catch (WindowManager.BadTokenException e) {
							e.printStackTrace();
						}
					}
				}
			}

			private void showSearchCardDialog() {
				new AlertDialog.Builder(mContext)
						.setTitle("只识别了一张存储卡")
						.setMessage("是否继续查找其他存储卡")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton("查找",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										searchCards();
									}
								}).show();
			}

			private void searchCards() {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("正在查找...");
				progressDialog.show();
				new Thread() {
					public void run() {
						ArrayList<String> sds = SDCard.getSDCards();
						// A search result replaces sdcards only when it holds more than one card;
						// otherwise the previous list is kept, and addSdcard and the message still
						// run.
						if (sds.size() > 1) {
							sdcards = sds.toArray(new String[0]);
						}
						addSdcard();
						handler.sendEmptyMessage(0);
					}
				}.start();

			}

			private void showSlectSDCardDialog() {
				new AlertDialog.Builder(mContext)
						.setTitle("请选择默认下载路径")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(sdcards, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Properties properties = BaseConfig
												.getInstance().getConfig();
										String path = sdcards[which];
										// Both folders are the chosen root joined with a
										// configured relative path, for example root "/mnt/ext"
										// and property value "x" give "/mnt/ext/x".
										String downloadpath = path
												+ File.separator
												+ properties
														.getProperty("downloadpath");
										String downloadnomediapath = path
												+ File.separator
												+ properties
														.getProperty("downloadnomediapath");

										FileUtil.createFolder(downloadpath);
										FileUtil.createFolder(downloadnomediapath);
										// Android 4.4 起外部存储写入受限，改用应用私有目录
										if (!new File(downloadpath).exists()
												|| (!SDCard.canCreateFile(downloadpath + "/test") && (Build.VERSION.SDK_INT >= 19))) {
											if (Build.VERSION.SDK_INT >= 19) {
												downloadpath = path
														+ File.separator
														+ "Android/data/"+mContext.getPackageName()+"/files";
												// The app's own external files directory is created
												// first, and the same package-relative path is then
												// attempted on the chosen root. If it is still
												// missing, a toast asks the user to create it, but
												// the path is saved anyway.
												mContext.getExternalFilesDir(null).mkdirs();
												FileUtil.createFolder(downloadpath);
												if(!new File(downloadpath).exists()){
													MyToast.showLong(mContext, "因Android 4.4限制须手动创建"+downloadpath);
												}
											} else {
												downloadpath = null;
											}
										}
										// The path is persisted and the panel refreshed only when
										// a non-empty path remains.
										if (StringUtil.isNotNull(downloadpath)) {
											DownloadPreference.writeDownloadPath(downloadpath);
											refreshDownloadView();
										} else {
											MyToast.showAtCenter(mContext,
													"修改下载路径失败！");
										}
										dialog.dismiss();

									}
								}).setNeutralButton("查找", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										searchCards();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Derives the primary storage root by going four levels up from the app's external files
	 * directory. For example, /storage/emulated/0/Android/data/pkg/files gives
	 * /storage/emulated/0, which is appended only if it is not already listed. Any exception, such
	 * as a null files directory, is printed and leaves sdcards unchanged.
	 */
	private void addSdcard() {
		try {
			if (sdcards != null) {
				mContext.getExternalFilesDir(null).mkdirs();
				String sdcard = mContext.getExternalFilesDir(null)
						.getParentFile().getParentFile().getParentFile()
						.getParent();
				ArrayList<String> ss = new ArrayList<String>();
				boolean isContain = isHave(sdcards, sdcard);
				if (!isContain) {
					for (int i = 0; i < sdcards.length; i++) {
						ss.add(sdcards[i]);
					}
					ss.add(sdcard);
					sdcards= ss.toArray(new String[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan using exact string equality: an empty array gives false, and the scan stops at
	 * the first match.
	 */
	public static boolean isHave(String[] strs, String s) {
		boolean isHave = false;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	/**
	 * 刷新下载页面
	 */
	public void refreshDownloadView() {
		// The views are updated only when the stored path is non-empty and exists; otherwise the
		// previous texts stay.
		String path = DownloadUtil.getDownloadPath();
		if (StringUtil.isNotNull(path) && new File(path).exists()) {
			defaultDownloadPathTextView.setText(path);
			defaultDownloadSizeTextView.setText(SDCardUtil
					.getDirectoryAvailSize(mContext, path));
			defaultDownloadSizeTextView_total.setText(SDCardUtil
					.getDirectoryTotalSize(mContext, path));
		}
	}

	/**
	 * 刷新迁移页面
	 */
	public void refreshImportView() {
		// The default import path is the primary external storage joined with the configured
		// zippath, and an empty string when that storage is not mounted.
		String defaultPath = "";
		if (SDCardUtil.detectEXTSDMounted()) {
			defaultPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ BaseConfig.getInstance().getConfig()
							.getProperty("zippath");
		}
		String path = Preference.getInstance_2()
				.readImportPath(defaultPath);
		// The directory is created if missing, so the size queries below measure an existing
		// folder.
		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}
		importPath.setText(path);
		defaultInpormtSizeTextView_total.setText(SDCardUtil
				.getDirectoryTotalSize(mContext, path));
		defaultInpormtSizeTextView.setText(SDCardUtil.getDirectoryAvailSize(
				mContext, path));
	}

	/**
	 * The caller supplies the handler for the change-import-path row; this class attaches no
	 * handler of its own to that row.
	 */
	public void modifyImportClick(View.OnClickListener l) {
		modifyImport.setOnClickListener(l);
	}

}
