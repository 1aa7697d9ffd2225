/*
 * Integer request-type codes, spaced by 100, that tell chat requests apart.
 */
package com.obdera.med.phone.user.ui;

public interface ChatmsgRequestType {
	public int GETUNREAD = 100;
	public int UPLOADTEXT = 200;
	public int GETALLCHAT = 300;
	public int HISTORY_GETALLCHAT = 400;
	public int UNREAD_COUNT= 500;
	public int GETSERVICE_TIME= 600;

}
