/*
 * Callbacks reporting the lecture HTML and its time points, each as success or failure.
 */
package com.obdera.classroom.cdelplayer.paper;

import java.util.List;

public interface PaperBuilderListener {
	public void onGetPaperSuccess(String html, boolean isLocal);
	public void onGetPaperFail();
	public void onTimeListSuccess(List<TimePoint> timeList);
	public void onTimeListFail();
}
