/*
 * Turns report JSON strings from the server into report cell beans, and parse picks the parser
 * from the requested class. Five parsers build a fresh cell and flag it as an error on null input
 * or on any exception thrown while reading. getListenReport differs: it may return null or an
 * empty cell with no error flag. The parsers share only TAG and the colors palette, which
 * parseQuestionAssignResult cycles through for pie slices, so calls keep no state and need no
 * order.
 */
package com.obdera.med.phone.report.parse;

import com.obdera.chinaacc.lplayer.utils.Log;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.report.bean.Chapter;
import com.obdera.med.phone.report.bean.ComplexInfoCell;
import com.obdera.med.phone.report.bean.CourseAssignCell;
import com.obdera.med.phone.report.bean.CourseProgressCell;
import com.obdera.med.phone.report.bean.CwareStudy;
import com.obdera.med.phone.report.bean.PieItem;
import com.obdera.med.phone.report.bean.QuestionAssignCell;
import com.obdera.med.phone.report.bean.QuestionCell;
import com.obdera.med.phone.report.bean.QuestionProgressCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	private static final String TAG = Parser.class.getSimpleName();

	/**
	 * Fifteen hex colors handed out in turn to pie slices; the modulo in parseQuestionAssignResult
	 * wraps, so the sixteenth slice reuses the first color.
	 */
	private static String[] colors = new String[] { "#ED545B", "#2F9FD8",
			"#FEC11C", "#FF8C00", "#FF1493", "#EEC900", "#EE82EE", "#DC143C",
			"#B22222", "#9B30FF", "#912CEE", "#8B0A50", "#836FFF", "#7FFF00",
			"#00B2EE" };

	/**
	 * Matches the exact class, so a subclass of a cell type, like any other class, gets null. The
	 * unchecked cast holds because each branch returns the type it tested. Note that the
	 * CourseAssignCell branch can itself return null.
	 */
	public static <T> T parse(Class<T> type, String json) {
		if (type.equals(ComplexInfoCell.class)) {
			return (T) parseCompositeScoreResult(json);
		} else if (type.equals(QuestionProgressCell.class)) {
			return (T) parseQuestionProgressResult(json);
		} else if (type.equals(CourseAssignCell.class)) {
			return (T) getListenReport(json);
		} else if (type.equals(QuestionCell.class)) {
			return (T) parseQuestionReportResult(json);
		} else if (type.equals(QuestionAssignCell.class)) {
			return (T) parseQuestionAssignResult(json);
		} else if (type.equals(CourseProgressCell.class)) {
			return (T) parseCourseProgressJson(json);
		}
		return null;
	}

	/**
	 * Only code "1" fills the cell; "0" and any unknown code set the error flag. All five fields
	 * are read with getString, so one missing key throws and the catch flags the cell.
	 */
	public static ComplexInfoCell parseCompositeScoreResult(
			String compositeScoreResult) {
		ComplexInfoCell ari = new ComplexInfoCell();

		if (compositeScoreResult == null) {
			ari.setError(true);
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject(compositeScoreResult);

				String code = json.getString("code");
				if ("0".equals(code)) {
					json.getString("msg");
					ari.setError(true);
				} else if ("1".equals(code)) {
					String score = json.getString("score");
					String lecturePrompt = json.getString("lecturePrompt");
					String teacherName = json.getString("teacherName");
					String imgurl = json.getString("imgurl");
					String prompt = json.getString("prompt");
					ari.setScore(score);
					ari.setLecturePrompt(lecturePrompt);
					ari.setTeacherName(teacherName);
					ari.setImgurl(imgurl);
					ari.setPrompt(prompt);
				} else {
					ari.setError(true);
				}

			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				ari.setError(true);
			}
		}

		return ari;
	}

	/**
	 * @description:解析问题进度结果
	 * @param questionProgressResult
	 */
	public static QuestionProgressCell parseQuestionProgressResult(
			String questionProgressResult) {
		QuestionProgressCell quesProgressCell = new QuestionProgressCell();
		if (questionProgressResult == null) {
			quesProgressCell.setError(true);
		} else {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(questionProgressResult);
				// getInt makes code mandatory, and only exactly 0 counts as a failure, so a code
				// such as 2 is treated as success.
				int code = jobj.getInt("code");
				if (code == 0) {
					quesProgressCell.setError(true);
				} else {
					// The percentages arrive as strings and are stored as parsed, with no scaling.
					// A value like "abc" makes parseFloat throw, and the catch flags the cell.
					quesProgressCell.doQuestionPercent = Float
							.parseFloat(jobj.getString("doQuestionPercent"));
					quesProgressCell.beatPeoplepPercent = Float
							.parseFloat(jobj.getString("beatPeoplepPercent"));
					quesProgressCell.doQuestionPercentDesc = jobj
							.getString("prompt");
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				quesProgressCell.setError(true);
			}
		}
		return quesProgressCell;
	}

	/**
	 * 解析课程进度结果
	 * 
	 * @param courseProgressResult
	 */
	public static CourseProgressCell parseCourseProgressJson(
			String courseProgressResult) {

		CourseProgressCell bean = new CourseProgressCell();
		if (courseProgressResult == null) {
			bean.setError(true);
		} else {
			try {
				JSONObject object = new JSONObject(courseProgressResult);
				// Unlike the sibling parsers, a missing code or one other than "1" returns the
				// fresh cell with its error flag untouched.
				if (object.has("code")
						&& "1".equals(object.optString("code"))) {
					// optString falls back to "0" when the key is missing, but a present
					// non-numeric value still makes Float.valueOf throw, and the cell is flagged.
					bean.setStudyTimePercent(Float.valueOf(object.optString(
							"studyTimePercent", "0")));
					bean.setBeatPeoplepPercent(Float.valueOf(object.optString(
							"beatPeoplepPercent", "0")));
					bean.setPrompt(object.optString("prompt"));
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				bean.setError(true);
			}
		}
		return bean;
	}

	/**
	 * Null input gives an empty cell with no error flag, and a code that is missing or not "1"
	 * gives null. A body that fails to parse before that check also gives null. An exception after
	 * the cell is built returns the partly filled cell, flagged as an error.
	 */
	public static CourseAssignCell getListenReport(String hearCoursResult) {

		CourseAssignCell report = null;
		if (hearCoursResult == null) {
			report = new CourseAssignCell();
		} else {
			// On a code "1" response both lists are attached even when their array key is absent,
			// so studies and chapters come out empty rather than null.
			List<CwareStudy> studyList = new ArrayList<CwareStudy>();
			List<Chapter> smallList = new ArrayList<Chapter>();
			try {
				JSONObject object = new JSONObject(hearCoursResult);
				if (object.has("code")
						&& "1".equals(object.optString("code"))) {
					report = new CourseAssignCell();
					report.setCoursePrompt(object.optString("coursePrompt"));
					report.setCurrentPercent(Float.valueOf(object.optString(
							"currentpercent", "0")));
					report.setCurrentPrompt(object.optString("currentPrompt"));

					// STUDY
					if (object.has("studyList")) {
						JSONArray array = object.optJSONArray("studyList");
						// Each element becomes one CwareStudy in array order, and percentage
						// defaults to "0" when missing.
						for (int i = 0; i < array.length(); i++) {
							CwareStudy study = new CwareStudy();
							JSONObject item = array.optJSONObject(i);
							study.setCourseID(item.optString("courseID"));
							study.setCourseName(item.optString("courseName"));
							study.setPercentage(Float.valueOf(item.optString(
									"percentage", "0")));
							studyList.add(study);
						}
					}
					report.setStudies(studyList);

					// SMALL
					if (object.has("smallList")) {
						JSONArray array = object.optJSONArray("smallList");
						for (int i = 0; i < array.length(); i++) {
							Chapter chapter = new Chapter();
							JSONObject item = array.optJSONObject(i);

							chapter.setChapterName(item.optString("smallName"));
							// 把服务器的min转换为h
							float coursTime_h = Integer.valueOf(item
									.optString("coursTime", "0")) / 60.0F;
							// Minutes must be whole numbers, since Integer.valueOf rejects "90.5"
							// and the throw ends in the catch. "90" becomes 90 / 60.0F = 1.5
							// hours, and the float divisor keeps the fraction.
							float hearCoursTime_h = Integer
									.valueOf(item.optString("hearCoursTime",
											"0")) / 60.0F;
							float hearCoursAvgTime_h = Integer
									.valueOf(item.optString("hearCoursAvgTime",
											"0")) / 60.0F;

							chapter.setCoursTime(coursTime_h);
							chapter.setHearCoursTime(hearCoursTime_h);
							chapter.setHearCoursAvgTime(hearCoursAvgTime_h);

							smallList.add(chapter);
						}
					}

					report.setChapters(smallList);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				if (report != null) {
					report.setError(true);
				}
			}

		}

		return report;
	}

	/**
	 * Same contract as parseQuestionProgressResult. On success all six keys are required, and
	 * accuracy, avgaccuracy and proficiency must parse as floats, or the catch flags the cell.
	 */
	public static QuestionCell parseQuestionReportResult(
			String questionReportResult) {
		QuestionCell quesCell = new QuestionCell();
		// Like the other parsers, null input returns a cell flagged as an error.
		if (questionReportResult == null) {
			quesCell.setError(true);
		} else {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(questionReportResult);
				int code = jobj.getInt("code");
				if (code == 0) {
					quesCell.setError(true);
				} else {
					quesCell.accuracy = Float.parseFloat(jobj
							.getString("accuracy"));
					quesCell.avgaccuracy = Float.parseFloat(jobj
							.getString("avgaccuracy"));
					quesCell.accuracyPrompt = jobj.getString("accuracyPrompt");
					quesCell.situation = jobj.getString("situation");
					quesCell.proficiency = Float.parseFloat(jobj
							.getString("proficiency"));
					quesCell.proficiencyPrompt = jobj
							.getString("proficiencyPrompt");
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				quesCell.setError(true);
			}
		}
		return quesCell;
	}

	/**
	 * The three header fields fall back to "0" or "" when missing or JSON null. studyList,
	 * however, is required: getJSONArray throws without it, and the whole cell is flagged.
	 */
	public static QuestionAssignCell parseQuestionAssignResult(
			String questionAssignResult) {
		QuestionAssignCell quesAssignCell = new QuestionAssignCell();
		if (questionAssignResult == null) {
			quesAssignCell.setError(true);
		} else {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(questionAssignResult);
				int code = jobj.getInt("code");
				if (code == 0) {
					quesAssignCell.setError(true);
				} else {
					quesAssignCell.currentpercent = Float.parseFloat(jobj
							.isNull("currentpercent") ? "0" : jobj
							.getString("currentpercent"));
					quesAssignCell.questionPrompt = jobj.isNull("coursePrompt") ? ""
							: jobj.getString("coursePrompt");
					quesAssignCell.timePercentState = jobj
							.isNull("currentPrompt") ? "" : jobj
							.getString("currentPrompt");
					List<PieItem> items = new ArrayList<PieItem>();
					JSONArray jsonArray = jobj.getJSONArray("studyList");
					int len = jsonArray.length();
					int count = 0;
					for (int i = 0; i < len; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						if (obj.isNull("percentage")) {
							continue;// 无“percentage”字段的过滤掉，不加入到list中
						}
						// Multiplies by 100, so "0.25" becomes 25.0. The check below drops zero,
						// negative and NaN values, because !(x > 0) is true for NaN.
						float percentage = Float.parseFloat(obj
								.getString("percentage")) * 100;
						if (!(percentage > 0)) {
							continue;// 百分比不大于0则过滤掉
						}
						// count advances only for kept entries, so skipped ones take no color: if
						// entries 0 and 2 are kept, they get colors[0] and colors[1]. A kept entry
						// without courseName throws and flags the whole cell.
						PieItem item = new PieItem(colors[count
								% (colors.length)], obj.getString("courseName"),
								percentage);
						items.add(item);
						count++;
					}
					quesAssignCell.chapterPieItems = items;
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				quesAssignCell.setError(true);
			}
		}
		return quesAssignCell;
	}

}
