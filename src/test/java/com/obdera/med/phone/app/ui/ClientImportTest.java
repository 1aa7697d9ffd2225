/*
 * Plays the PC client of the import page. It goes from the personal page through settings to
 * 客户端互传, reads the port and captcha the page shows, and then sends over a local socket a captcha
 * line, a JSON info line and a zip built like a vendor package. The tests cover an owned course
 * (stored files and offline play), a course not bought (refused), and a transfer cut halfway that
 * must not block the next one.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.activate.ActivateConstants;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.course.DownloadTest;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.ui.DownloadEndActivity;
import com.obdera.med.phone.player.PlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.Backend;
import backend.Course;
import backend.Import;

/** 客户端互传 from the download settings: the test plays the PC client, sending packages it makes. */
@RunWith(RobolectricTestRunner.class)
public class ClientImportTest {
	/**
	 * Used both inside the package and as the expected content of the stored timepoint.xml, so the
	 * import must keep it byte for byte after decrypting.
	 */
	private static final String TIMEPOINT = "<ret><timeNode><timestart>00:00:05</timestart><id>n1</id></timeNode></ret>";

	@Before
	public void start() throws Exception {
		Backend.start();
		// Makes external storage appear mounted and the active network appear as a connected Wi-Fi
		// network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Deletes rows left for lessons 500132 and 500133 by earlier runs, so each test starts
		// without them and the refusal test can check that none exists.
		DatabaseUtil.getInstance().execSQL("delete from download where CwareID = '50013' and _id in ('500132', '500133')",
				new Object[0]);
	}

	@Test
	public void aPackageOfABoughtCourseIsImportedAsADownloadBoundToThisDevice() throws Exception {
		AppDriver.login("1001");
		// Only this user is granted the course; the refusal test logs in 1003 with no grant.
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		DownloadTest.myCwares();
		byte[] media = "vendor media of lesson 2".getBytes(StandardCharsets.UTF_8);
		View root = sendFromPc("500132", "第2讲 泌尿系统疾病", media);
		AppDriver.until(() -> AppDriver.find(root, "导入成功") != null);
		assertNotNull(AppDriver.find(root, "第2讲 泌尿系统疾病 2026内科学强化提高班"));

		// A complete download of media type 0 is recorded here; the refusal test expects -1 where
		// none exists.
		assertEquals(0, CourseDownloadService.selectCompleteDownloadMediaType("50013", "500132"));
		String dir = CourseDownloadService.selectDownloadPath("50013", "500132");
		String device = KeyUtil.getKeyAndroidId(RuntimeEnvironment.getApplication());
		// the courseware's video list comes with the import: its downloaded video lists and plays offline
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.until(() -> shadowOf(notices).getNotification(201) != null);
		assertNotNull(AppDriver.find(shadowOf(notices).getNotification(201).contentView
				.apply(RuntimeEnvironment.getApplication(), null), "更新完成！"));
		DownloadEndActivity end = DownloadTest.downloadedVideos();
		AppDriver.clickRow(end.getWindow().getDecorView(), "第2讲 泌尿系统疾病");
		ActivityController<PlayController> player = DownloadTest.playOffline(end);
		// The stored video must equal the original media, so the import has decrypted
		// videofile.key with the courseware key.
		assertArrayEquals(media, Files.readAllBytes(new File(dir, "videofile.mp4").toPath()));
		player.destroy();
		// The handout is stored encrypted with AES under this device's Android id, and its
		// relative img/a.gif reference is rewritten to the absolute path inside dir.
		String paper = AES.decrypt(device, new String(Files.readAllBytes(new File(dir, "paper.xml").toPath()), "UTF-8"));
		assertTrue(paper, paper.contains("'" + dir + "/img/a.gif'"));
		assertTrue(new File(dir, "img/a.gif").exists());
		assertEquals(TIMEPOINT, new String(Files.readAllBytes(new File(dir, "timepoint.xml").toPath()), "UTF-8"));
		// Neither the encrypted media nor the received zip is kept after import.
		assertFalse(new File(dir, "videofile.key").exists());
		assertFalse(new File(dir, "cw50013_500132.zip").exists());
	}

	@Test
	public void aPackageOfACourseNotBoughtIsRefused() throws Exception {
		AppDriver.login("1003");
		View root = sendFromPc("500133", "第3讲 血液系统疾病", new byte[] { 1, 2, 3 });
		AppDriver.until(() -> AppDriver.find(root, "您未购买该课程，无法导入") != null);
		assertEquals(-1, CourseDownloadService.selectCompleteDownloadMediaType("50013", "500133"));
		assertFalse(new File(DownloadUtil.getDownloadPath() + "/50013/500133/videofile.dat").exists());
	}

	/** Opens 客户端互传 from the download settings and sends one package of courseware 50013 as the PC client does. */
	private static View sendFromPc(String videoId, String videoName, byte[] media) throws Exception {
		View root = importPage();
		send(root, videoId, videoName, media, false);
		return root;
	}

	private static View importPage() throws Exception {
		Activity personal = PersonalTest.personal();
		PersonalTest.clickRow(personal.getWindow().getDecorView(), "设置");
		Activity settings = AppDriver.next(personal);
		PersonalTest.clickRow(settings.getWindow().getDecorView(), "下载设置");
		PersonalTest.clickRow(settings.getWindow().getDecorView(), "客户端互传");
		Activity page = AppDriver.next(settings);
		return page.getWindow().getDecorView();
	}

	/** Sends one package to the open page; a cut one stops halfway with a reset, as a dropped client does. */
	private static void send(View root, String videoId, String videoName, byte[] media, boolean cut) throws Exception {
		TextView wifi = (TextView) root.findViewById(R.id.client_import_wifi);
		AppDriver.until(() -> wifi.getText().toString().matches(".*:\\d+"));
		// Keeps only the digits of the captcha label.
		String captcha = ((TextView) root.findViewById(R.id.client_import_captchas)).getText().toString()
				.replaceAll("\\D", "");
		int port = Integer.parseInt(wifi.getText().toString().replaceAll(".*:", ""));
		String info = "{\"CWareID\":\"cw50013\",\"VideoID\":\"" + videoId + "\",\"CwareName\":\"2026内科学强化提高班\","
				+ "\"VideoName\":\"" + videoName + "\"}";
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			// Sends the captcha line, then the info line, then the raw zip bytes with no length
			// prefix; closing the socket ends the transfer.
			out.write((captcha + "\n" + info + "\n").getBytes(StandardCharsets.UTF_8));
			byte[] zip = coursePackage("cw50013", "50013", videoId, videoName, media);
			// A cut send writes only half the zip, for example 5000 of 10000 bytes.
			out.write(zip, 0, cut ? zip.length / 2 : zip.length);
			if (cut) {
				out.flush();
				// Linger on with a timeout of 0 makes the close at the end of try-with-resources
				// reset the connection rather than end it normally, as a dropped client does.
				socket.setSoLinger(true, 0);
			}
		}
	}

	/** A package as the vendor makes it: the media under the courseware key, the texts under the DES key. */
	private static byte[] coursePackage(String cwId, String cwareId, String videoId, String videoName, byte[] media)
			throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key is the 16-byte MD5 digest of the courseware key, so AES-128 in ECB mode with
			// PKCS5 padding.
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest(Import.keyOf(cwId).getBytes(StandardCharsets.UTF_8)), "AES"));
			entry(zip, "videofile.key", aes.doFinal(media));
			// Directory entries carry no data; entry skips the write when data is null.
			entry(zip, cwId + "/", null);
			entry(zip, cwId + "/img/", null);
			entry(zip, cwId + "/img/a.gif", new byte[] { 'G', 'I', 'F' });
			entry(zip, cwId + "/config.xml", des("<config><CwareID>" + cwId + "</CwareID><cwid>" + cwareId
					+ "</cwid><CwareName>2026内科学强化提高班</CwareName><VideoID>" + videoId + "</VideoID><VideoName>"
					+ videoName + "</VideoName><PlayType>0</PlayType></config>"));
			entry(zip, cwId + "/timepoint.xml", des(TIMEPOINT));
			// The relative image path here is the one the first test expects to find rewritten to
			// an absolute path.
			entry(zip, cwId + "/paper.xml", des("<div id=\"n1\">讲义<img src=\"img/a.gif\"></div>"));
		}
		return bytes.toByteArray();
	}

	private static byte[] des(String text) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DES takes an 8-byte key, so only the first 8 characters of key0 are used. The ciphertext
		// is Base64 encoded before it goes into the zip.
		byte[] key = ActivateConstants.key0.substring(0, 8).getBytes(StandardCharsets.UTF_8);
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return Base64.getEncoder().encode(des.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		if (data != null) {
			zip.write(data);
		}
		zip.closeEntry();
	}

	@Test
	public void aPackageCutOffMidwayLeavesTheNextOneImportable() throws Exception {
		AppDriver.login("1001");
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		DownloadTest.myCwares();
		View root = importPage();
		// The cut package carries 64 KiB of zero media for lesson 500133. The whole send that
		// follows on the same page must still reach 导入成功.
		send(root, "500133", "第3讲 血液系统疾病", new byte[65536], true);
		send(root, "500132", "第2讲 泌尿系统疾病", "vendor media of lesson 2".getBytes(StandardCharsets.UTF_8), false);
		AppDriver.until(() -> AppDriver.find(root, "导入成功") != null);
	}
}
