/*
 * Public mutable fields; nothing here checks that content or email are set.
 */
package com.obdera.frame.bean;

/**
 * 意见反馈的内容和联系邮箱.
 */
public class FeedbackInfo {
	public String content;
	public String email;
}
