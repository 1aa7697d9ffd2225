/*
 * Runs one countdown for the whole process on a static Handler. Once a second it writes the
 * remaining count into a single TextView, and when the count reaches zero it shows a fixed timeout
 * text instead. All state is static and shared by every caller, so pointing setTv at a new
 * TextView moves the display there.
 */
package com.obdera.med.phone.faq.daytest;

import android.os.Handler;
import android.widget.TextView;

/**
 * 帮助类倒计时时间栏
 * 
 * 
 */
public class TimeCounterUtils {

	private static TextView tv = null;
	/**
	 * Created during class initialization with the no-argument constructor, so it posts to the
	 * Looper of whichever thread first loads this class, and that thread must have a Looper.
	 */
	private static Handler remainHandler = new Handler();
	/**
	 * Default start value, used when setRemainTime has not been called.
	 */
	private static int remainTime = 10;

	private static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before showing: starting from 3, the ticks show 2, then 1, then the
			// timeout text, and the chain ends. A null tv also ends it without rescheduling.
			remainTime = remainTime - 1;
			if (remainTime > 0) {
				if(tv != null){
					tv.setText(remainTime + "");
					remainHandler.postDelayed(this, 1000);
				}
			} else  {
				if(tv != null){
					tv.setText("答题超时");
				}
			}
		}
	};
	
	/**
	 * Each call restarts the tick chain, so the time should be set before this is called.
	 */
	public static void setTv(TextView timeCounter) {
		tv = timeCounter;
		remainHandler.removeCallbacks(runnable);
		remainHandler.postDelayed(runnable, 1000);
	}

	public static void setRemainTime(int time) {
		// Leaves any pending tick in place, so the next run counts down from this value.
		remainTime = time;
	}
	
	public static int getRemainTime(){
		return remainTime;
	}
	
}
