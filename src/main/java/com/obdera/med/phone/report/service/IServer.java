/*
 * Declares registering CommandNotify callbacks and a separate no-argument exeCommand trigger.
 */
package com.obdera.med.phone.report.service;

public interface IServer {


	/**
	 * 添加命令
	 */
	public void addCommand(CommandNotify notify);



	/**
	 * 执行命令
	 */
	public void exeCommand();

}
