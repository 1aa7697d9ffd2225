/*
 * Activates an imported courseware zip. unZip parses its configs, picks the one whose cwId
 * matches, and hands it to unZipStatus. unZipStatus runs these steps in order, stopping at the
 * first failure with that step's status code: extract the zip, copy the img files up one level,
 * write decrypted timepoint.xml, and rewrite paper.xml under an AES key derived from android_id.
 * It then fetches a server key to turn videofile.key into videofile.dat, records android_id in
 * preferences, and deletes leftovers. checkHasZip separately checks network, storage and the
 * import folder for zip files.
 */
package com.obdera.classroom.cwarepackage.activate;

import android.content.Context;
import android.os.Environment;

import com.obdera.classroom.R;
import com.obdera.classroom.cwarepackage.utils.DownloadPaperUtil;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.crypto.DES;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.XmlUtil;
import com.obdera.frame.widget.MyToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zipactivate(解压+加解密)
 */
public class ZipActivateUtil {
	private static final String TAG = "ZipActivateUtil";

	/**
	 * 解压课件包的方法
	 */
	public static int unZip(String zipFilePath, String cwID,
			String android_id) {
		// Stays 0 when the list is empty or no config matches cwID, which is not one of the
		// ActivateConstants codes.
		int isSuccess = 0;
		if (StringUtil.isEmpty(zipFilePath)) {
			Logger.e(TAG, "压缩包路径为空!");
			return ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT_ZIPFILEPATH_NULL;
		}
		List<Config> configList = ConfigParser.getNewConfigs(zipFilePath);
		if (configList == null) {
			return ActivateConstants.ACTIVATE_STATUS_FILEERROR;
		} else {
			int configCount = configList.size();
			if (configCount > 0) {
				Logger.i(TAG, "Config数量为" + configCount);
				Config config = getConfigByCwID(configList, cwID);
				Logger.i(TAG, "config为" + config);
				if (config != null) {
					// The zip must sit two folders below the courseware dir: "/sd/c/v/pkg.zip"
					// gives "/sd/c/v" here and cwareDir "/sd/c". This local videoDir is only the
					// zip's folder, and unZipStatus builds its own.
					String videoDir = zipFilePath.substring(0,
							zipFilePath.lastIndexOf("/"));
					String cwareDir = videoDir.substring(0,
							videoDir.lastIndexOf("/"));
					isSuccess = unZipStatus(config, cwareDir, zipFilePath,
							android_id);
				}
			}
			Logger.i(TAG, "解压课件包的结果为" + isSuccess + "——Config数量为"
					+ configCount);
		}
		return isSuccess;
	}

	/**
	 * 解压功能
	 */
	public static int unZipStatus(Config config, String cwareDir,
			String zipFilePath, String android_id) {
		int result;
		// Extraction targets cwareDir/formatVid(videoId), and the reads below expect the zip's top
		// folder to be named after cwId, so its entries land in cwIdDir.
		String videoDir = cwareDir + File.separator
				+ StringUtil.formatVid(config.getVideoId());
		String cwIdDir = videoDir + File.separator + config.getCwId();
		FileUtil.createFolder(videoDir);
		try {
			unzipCwarepacakge(videoDir, zipFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "解压异常——路径cwIdDir：" + cwIdDir + ",zip路径：" + zipFilePath
					+ e.toString());
			result = ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT;
			return result;
		}
		// 将img文件夹移动到上一层
		moveImg(videoDir, config.getCwId());
		try {
			// 获取当前的timepoint.xml文件
			InputStream timeInput = new FileInputStream(new File(cwIdDir,
					"timepoint.xml"));
			// The decrypted timepoint.xml is written as plaintext one level up, without
			// re-encryption, unlike paper.xml.
			String content = DES.decryptWithNo(XmlUtil.parseInputStream(timeInput),ActivateConstants.key0);
			FileOutputStream timeFos = new FileOutputStream(videoDir
					+ File.separator + "timepoint.xml");
			timeFos.write(content.getBytes());
			timeFos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "加解密时间点异常——路径cwIdDir：" + cwIdDir + ",zip路径："
					+ zipFilePath + e.toString());
			result = ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT_TIME;
			return result;
		}
		try {
			// 获取当前的paper.xml文件
			InputStream input = new FileInputStream(new File(cwIdDir,
					"paper.xml"));
			String content = DES.decryptWithNo(XmlUtil.parseInputStream(input),ActivateConstants.key0);
			// paper.xml is DES-decrypted, its content is rewritten with videoDir by
			// replaceWithImport, and the result is AES-encrypted with android_id before being
			// written one level up.
			content = DownloadPaperUtil.replaceWithImport(content, videoDir);
			content = AES.encrypt(android_id, content);
			FileOutputStream documentFos = new FileOutputStream(videoDir
					+ File.separator + "paper.xml");
			documentFos.write(content.getBytes());
			documentFos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "加解密讲义异常——路径cwIdDir：" + cwIdDir + ",zip路径："
					+ zipFilePath + e.toString());
			result = ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT_PAPER;
			return result;
		}
		boolean encryptSuccess = encryptVideoFile(config.getCwId(), videoDir,
				 android_id);
		if (encryptSuccess) {
			// The preference key is cwareId plus the formatted videoId and the value is
			// android_id, saved only when the video step succeeds.
			ActivatePreference.getPreference().saveString(
					config.getCwareId() + StringUtil.formatVid(config.getVideoId()),
					android_id);
			// Literal 1 matches ACTIVATE_STATUS_SUCCESS.
			result = 1;
		} else {
			Logger.e(TAG, "加解密音视频异常——路径cwIdDir：" + cwIdDir + ",zip路径："
					+ zipFilePath);
			result = ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT_MEDIA;
			return result;
		}
		// Cleanup runs only on success, so a failed step leaves the zip and the extracted files in
		// place.
		deleteFilesAfterActivate(zipFilePath, videoDir);
		return result;
	}

	/**
	 * Removes the zip, the source videofile.key, version.xml, and every subfolder of videoDir
	 * except img, including the cwId folder. Top-level files such as timepoint.xml, paper.xml and
	 * videofile.dat remain.
	 */
	private static void deleteFilesAfterActivate(String zipFilePath,
			String videoDir) {
		FileUtil.delete(zipFilePath);
		FileUtil.delete(videoDir + File.separator + "videofile.key");
		FileUtil.delete(videoDir + File.separator + "version.xml");
		File dir = new File(videoDir);
		File[] videoFiles = dir.listFiles();
		for (File file : videoFiles) {
			if (file.isDirectory() && !file.getName().equals("img")) {
				FileUtil.delete(file.getAbsolutePath());
			}
		}
	}

	/**
	 * 将课件包解压到路径
	 * 
	 * @param outputPath
	 *            解压目标目录
	 * @param zipFilePath
	 *            课件包路径
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void unzipCwarepacakge(String outputPath, String zipFilePath)
			throws IOException, FileNotFoundException {
		// Entries are written in stream order, and mkdir and createNewFile create no missing
		// parents. A file entry whose folder was not created by an earlier entry therefore makes
		// createNewFile throw IOException. Every name first passes resolveEntry.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
		ZipEntry z;
		FileOutputStream out = null;
		try {
		while ((z = in.getNextEntry()) != null) {
			String name = z.getName();
			if (z.isDirectory()) {
				name = name.substring(0, name.length() - 1);
				File folder = resolveEntry(outputPath, name);
				folder.mkdir();
			} else {
				File file = resolveEntry(outputPath, name);
				file.createNewFile();
				out = new FileOutputStream(file);
				int ch;
				byte buffer[] = new byte[1024];
				// read returns -1 at the end of the current entry, so each file receives only its
				// own entry's bytes.
				while ((ch = in.read(buffer)) != -1) {
					out.write(buffer, 0, ch);
					out.flush();
				}
				out.close();
			}
		}
		} finally {
			if (out != null) {
				out.close();
			}
			in.close();
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks, so entry "../x" under "/sd/v" resolves to
	 * "/sd/x", fails the prefix test and throws. unZipStatus then reports
	 * ACTIVATE_STATUS_UNZIPFAULT. Adding the separator keeps "/sd/v2" from passing as inside
	 * "/sd/v".
	 */
	private static File resolveEntry(String outputPath, String name)
			throws IOException {
		String basePath = new File(outputPath).getCanonicalPath();
		File file = new File(outputPath + File.separator + name);
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("zip entry outside target directory: " + name);
		}
		return file;
	}

	/**
	 * 将img文件夹中的内容移动到上一层
	 * 
	 * @param path
	 *            视频目录
	 * @param cwID
	 *            课件ID
	 */
	private static void moveImg(String path, String cwID) {
		FileOutputStream out = null;
		FileInputStream fi = null;
		try {
			// Copies the files of videoDir/cwId/img into videoDir/img, leaving the originals to be
			// removed later with the cwId folder. If the cwId folder is missing, listFiles returns
			// null, the loop throws, and the catch leaves nothing copied.
			File dir = new File(path + File.separator + cwID);
			File[] filesList = dir.listFiles();
			for (File srcDir : filesList) {
				if (srcDir.isDirectory()
						&& srcDir.getName().equals("img")) {
					path = path + File.separator + srcDir.getName();
					new File(path).mkdir();
					File[] imgFiles = srcDir.listFiles();
					for (File imgFile : imgFiles) {
						File newFile = new File(path + File.separator
								+ imgFile.getName());
						newFile.createNewFile();
						out = new FileOutputStream(newFile);
						fi = new FileInputStream(imgFile);
						byte[] buffer = new byte[1024];
						while (true) {
							int ch = fi.read(buffer);
							if (ch == -1) {
								break;
							} else {
								out.write(buffer, 0, ch);
								out.flush();
							}
						}
						out.close();
						fi.close();
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so unZipStatus continues whether or not img was copied.
			Logger.e(TAG, "移动img文件夹异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据cwID获取Config文件
	 */
	private static Config getConfigByCwID(List<Config> configList, String cwID) {
		// Returns the first config whose trimmed cwId equals the trimmed cwID, and null for a null
		// list or a cwID that fails isNotNull.
		if (configList == null) {
			return null;
		}
		if (!StringUtil.isNotNull(cwID)) {
			return null;
		}
		if (StringUtil.isNotNull(cwID)) {
			int configCount = configList.size();
			for (int i = 0; i < configCount; i++) {
				Config config = configList.get(i);
				if (cwID.trim().equals(config.getCwId().trim())) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * 加解密对应的音视频文件
	 */
	private static boolean encryptVideoFile(String cwId, String videoDir,
			String android_id) {
		if (StringUtil.isEmpty(cwId) || StringUtil.isEmpty(videoDir)) {
			Logger.e(TAG, "cwId或videoDir为空:cwId=" + cwId + "videoDir=" + videoDir);
			return false;
		}
		String cwareapi = BaseConfig.getInstance().getConfig()
				.getProperty("cwareapi");
		String key = "";
		// Mkey is the MD5 of cwId plus PERSONAL_KEY2, and the random long makes each request URL
		// differ.
		String pkey = MD5.getMD5(cwId + ActivateConstants.PERSONAL_KEY2);
		String random = String.valueOf(new Random().nextLong());
		String url = cwareapi + ActivateConstants.GET_KEY_URL + "?" + "cwId=" + cwId
				+ "&" + "Mkey=" + pkey + "&" + "random=" + random;
		Logger.i(TAG, "获取加密key的url=" + url);
		try {
			URL videoUrl = new URL(url);
			URLConnection urlconn;
			urlconn = videoUrl.openConnection();
			// Only the connect phase is bounded at 5000 ms.
			urlconn.setConnectTimeout(5000);
			InputStream is = urlconn.getInputStream();
			if (is == null) {
				Logger.e(TAG, "is为空");
				return false;
			} else {
				// The whole response body, read as text, is taken as the AES key for the video
				// file.
				key = XmlUtil.parseInputStream(is);
			}
		} catch (Exception e) {
			Logger.e(TAG, "获取解密key失败" + e.toString());
			e.printStackTrace();
			return false;
		}
		boolean encryptSuccess;
		// An empty key, a failed request or a failed encryption each return false, which
		// unZipStatus maps to ACTIVATE_STATUS_UNZIPFAULT_MEDIA.
		if (StringUtil.isNotNull(key)) {
			Logger.i(TAG, "cwId=" + cwId);
			File videoFile = new File(videoDir, "videofile.key");
			File saveFile = new File(videoDir, "videofile.dat");
			encryptSuccess = AES.encryptFileWithImport(videoFile, saveFile, key,
					android_id);
		} else {
			Logger.e(TAG, "key为空");
			return false;
		}
		return encryptSuccess;
	}

	public static boolean checkHasZip(Context context, Boolean flag) {
		boolean result = false;
		// flag gates every toast except the SD-card one, which always shows.
		if (!NetUtil.detectAvailable(context)) {
			if (flag) {
				MyToast.showAtCenter(context, R.string.no_internet);
			}
		} else if (!SDCardUtil.detectEXTSDMounted()) {
			MyToast.showLong(context, R.string.global_please_insert_sdcard);
		} else {
			String courseTempDirPath = BaseConfig.getInstance().getConfig()
					.getProperty("zippath");
			String rootPath = Environment.getExternalStorageDirectory()
					.getPath();
			String importPath = ActivatePreference.readImportPath(rootPath
					+ File.separator + courseTempDirPath);
			if (!StringUtil.isNotNull(importPath)) {
				if (flag) {
					MyToast.showAtCenter(context, importPath + "导入路径错误");
				}
				Logger.i("ZipActivateUtil", "导入路径为空");
			} else {
				File importPathFile = new File(importPath);
				if (importPathFile.exists()) {
					File[] filesPackage = new File(importPath)
							.listFiles(FileUtil.getFileExtensionFilter(".zip"));
					// The result is true only when the import folder exists and holds at least one
					// file passing the ".zip" filter.
					if (filesPackage.length > 0) { // 此导入文件路径下有课件包
						result = true;
					} else {
						if (flag) {
							MyToast.showAtCenter(context, importPath + "下没有课件包");
						}
					}
				} else {
					if (flag) {
						MyToast.showAtCenter(context, importPath + "导入路径不存在");
					}
				}
			}
		}
		return result;
	}

}
