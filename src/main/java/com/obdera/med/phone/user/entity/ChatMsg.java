/*
 * Plain data holder for one customer-service chat message. It carries the sender and display
 * fields, the question text and the reply fields, and it has no logic beyond getters and setters.
 */
package com.obdera.med.phone.user.entity;

/**
 * 客服聊天消息, 表chat_msg的一行
 */
public class ChatMsg {
	private String userid;
	private String chatmsgid;
	private String name;
	private String date;
	private String picPath;
	private String selfPic;
	/**
	 * An int field starts at 0, so a new ChatMsg counts as received until setIsComMeg(1) marks it
	 * as sent.
	 */
	private int isComMeg; // ChatMsgViewType: 0 收到, 1 发出
	/**
	 * This also defaults to 0 on a new object until it is set.
	 */
	private int isSubmit;
	private String title;
	private String text; // 提问内容
	private String pid;
	private String answer; // 客服回复
	private String answername;
	private String answertime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getChatmsgid() {
		return chatmsgid;
	}

	public void setChatmsgid(String chatmsgid) {
		this.chatmsgid = chatmsgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getSelfPic() {
		return selfPic;
	}

	public void setSelfPic(String selfPic) {
		this.selfPic = selfPic;
	}

	public int getIsComMeg() {
		return isComMeg;
	}

	public void setIsComMeg(int isComMeg) {
		this.isComMeg = isComMeg;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswername(String answername) {
		this.answername = answername;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}
}
