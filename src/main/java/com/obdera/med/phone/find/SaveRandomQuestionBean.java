/*
 * Holds the code, message and gold count filled by Parser.parseSaveRandomQuestion.
 */
package com.obdera.med.phone.find;

/**
 * 返回保存题目的状态
 */
public class SaveRandomQuestionBean {
	
	public int code;
	
	public String msg;
	
	public int gold;
	
}
