package com.obdera.chinaacc.lplayer.utils;

/**
 * Stand-in for the vendor player library's CPU checks, which can't be had here. The vendor player
 * stand-in (lplayer.MediaPlayer over android.media.MediaPlayer) runs anywhere; HD playback is
 * offered on multi-core machines.
 */
public class CPUUtils {

	public static boolean isCdelPlayerSupport() {
		return true;
	}

	public static boolean isHDVideoSupport() {
		return Runtime.getRuntime().availableProcessors() > 1;
	}

	public static boolean checkFeature() {
		return isHDVideoSupport();
	}
}
