package com.obdera.baseplayer;

/**
 * These values are selection indices, not speed factors. Their order does not follow speed, since
 * 1.3x is 5 and 1.8x is 4.
 */
public class SpeedConstants {

	// local selected one< speed 1.0x
	public static final int SPEED1X0 = 0X001;
	// local selected two< speed 1.2x
	public static final int SPEED1X2 = 0X002;
	// local selected three< speed 1.5x
	public static final int SPEED1X5 = 0X003;
	// local selected four< speed 1.8x
	public static final int SPEED1X8 = 0X004;
	// local selected five< speed 1.3x
	public static final int SPEED1X3 = 0X005;
	// local selected six< speed 2.0x
	public static final int SPEED2X0 = 0X006;
}
