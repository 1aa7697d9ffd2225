/*
 * Runs a caller-supplied course fetch on a new background thread and delivers its result to a
 * looper thread. The fetch reports through the EventHandler's sendSucMsg or sendFalMsg, and
 * handleMessage forwards the object to the registered callback unless cancle has been set.
 */
package com.obdera.med.phone.shopping.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CourseGetter {

	private CourseGetCallback callback;

	private ICourseGet iCourseGet;

	private EventHandler mEventHandler;

	/**
	 * Once true, handleMessage discards every later message, including results already queued. The
	 * fetch thread is not stopped and keeps running.
	 */
	public boolean cancle;

	public CourseGetter(ICourseGet iCourseGet) {
		this.iCourseGet = iCourseGet;

		Looper looper;
		// Prefers the calling thread's looper and falls back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	public void get() {
		new Thread() {
			@Override
			public void run() {
				iCourseGet.getCourse(mEventHandler);
			}
		}.start();
	}

	public void setCallback(CourseGetCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {

		private CourseGetter courseGetter;

		public EventHandler(CourseGetter courseGetter, Looper looper) {
			super(looper);
			this.courseGetter = courseGetter;
		}

		public void sendSucMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = ICourseGet.GET_COURSE_SUC;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		public void sendFalMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = ICourseGet.GET_COURSE_FAL;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			if (cancle) {
				return;
			}
			switch (msg.what) {
			case ICourseGet.GET_COURSE_SUC:
				// The callback is read at dispatch time, and a null callback silently drops the
				// result.
				if (courseGetter.callback != null) {
					courseGetter.callback.onGetCourseSuc(msg.obj);
				}
				break;
			case ICourseGet.GET_COURSE_FAL:
				if (courseGetter.callback != null) {
					courseGetter.callback.onGetCourseFal(msg.obj);
				}
				break;
			default:
				break;
			}
		}

	}
	public interface ICourseGet {
		final int GET_COURSE_FAL = 0;
		final int GET_COURSE_SUC = 1;

		public void getCourse(EventHandler handler);
	}
	public interface CourseGetCallback {
		public void onGetCourseFal(Object object);

		public void onGetCourseSuc(Object object);
	}

}
