/*
 * Callback contract with one no-argument method, passed to IServer.addCommand.
 */
package com.obdera.med.phone.report.service;

public interface CommandNotify {

	/**
	 * 回调
	 */
	public void execNotify();
}
