/*
 * Static accessors that read and write player settings for the paper text size, the selected
 * text-size item and the background color, through the shared PreferenceManager store. Unset
 * values fall back to 100, 1 and "#ecedee".
 */
package com.obdera.classroom.cdelplayer;

import com.obdera.frame.extra.PreferenceManager;

public class PlayerPreference extends PreferenceManager {
	public static final String BACKGROUND_COLOR = "background_color";
	public static final String PAPER_TEXT_SIZE = "paper_text_size";
	public static final String PAPER_TEXT_SIZE_ITEM = "paper_text_size_item";

	/** 读取试题的字体大小 **/
	public static int readPaperTextSize() {
		return getPreference().getInt(PAPER_TEXT_SIZE, 100);
	}

	/** 写入试题字体大小 **/
	public static void writePaperTextSize(int size) {
		getPreference().saveInt(PAPER_TEXT_SIZE, size);
	}

	/** 读取字体的Item位置 **/
	public static int readPaperTextSizeItem() {
		return getPreference().getInt(PAPER_TEXT_SIZE_ITEM, 1);
	}

	/** 写入字体的Item位置 **/
	public static void writePaperTextSizeItem(int size) {
		getPreference().saveInt(PAPER_TEXT_SIZE_ITEM, size);
	}

	/** 存储背景颜色 **/
	public static void setBackgroundColor(String color) {
		getPreference().saveString(BACKGROUND_COLOR, color);
	}

	/** 获取背景颜色 */
	public static String getBackgroundColor() {
		return getPreference().getString(BACKGROUND_COLOR, "#ecedee");
	}
}
