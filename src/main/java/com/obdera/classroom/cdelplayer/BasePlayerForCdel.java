/*
 * Plays course videos, either online through a chain URL built from a server-returned IP and
 * message, or from a downloaded folder whose encrypted videofile.mp4 is decrypted before loading.
 * Online play goes requestChainUrl, then mediaPrepareOnline; the public requestIP uses the
 * remembered single IP once, then fetches an IP list that playNextIP walks with ipIndex. Local
 * play goes checkLocalVideoFileState, then mediaPrepareNative, which falls back to a stored key or
 * a background re-download when decryption fails. The methods share fullUrl, path, ip, ipIndex and
 * isOnline, and reset depends on isOnline and _video being set first.
 */
package com.obdera.classroom.cdelplayer;

import android.app.Activity;
import android.media.AudioManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.baseplayer.BasePlayer;
import com.obdera.baseplayer.BasePlayerError;
import com.obdera.classroom.R;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.request.GetIPRequest;
import com.obdera.classroom.cdelplayer.request.GetIPsRequest;
import com.obdera.classroom.cdelplayer.utils.PlayUrlUtil;
import com.obdera.classroom.cdelplayer.utils.VideoUtil;
import com.obdera.classroom.cwarepackage.BaseVideo;
import com.obdera.classroom.cwarepackage.download.DatFileDownloader;
import com.obdera.classroom.cwarepackage.download.DownloadUrlUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.AppPreference;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.BadPaddingException;

public abstract class BasePlayerForCdel extends BasePlayer {
	private String TAG = "CdelBasePlayer";
	protected BaseVideo _video;
	protected ArrayList videos;
	protected String cwareID;
	protected String fullUrl = "";// 视频的完整url
	/**
	 * Position in the '#'-separated IP list to try next; playNextIP increments it and nothing in
	 * this class resets it.
	 */
	protected int ipIndex = 0;
	protected boolean isSwitchVideo = false;
	protected String schoolId = "";// 用户所属学校ID
	protected String cwareUrl;
	protected int videoIndex = 1;
	protected String cwareName;
	protected PaperForClass paperUI;
	/**
	 * First IP from the single-IP request, used at most once and then cleared so requestIP falls
	 * through to the IP list.
	 */
	private String ip;
	protected String cwID;

	protected BasePlayerForCdel(Activity context, int state) {
		super(context, state);
	}

	public PaperForClass getPaperUI() {
		return paperUI;
	}

	public void setPaperUI(PaperForClass paperUI) {
		this.paperUI = paperUI;
	}

	public String getCwID() {
		return cwID;
	}

	public void setCwID(String cwID) {
		this.cwID = cwID;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public void setVideoIndex(int videoIndex) {
		this.videoIndex = videoIndex;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public boolean isSwitchVideo() {
		return isSwitchVideo;
	}

	public void setSwitchVideo(boolean isSwitchVideo) {
		this.isSwitchVideo = isSwitchVideo;
	}

	public ArrayList getVideos() {
		return videos;
	}

	public void setVideos(ArrayList videos) {
		this.videos = videos;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	protected void requestChainUrl(final String url, final String sid) {
		// 若网络不可用，直接回调网络错误接口
		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (mediaPlayerIListener != null) {
				mediaPlayerIListener.onError(BasePlayerError.NOT_NET);// 网络错误
			}
		} else {
			// Taken once before the request so the success and error paths build the URL with the
			// same time.
			final String timeStamp = DateUtil.getString(new Date());
			GetIPRequest request = new GetIPRequest(schoolId, new Response.Listener<String>() {
				@Override
				public void onResponse(String ips) {
					String[] result = ips.split("#");
					if (result.length > 0) {
						BasePlayerForCdel.this.ip = result[0];
						String msg = "";
						if (result.length > 1) {
							msg = result[1];
						}
						fullUrl = PlayUrlUtil.getOnlineMobileChainUrl(url,
								sid, msg, timeStamp);
						if (StringUtil.isNotNull(ip)) {
							String ipUrl = StringUtil.getIPUrlByDomain(fullUrl,
									ip);
							Logger.i(TAG, "优先请求指定ip，地址" + ipUrl);
							mediaPrepareOnline(ipUrl);
							ip = "";
						} else {
							mediaPrepareOnline(fullUrl);
							Logger.i(TAG, "优先请求指定ip，地址" + fullUrl);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					String msg = VolleyErrorHelper.getMessage(error, context);
					Logger.e(TAG, msg + "获取单个IP失败");
					String fullUrl = PlayUrlUtil.getOnlineMobileChainUrl(url,
							sid, "", timeStamp);
					mediaPrepareOnline(fullUrl);
				}
			});
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * 在线播放
	 * 
	 * @param url
	 */
	private void mediaPrepareOnline(String url) {
		// Set before reset so that reset skips the local-file step.
		isOnline = true;
		reset();
		this.fullUrl = url;
		if (context != null && !context.isFinishing()) {
			if (StringUtil.isEmpty(url)) {
				mediaPlayerIListener.onError(-1);
				Logger.e(TAG, "播放地址是空的" + url);
				return;
			} else {
				try {
					LoadMedia(fullUrl);
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
					e.printStackTrace();
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(-1);
					}
					return;
				}
			}
			// Reached only when LoadMedia did not throw.
			context.setVolumeControlStream(AudioManager.STREAM_MUSIC); // 设置音量来源
		}
	}

	/**
	 * 本地播放
	 * 
	 * @param video
	 * @param path
	 */
	private void mediaPrepareNative(BaseVideo video, String path, String sid) {
		// The path is checked first; checkLocalVideoFileState reports its own error when the check
		// fails.
		isOnline = false;
		if (checkLocalVideoFileState(path)) {
			if (context != null && !context.isFinishing()) {
				if (StringUtil.isEmpty(path) || StringUtil.isEmpty(sid)) {
					MyToast.showAtCenter(context.getApplicationContext(),
							"读取下载课件失败！");
					return;
				}

				// reset works on the video's own download path, not on the path argument adjusted
				// below.
				reset();
				try {
					String videoPath = path + File.separator + "videofile.mp4";
					File localFile = new File(videoPath);
					// When the file is missing, the same path on the other SD card mount is tried,
					// for example sdcard0 becomes sdcard1.
					if (!localFile.exists()) {
						if (path.contains("sdcard0")) {
							path = path.replace("sdcard0", "sdcard1");
						} else if (path.contains("sdcard1")) {
							path = path.replace("sdcard1", "sdcard0");
						}
					}
					// When decryption returns false nothing is loaded and no error is reported.
					if (VideoUtil.decryptMp4File(context, path, sid)) {
						context.setVolumeControlStream(AudioManager.STREAM_MUSIC); // 设置音量来源
						this.LoadMedia(path + File.separator + "videofile.mp4");
					}
				} catch (BadPaddingException e) {
					e.printStackTrace();
					Logger.e(TAG, "读取下载课件失败！" + e.toString());
					// A padding error means the key did not match, so a key stored under cwareID
					// plus video ID is tried. The call recurses only when that key differs from
					// sid; if it also fails, sid equals the stored key and the re-download branch
					// runs, so this recursion goes at most one level deep.
					String androidid = AppPreference.getInstance().getString(
							cwareID + video.getVideoID(), "");
					if (StringUtil.isNotNull(androidid)
							&& !androidid.equals(sid)) {
						mediaPrepareNative(video, path, androidid);
					} else {
						boolean isNetAvailable = NetUtil.detectAvailable(context);
						if (isNetAvailable) {
							// The re-download thread reads this fullUrl and the path field.
							fullUrl = DownloadUrlUtil.getDownloadMp4Url(video,
									video.getMediaType(), "");
							Logger.i(TAG, fullUrl);
							new Thread(reDownloadEncryptFile).start();
						} else {
							MyToast.showAtCenter(context,
									R.string.player_error_not_found_decrypt_file);
						}
					}
				} catch (IOException e) {
					Logger.e(TAG, e.toString());
					MyToast.showAtCenter(context,
							R.string.player_error_not_found_file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the IP from requestChainUrl once, then the full IP list on later calls.
	 */
	public void requestIP() {
		if (StringUtil.isNotNull(ip)) {
			String ipUrl = StringUtil.getIPUrlByDomain(fullUrl, ip);
			Logger.i(TAG, "ip地址=" + ipUrl);
			mediaPrepareOnline(ipUrl);
			ip = "";
		} else {
			requestIPS();
		}
	}

	/**
	 * 重试所有ip
	 */
	private void requestIPS() {
		// 若网络不可用，直接回调网络错误接口
		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (mediaPlayerIListener != null) {
				mediaPlayerIListener.onError(BasePlayerError.NOT_NET);// 网络错误
			}
			return;
		}

		// The IP list is requested for this device's unique ID.
		String deviceID = PhoneUtil.getDeviceUniqueID(context);
		GetIPsRequest request = new GetIPsRequest(deviceID,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String ips) {
						playNextIP(ips);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = VolleyErrorHelper.getMessage(error,
								context);
						Logger.e(TAG, msg + "获取IP列表失败");
						stopLoad();
						if (mediaPlayerIListener != null) {
							mediaPlayerIListener.onError(BasePlayerError.ERROR_IP_RESPONSE);
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * The whole string is split again on every call, so callers must pass the same list for
	 * ipIndex to stay meaningful. With "a#b#c" and ipIndex 0, a is played and ipIndex becomes 1;
	 * the fourth call, at index 3, reports END_IP_TRY.
	 */
	protected void playNextIP(String ips) {
		if (StringUtil.isNotNull(ips)) {
			Logger.i(TAG, ips);
			String[] ipAddresses = ips.split("#");
			if (ipIndex < ipAddresses.length) {
				String ip = ipAddresses[ipIndex];
				String ipUrl = StringUtil.getIPUrlByDomain(fullUrl, ip);
				ipIndex++;
				Logger.i(TAG, "第" + ipIndex + "次ip，地址" + ipUrl);
				mediaPrepareOnline(ipUrl);
			} else {
				stopLoad();
				if (mediaPlayerIListener != null) {
					mediaPlayerIListener.onError(BasePlayerError.END_IP_TRY);
				}
			}
		} else {
			stopLoad();
			if (mediaPlayerIListener != null) {
				mediaPlayerIListener.onError(BasePlayerError.ERROR_IP_RESPONSE);
			}
		}
	}

	/**
	 * Uses the path field. An existing folder plays locally; otherwise a non-empty fullUrl plays
	 * online, and if it is empty -6 is reported. An empty path goes online directly.
	 */
	private void load(BaseVideo video, String sid, String bpcwareID) {
		if (!isReady) {
			isComplete = false;
			this._video = video;
			initMediaPlayer();
			if (StringUtil.isNotNull(path)) {
				File dir = new File(path);
				if (dir.exists()) {
					Logger.i(TAG, "从本地加载音视频");
					mediaPrepareNative(video, path, sid);
				} else {
					if (StringUtil.isNotNull(fullUrl)) {
						isOnline = true;
						requestChainUrl(fullUrl, bpcwareID);
					} else {
						if (mediaPlayerIListener != null) {
							mediaPlayerIListener.onError(-6);
						}
					}
				}
			} else {
				isOnline = true;
				requestChainUrl(fullUrl, bpcwareID);
			}
		}
	}

	/**
	 * The video, path and URL fields are overwritten even when the player is already ready. The
	 * isOnline parameter hides the field; the field is set later by mediaPrepareOnline or
	 * mediaPrepareNative.
	 */
	public void load(BaseVideo video, boolean isOnline, String sid,
			String onlineUrl, String bpcwareID) {
		this._video = video;
		this.path = _video.getDownloadPath();
		this.fullUrl = onlineUrl;
		if (!isReady) {
			initMediaPlayer();
			isComplete = false;
			if (isOnline) {
				if (StringUtil.isNotNull(fullUrl)) {
					requestChainUrl(fullUrl, bpcwareID);
				} else {
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(-6);
					}
				}
			} else {
				boolean isLocal = checkLocalVideoFileState(path);
				if (isLocal) {
					Logger.i(TAG, "从本地加载音视频");
					mediaPrepareNative(video, path, sid);
				}
			}
		}
	}

	/**
	 * An empty path does nothing and a missing folder reports -6.
	 */
	private void loadLocal(BaseVideo video, String path, String sid) {
		this.path = path;
		this._video = video;
		if (!isReady) {
			isComplete = false;
			initMediaPlayer();
			if (StringUtil.isNotNull(this.path)) {
				File dir = new File(this.path);
				if (dir.exists()) {
					Logger.i(TAG, "从本地加载音视频");
					mediaPrepareNative(video, this.path, sid);
				} else {
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(-6);
					}
				}
			}
		}
	}

	/**
	 * 判断网络
	 * 
	 * @param url
	 */
	private void loadOnline(String url, String bpcwareID) {
		this.fullUrl = url;
		// reset runs while isOnline still holds the previous mode, so after local play it resets
		// the decrypted local file.
		reset();
		if (!isReady) {
			isComplete = false;
			initMediaPlayer();
			isOnline = true;
			requestChainUrl(fullUrl, bpcwareID);
		}
	}

	/**
	 * 不判断网络直接播放url中
	 * 
	 * @param url
	 */
	public void loadOnlinePlay(String url) {
		this.fullUrl = url;
		reset();
		if (!isReady) {
			isComplete = false;
			initMediaPlayer();
			isOnline = true;
			mediaPrepareOnline(fullUrl);
		}
	}

	/**
	 * Returns true only when the folder exists and videofile.mp4 is found there or under the
	 * swapped sdcard0/sdcard1 path. It reports -6 for a missing folder or file and -1 for an empty
	 * path, and it logs exceptions and returns false.
	 */
	public boolean checkLocalVideoFileState(String path) {
		try {
			if (StringUtil.isNotNull(path)) {
				File dir = new File(path);
				if (dir.exists() && dir.isDirectory()) {
					String videoPath = path + File.separator + "videofile.mp4";
					File localFile = new File(videoPath);
					if (localFile.exists() && localFile.isFile()) {
						return true;
					} else {
						if (path.contains("sdcard0")) {
							path = path.replace("sdcard0", "sdcard1");
						} else if (path.contains("sdcard1")) {
							path = path.replace("sdcard1", "sdcard0");
						}
						videoPath = path + File.separator + "videofile.mp4";
						localFile = new File(videoPath);
						if (localFile.exists() && localFile.isFile()) {
							return true;
						} else {
							if (mediaPlayerIListener != null) {
								mediaPlayerIListener.onError(-6);
							}
						}
					}
				} else {
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(-6);
					}
				}
			}
			// 播放地址错误
			else {
				if (mediaPlayerIListener != null) {
					mediaPlayerIListener.onError(-1);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Runs on its own thread, downloads the encrypted file into path with this device's key, then
	 * retries local play with that key; any failure reports -4.
	 */
	protected Runnable reDownloadEncryptFile = new Runnable() {

		@Override
		public void run() {
			String androidid = KeyUtil.getKeyAndroidId(context);
			DatFileDownloader downloader = new DatFileDownloader(fullUrl, path,
					androidid);
			try {
				boolean result = downloader.reDownloadEncryptFile();
				if (!result) {
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(-4);
					}
					return;
				} else {
					mediaPrepareNative(_video, path, androidid);
				}
			} catch (Exception e1) {
				Logger.i(TAG, e1.toString());
				if (mediaPlayerIListener != null) {
					mediaPlayerIListener.onError(-4);
				}
				e1.printStackTrace();
			}
		}
	};

	@Override
	public void reset() {
		// Only local play leaves a decrypted file to reset, and _video must already be set.
		if (!isOnline) {
			String path = _video.getDownloadPath();
			String videoPath = path + File.separator + "videofile.mp4";
			FileUtil.resetFile(videoPath);
		}
	}
}
