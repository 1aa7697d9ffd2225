/*
 * A WebView that wraps the handout HTML in a page carrying the user's font size, background color
 * and a small script, then highlights the div that the playback time falls in. load resets the
 * state and starts a PaperBuilder, whose callbacks fill html and the Timelist; show renders the
 * page, and syncTime moves the highlight as playback advances.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.classroom.R;
import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.frame.utils.StringUtil;

import java.util.List;

/**
 * 播放器旁的讲义: PaperBuilder取来的讲义(新讲义、旧讲义或下载目录的paper.xml)以播放设置的字号和背景色显示,
 * 并按时间点(Timelist)跟随播放进度标出当前节点.
 */
public class PaperForClass extends WebView implements PaperBuilderListener {
	private final Activity activity;
	private final String cwareID;
	private final String cwareUrl;
	private final Timelist timelist;
	private String html;
	private String baseUrl;
	/** 当前播放到的讲义节点 */
	private String divID = "";

	public PaperForClass(Activity activity, String cwareID, String cwareUrl) {
		super(activity);
		this.activity = activity;
		this.cwareID = cwareID;
		this.cwareUrl = cwareUrl;
		this.timelist = Timelist.getInstance(activity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Re-applies the highlight after every load, because show replaces the whole
				// document and drops the class the script added.
				markNode();
			}
		});
	}

	/** 载入一讲的讲义和时间点; path和key为下载目录及其解密用的设备号(在线播放时path为空) */
	public void load(String videoID, String path, String key) {
		html = null;
		// Clearing the old node keeps markNode idle until syncTime finds a node in the new time
		// list.
		divID = "";
		timelist.reset();
		baseUrl = StringUtil.isNotNull(path) ? "file://" + path + "/" : null;
		new PaperBuilder(activity, timelist, cwareID, cwareUrl, videoID, this).LoadPaper(path, key, videoID);
	}

	@Override
	public void onGetPaperSuccess(String html, boolean isLocal) {
		this.html = html;
		show();
	}

	@Override
	public void onGetPaperFail() {
		this.html = null;
		show();
	}

	/** 新讲义的时间点随讲义一起到来, 交给Timelist供跟随和笔记使用 */
	@Override
	public void onTimeListSuccess(List<TimePoint> timeList) {
		timelist.setTimeList(timeList);
		timelist.setReady(true);
	}

	@Override
	public void onTimeListFail() {
	}

	/** 播放到seconds秒: 进入新节点时滚动到该节点并标出 */
	public void syncTime(int seconds) {
		String id = timelist.getDivIDByTimePoint(seconds);
		// Only a change of node runs the script, so calling this every second inside one node does
		// nothing; a null or empty id keeps the old highlight.
		if (StringUtil.isNotNull(id) && !id.equals(divID)) {
			divID = id;
			markNode();
		}
	}

	public String getDivID() {
		return divID;
	}

	/** 按当前的字号和背景色重新显示 */
	public void show() {
		// With no html a localized placeholder is shown; showNode removes .current from the old
		// element before marking and scrolling to the new one.
		String body = html != null ? html : "<p>" + activity.getString(R.string.player_no_paper) + "</p>";
		String page = "<html><head><meta charset=\"utf-8\"><style>body{font-size:"
				+ PlayerPreference.readPaperTextSize() + "%;background:" + PlayerPreference.getBackgroundColor()
				+ ";}.current{color:#2a8bd6;}</style><script>function showNode(id){"
				+ "var o=document.querySelector('.current');if(o)o.classList.remove('current');"
				+ "var e=document.getElementById(id);if(e){e.classList.add('current');e.scrollIntoView();}}"
				+ "</script></head><body>" + body + "</body></html>";
		loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", null);
	}

	private void markNode() {
		if (divID.length() > 0) {
			loadUrl("javascript:showNode('" + divID + "')");
		}
	}
}
