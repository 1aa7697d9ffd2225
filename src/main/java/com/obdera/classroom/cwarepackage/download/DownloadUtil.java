/*
 * Decides whether and where course videos can be downloaded, and whether a downloaded video file
 * is present, showing a centred toast and logging the reason when a check fails. The checks
 * usually run in the same order: any network, then Wi-Fi when the Wi-Fi-only preference is on,
 * then external storage mounted, then free space at a path. Paths come from the configured
 * "downloadpath" property under the external storage root, passed through
 * DownloadPreference.readDownloadPath. getAvalilableDownloadPath falls back to another card when
 * that path lacks space.
 */
package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.classroom.R;
import com.obdera.classroom.cwarepackage.BaseVideo;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;

import java.io.File;
import java.util.Properties;

/**
 * 
 * 下载工具类
 * 
 */
public class DownloadUtil {

	private static final String TAG = DownloadUtil.class.getName();

	/**
	 * 检查可用的下载路径
	 * 
	 * @param context
	 * @return String可用的下载路径，如果为null则表示不可用
	 */
	public static String checkAvalilableDownloadPath(Context context) {
		String downloadPath = null;
		// Checks stop at the first failure, so the user sees one toast, and a non-null result
		// means every check passed and the path has space.
		if (!NetUtil.detectAvailable(context)) {
			MyToast.showAtCenter(context, R.string.no_internet);
			Logger.i(TAG, "checkAvalilableDownloadPath中网络不可用");
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.readDownLoadCheck()) {

			// Reached only on a non-Wi-Fi connection while the Wi-Fi-only download preference is
			// on; when that preference is off, mobile data is allowed.
			MyToast.showAtCenter(context, R.string.global_please_use_wifi);
			Logger.i(TAG, "checkAvalilableDownloadPath中网络设置不对");
		} else if (!SDCardUtil.detectEXTSDMounted()) {
			MyToast.showAtCenter(context, R.string.global_please_insert_sdcard);
			Logger.i(TAG, "checkAvalilableDownloadPath中sd卡未挂载");
		} else {
			// Space is judged by getAvalilableDownloadPath, which may return a path on another
			// card rather than the configured one.
			downloadPath = getAvalilableDownloadPath(context);
			if (StringUtil.isEmpty(downloadPath)) {
				MyToast.showAtCenter(context, R.string.download_no_space);
				Logger.i(TAG, "checkAvalilableDownloadPath中空间不足downloadPath="
						+ downloadPath);
				// Turns an empty string into null so callers need only a null check.
				downloadPath = null;
			}
		}
		return downloadPath;
	}

	/**
	 * 获取创建下载路径
	 * 
	 * @return
	 */
	public static String getDownloadPath() {
		Properties properties = BaseConfig.getInstance().getConfig();
		String downloadpath = "";
		// With external storage unmounted the default stays empty, so the result is whatever
		// DownloadPreference.readDownloadPath gives for an empty default.
		if (SDCardUtil.detectEXTSDMounted()) {
			downloadpath = properties.getProperty("downloadpath");
			String sddir = Environment.getExternalStorageDirectory().getPath();
			// With a storage root of /mnt/sdcard and a property value of app/dl, the default
			// becomes /mnt/sdcard/app/dl.
			downloadpath = sddir + File.separator + downloadpath;
		}
		downloadpath = DownloadPreference.readDownloadPath(downloadpath);
		// Runs on every call, so even checks such as hasAvalilableSpace try to create the folder.
		FileUtil.createFolder(downloadpath);
		return downloadpath;
	}

	/**
	 * 查可用的下载路径
	 * 
	 * @param context
	 * @return String可用的下载路径，如果为null则表示不可用
	 */
	public static String getAvalilableDownloadPath(Context context) {
		String downloadPath = getDownloadPath();
		// The configured path is kept whenever it has space; another card is tried only when it
		// does not.
		if (SDCardUtil.detectAvailableDirectory(downloadPath)) {
			return downloadPath;
		} else {
			Logger.i(TAG, "getAvalilableDownloadPath中设置的路径下没有可用空间");
			String sdcard = SDCardUtil.getAvailableSD();
			// When SDCardUtil.getAvailableSD yields nothing, the method falls through to null.
			if (StringUtil.isNotNull(sdcard)) {
				// 在可用SD卡下按配置的下载目录创建
				Properties properties = BaseConfig.getInstance().getConfig();
				downloadPath = sdcard + File.separator
						+ properties.getProperty("downloadpath");
				FileUtil.createFolder(downloadPath);
				// Existence after createFolder is the test of whether the directory could be made
				// on that card.
				if (new File(downloadPath).exists()) {
					return downloadPath;
				} else { // KitKat及以上改用应用专属目录
					// The app-specific Android/data/<package>/files directory on that card is
					// tried next, only on KitKat or later and only with a context, since the
					// package name comes from it.
					if (PhoneUtil.hasKitkat() && context != null) {
						downloadPath = sdcard + File.separator
								+ "Android/data/" + context.getPackageName()
								+ "/files";
						FileUtil.createFolder(downloadPath);
						if (new File(downloadPath).exists()) {
							return downloadPath;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 验证下载是否可用
	 * 
	 * @param context
	 * @param downloadPath
	 * @return
	 */
	public static boolean checkAvalilableDownload(Context context,
			String downloadPath) {
		boolean flag = false;
		// Same network checks as checkAvalilableDownloadPath, but they only log, there is no
		// mounted test, and the given path is checked for space only when the network allows
		// downloading.
		if (!NetUtil.detectAvailable(context)) {
			Logger.i(TAG, "checkAvalilableDownload中网络不可用");
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.readDownLoadCheck()) {
			Logger.i(TAG, "checkAvalilableDownload中网络设置不对");
		} else {
			flag = SDCardUtil.detectAvailableDirectory(downloadPath);
		}
		return flag;
	}

	/**
	 * 框架的下载选项：判断：进行网络和wifi选项的判断； 课件列表的下载判断。
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkAvalilableDownloadByNetwork(Context context) {
		boolean flag = false;
		// Network-only variant: it shows the same toasts but never looks at storage.
		if (!NetUtil.detectAvailable(context)) {
			MyToast.showAtCenter(context, R.string.no_internet);
			Logger.i(TAG, "checkAvalilableDownloadByNetwork中网络不可用");
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.readDownLoadCheck()) {
			MyToast.showAtCenter(context, R.string.global_please_use_wifi);
			Logger.i(TAG, "checkAvalilableDownloadByNetwork中网络设置不对");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param context
	 * @param downloadPath
	 * @return
	 */
	public static boolean checkLocalVideoFileState(Context context,
			String downloadPath) {
		// Starts true and is cleared only on a failure branch, so a video file found on either
		// card returns true.
		boolean flag = true;
		if (StringUtil.isNotNull(downloadPath)) {
			File downloadDir = new File(downloadPath);
			if (downloadDir.exists() && downloadDir.isDirectory()) {
				String videoPath = downloadPath + File.separator
						+ "videofile.mp4";
				File videofile = new File(videoPath);
				if (!videofile.exists() || !videofile.isFile()) {
					// When videofile.mp4 is missing, the path is retried on the other card by
					// swapping every sdcard0 for sdcard1 or the reverse, e.g. /mnt/sdcard0/c1
					// becomes /mnt/sdcard1/c1; a path with neither name is checked again
					// unchanged. The directory test above applies only to the original path.
					if (downloadPath.contains("sdcard0")) {
						downloadPath = downloadPath.replace("sdcard0",
								"sdcard1");
					} else if (downloadPath.contains("sdcard1")) {
						downloadPath = downloadPath.replace("sdcard1",
								"sdcard0");
					}
					videoPath = downloadPath + File.separator
							+ "videofile.mp4";
					File file = new File(videoPath);
					if (!file.exists() || !file.isFile()) {
						Logger.i(TAG, "checkLocalVideoFileState中判断MP4文件不存在");
						MyToast.showAtCenter(context, R.string.mp4file_notexists);
						flag = false;
					}
				}
			} else {
				Logger.i(TAG, "checkLocalVideoFileState中判断目录不存在");
				MyToast.showAtCenter(context, R.string.file_notexists);
				flag = false;
			}
		} else {
			Logger.i(TAG, "checkLocalVideoFileState中判断地址为空");
			MyToast.showAtCenter(context, R.string.read_error);
			flag = false;
		}
		return flag;
	}

	/**
	 * 检查是否有空间
	 * 
	 * @return boolean true:有空间
	 */
	public static boolean hasAvalilableSpace() {
		boolean flag1 = false;
		if (SDCardUtil.detectEXTSDMounted()) {
			String sddir = Environment.getExternalStorageDirectory().getPath();
			flag1 = SDCardUtil.detectAvailableDirectory(sddir);
		}
		String downloadPath = getDownloadPath();
		boolean flag2 = SDCardUtil.detectAvailableDirectory(downloadPath);
		// Both the storage root and the download path must have space; with storage unmounted the
		// result is false, though getDownloadPath still ran and tried to create its folder.
		return flag1 && flag2;
	}

	/**
	 * 获取当前下载视频的媒体类型
	 * 
	 * @return
	 */
	public static int getMeidaType(BaseVideo video) {
		// 读取设置的下载媒体类型
		int mType = DownloadPreference.readDownloadMediaCheck();
		// 刚设置为高清就为高清
		String curr_qulity = DownloadPreference.readDownloadVideoType();
		// Only a stored video type of "1" changes the video, marking it HD; other values leave its
		// HD flag as it was. The returned media type comes from the preference alone.
		if ("1".equals(curr_qulity)) {
			video.setHD(true);
		}
		Logger.i(TAG, "启动获取媒体类型时getMeidaType方法返回：" + mType);
		return mType;
	}

	/**
	 * 获取创建下载路径，含SD空间判断
	 * 
	 * @param context
	 * @return
	 */
	public static String getDownloadPathAndCheck(Context context) {
		String downloadPath = null;
		if (!NetUtil.detectAvailable(context)) {
			MyToast.showAtCenter(context, R.string.no_internet);
			Logger.i(TAG, "checkAvalilableDownloadPath中网络不可用");
		} else if (!NetUtil.detectWifi(context)
				&& DownloadPreference.readDownLoadCheck()) {

			MyToast.showAtCenter(context, R.string.global_please_use_wifi);
			Logger.i(TAG, "checkAvalilableDownloadPath中网络设置不对");
		} else if (!SDCardUtil.detectEXTSDMounted()) {
			MyToast.showAtCenter(context, R.string.global_please_insert_sdcard);
			Logger.i(TAG, "checkAvalilableDownloadPath中sd卡未挂载");
		} else {
			// Unlike checkAvalilableDownloadPath there is no fallback to another card: the
			// configured path must pass detectAvailableDirectory with the threshold 300, else null
			// is returned. The log text reuses checkAvalilableDownloadPath's wording.
			downloadPath = getDownloadPath();
			if (StringUtil.isEmpty(downloadPath)
					|| !SDCardUtil.detectAvailableDirectory(downloadPath, 300)) {
				MyToast.showAtCenter(context, "默认下载路径所在SD卡已满，请修改下载路径或释放空间");
				Logger.i(TAG, "checkAvalilableDownloadPath中空间不足downloadPath="
						+ downloadPath);
				downloadPath = null;
			}
		}
		return downloadPath;
	}

}
