/*
 * Holds one study record as public string fields, with no behavior.
 */
package com.obdera.classroom.cdelplayer.paper;

public class StudyBehavior {
	public String videoID;
	public String uid;
	public String studyTime;
	public String cwareID;
	public String divID;
	public String position;
	public String duration;
}
