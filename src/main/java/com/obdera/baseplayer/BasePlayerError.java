package com.obdera.baseplayer;

/**
 * Error codes passed to BasePlayerListener.onError. END_IP_TRY and ERROR_IP_RESPONSE share the
 * value 4099.
 */
public class BasePlayerError {
	
	/** notNetwork */
	public static final int NOT_NET = 4097;
	/** path not file */
	public static final int NOT_PATH = 4098;
	/** End IP try */
	public static final int END_IP_TRY = 4099;
	/** error ip response */
	public static final int ERROR_IP_RESPONSE = 4099;

}
