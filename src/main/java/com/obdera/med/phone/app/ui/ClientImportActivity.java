/*
 * Imports courseware packages pushed from a desktop client over the local network. onCreate shows
 * a random four-digit code and starts a listener thread. listen accepts one connection at a time,
 * and receive checks the code, reads the header and copies the zip to disk. checkBuy queues a
 * purchase check, and a confirmed purchase runs activate on another worker thread. showResult and
 * updateVideos post results back through the main-thread Handler, which owns the list and adapter.
 */
package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.classroom.cwarepackage.activate.ActivateConstants;
import com.obdera.classroom.cwarepackage.activate.ActivatePreference;
import com.obdera.classroom.cwarepackage.activate.Activation;
import com.obdera.classroom.cwarepackage.activate.Config;
import com.obdera.classroom.cwarepackage.activate.ConfigParser;
import com.obdera.classroom.cwarepackage.activate.ZipActivateUtil;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.extra.ClientImportView;
import com.obdera.med.phone.course.activate.ActivationAdapter;
import com.obdera.med.phone.course.activate.CheckBuyReq;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.ui.VideoUpdateNotify;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 客户端互传: 手机在WIFI里等电脑客户端连接(显示验证码和手机地址). 每次连接传一个课件包: 一行验证码, 一行课件信息
 * (JSON: CWareID, VideoID, CwareName, VideoName), 然后是zip内容直到连接关闭. 收到的包放在导入路径, 先向服务器确认
 * 已购买该课件, 再移到下载路径/课件ID/视频ID解压激活, 记为已下载, 并取该课件的视频列表. 列表显示每个包的导入结果.
 */
public class ClientImportActivity extends Activity {
	private static final String TAG = "ClientImportActivity";

	private ClientImportView importView;
	private ActivationAdapter adapter;
	/**
	 * Changed only inside runnables posted to handler, so the adapter sees changes on the main
	 * thread.
	 */
	private final List<Activation> activations = new ArrayList<Activation>();
	private final Handler handler = new Handler();
	/**
	 * Assigned on the listener thread and closed from onDestroy; closing it makes a blocked accept
	 * throw and ends the loop.
	 */
	private ServerSocket server;
	private String captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CwareActivity.setTitleBar(this, getString(R.string.import_title));
		importView = new ClientImportView(this);
		((ViewGroup) findViewById(R.id.cware_content)).addView(importView.getView());
		adapter = new ActivationAdapter(this, activations);
		// Zero-padded to four digits; for example, 42 becomes "0042".
		captcha = String.format(Locale.US, "%04d", new Random().nextInt(10000));
		importView.setLoadingVisble();
		importView.importstart();
		importView.loadingView.importAllStateVisible();
		importView.loadingView.setLoadingText(getString(R.string.import_waiting));
		importView.loadingView.setCaptchasText("验证码: " + captcha);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			Logger.e(TAG, e.toString());
		}
	}

	/** 等电脑连接, 一次处理一个 */
	private void listen() {
		try {
			// Port 0 lets the system pick a free port, which is shown to the user along with the
			// address.
			server = new ServerSocket(0);
			final String address = "WIFI: " + wifiName() + "  手机地址: " + wifiAddress() + ":" + server.getLocalPort();
			handler.post(new Runnable() {
				@Override
				public void run() {
					importView.loadingView.setWifiText(address);
				}
			});
			// Connections are handled one after another on this thread. A failed transfer is
			// logged, its socket is closed in finally, and the loop waits for the next connection.
			while (!isFinishing()) {
				Socket socket = server.accept();
				try {
					receive(socket);
				} catch (IOException e) {
					Logger.e(TAG, e.toString());
				} finally {
					socket.close();
				}
			}
		} catch (IOException e) {
			// Reached when onDestroy closes the server socket and accept throws, so it is logged
			// as the normal end.
			Logger.i(TAG, "互传结束: " + e.toString());
		} finally {
			try {
				if (server != null) {
					server.close();
				}
			} catch (IOException e) {
				Logger.e(TAG, e.toString());
			}
		}
	}

	private void receive(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		// A wrong code ends this connection before anything is written; the caller closes the
		// socket.
		if (!captcha.equals(readLine(in))) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MyToast.show(ClientImportActivity.this, R.string.import_captcha_error);
				}
			});
			return;
		}
		final Activation activation = importView.parserJSON(readLine(in));
		// Preset before the row appears, so the row carries failure text from the start.
		activation.setInfo(getString(R.string.import_fail));
		handler.post(new Runnable() {
			@Override
			public void run() {
				activations.add(activation);
				importView.setAdapter(adapter);
				importView.importing();
				importView.loadingView.setLoadingText(getString(R.string.import_receiving));
			}
		});
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		String importPath = ActivatePreference.readImportPath(rootPath + File.separator
				+ BaseConfig.getInstance().getConfig().getProperty("zippath"));
		FileUtil.createFolder(importPath);
		// getName keeps only the last path component, so ids containing separators cannot place
		// the file outside importPath. For example, courseware 12 and video 3 give 12_3.zip.
		File zip = new File(importPath, new File(activation.getCwId() + "_" + activation.getVideoId() + ".zip").getName());
		OutputStream out = new FileOutputStream(zip);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Copies until the sender closes the connection, since no length is sent.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			showResult(activation, ActivateConstants.ACTIVATE_STATUS_FILEERROR);
			// Rethrown so listen logs it and closes the socket after the row is marked as a file
			// error.
			throw e;
		} finally {
			out.close();
		}
		final List<Config> configs = ConfigParser.getNewConfigs(zip.getPath());
		if (configs == null || configs.isEmpty()) {
			showResult(activation, ActivateConstants.ACTIVATE_STATUS_FILEERROR);
			return;
		}
		checkBuy(activation, zip, configs);
	}

	/** 服务器确认已购买的课件才解压激活 */
	private void checkBuy(final Activation activation, final File zip, final List<Config> configs) {
		// Built on the listener thread but enqueued from a runnable posted to the main thread.
		final CheckBuyReq request = new CheckBuyReq(CheckBuyReq.createParams(configs, PageExtra.getUid()),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showResult(activation, ActivateConstants.ACTIVATE_STATUS_NETWORK);
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(final String cwId) {
						// An empty reply means no purchase was found, so nothing is unpacked.
						if (StringUtil.isEmpty(cwId)) {
							showResult(activation, ActivateConstants.ACTIVATE_STATUS_NOBUY);
							return;
						}
						// Activation moves and unzips files, so it runs on a fresh thread rather
						// than the main thread where Volley delivers responses.
						new Thread(new Runnable() {
							@Override
							public void run() {
								int status = activate(zip, cwId, configs);
								showResult(activation, status);
								if (status == ActivateConstants.ACTIVATE_STATUS_SUCCESS) {
									updateVideos(cwId);
								}
							}
						}).start();
					}
				});
		handler.post(new Runnable() {
			@Override
			public void run() {
				BaseApplication.getInstance().addToRequestQueue(request, TAG);
			}
		});
	}

	/** 把包移到下载路径/课件ID/视频ID下解压激活; 成功时建好播放解密用的videofile.mp4并记为已下载 */
	private int activate(File zip, String cwId, List<Config> configs) {
		// Falls back to the first config; when several match cwId, the last match wins.
		Config config = configs.get(0);
		for (Config c : configs) {
			if (cwId.equals(c.getCwId())) {
				config = c;
			}
		}
		String videoDir = DownloadUtil.getDownloadPath() + File.separator + config.getCwareId() + File.separator
				+ StringUtil.formatVid(config.getVideoId());
		FileUtil.createFolder(videoDir);
		File moved = new File(videoDir, zip.getName());
		// A failed move is reported as an unzip fault and leaves the package in importPath.
		if (!zip.renameTo(moved)) {
			return ActivateConstants.ACTIVATE_STATUS_UNZIPFAULT;
		}
		int status = ZipActivateUtil.unZip(moved.getPath(), cwId, KeyUtil.getKeyAndroidId(this));
		if (status == ActivateConstants.ACTIVATE_STATUS_SUCCESS) {
			try {
				new File(videoDir, "videofile.mp4").createNewFile();
			} catch (IOException e) {
				Logger.e(TAG, e.toString());
			}
			String videoId = StringUtil.unformatVid(config.getVideoId());
			// The length of videofile.dat, cast to int, is passed twice as the size.
			int size = (int) new File(videoDir, "videofile.dat").length();
			CourseDownloadService.deleteDownload(config.getCwareId(), videoId);
			CourseDownloadService.insertDownload(config.getCwareId(), videoId, 0, PageExtra.getUid(), 1, videoDir,
					size, size);
		}
		return status;
	}

	/** 课件更新: 取该课件的视频列表写库, 已下载的视频才有章节可列 (VideoUpdateNotify在主线程建Handler) */
	private void updateVideos(final String cwId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				new VideoUpdateNotify(ClientImportActivity.this, cwId,
						CourseDownloadService.selectCwareNameByCwID(cwId));
			}
		});
	}

	/**
	 * Callable from any thread, since all UI work is posted to the main handler. Each finished
	 * package also resets the header to the done text.
	 */
	private void showResult(final Activation activation, final int status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activation.setStatus(status);
				adapter.notifyDataSetChanged();
				importView.importend();
				importView.loadingView.setLoadingText(getString(R.string.import_done));
			}
		});
	}

	private String wifiName() {
		WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		// SSIDs come back wrapped in double quotes, which are stripped.
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	private String wifiAddress() {
		WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		// The int holds the address with its low byte first: for example, 0x0100A8C0 prints as
		// 192.168.0.1. Without WIFI info it prints 0.0.0.0.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * Reads byte by byte instead of through a Reader, so no bytes after the newline are consumed
	 * and the zip data that follows stays in the stream. trim also drops a trailing carriage
	 * return. End of stream returns whatever was read, possibly an empty string.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		return line.toString("UTF-8").trim();
	}
}
