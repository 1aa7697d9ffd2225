/*
 * Integer constants 0 through 4 that tag the kind of a question in the FAQ screens.
 */
package com.obdera.med.phone.faq.ui.widget;

public interface FaqQuestionType {
	public static final int NOMAL = 0;// 普通问题

	public static final int DRAFT = 1;// 草稿问题

	public static final int EXAM = 2;// 我的提问

	public static final int PALYER = 3;// 手机播放器

	public static final int CONTUIN = 4;
}
