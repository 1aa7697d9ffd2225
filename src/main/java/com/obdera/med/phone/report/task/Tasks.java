/*
 * Fetches each report for a user and course. Every method builds the URL with Api, reads the body
 * from HttpClient.getRequest, and passes a non-null body to the matching Parser method. When
 * getRequest returns null, the preallocated default cell comes back as is, with no error flag,
 * unlike the parsers' own null handling. The methods share no state and can be called in any
 * order.
 */
package com.obdera.med.phone.report.task;

import com.obdera.med.phone.report.bean.ComplexInfoCell;
import com.obdera.med.phone.report.bean.CourseAssignCell;
import com.obdera.med.phone.report.bean.CourseProgressCell;
import com.obdera.med.phone.report.bean.QuestionAssignCell;
import com.obdera.med.phone.report.bean.QuestionCell;
import com.obdera.med.phone.report.bean.QuestionProgressCell;
import com.obdera.med.phone.report.parse.Parser;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.api.HttpClient;

public class Tasks {

    private static final String TAG = Tasks.class.getSimpleName();

    /**
     * @param courseID
     * @description:获取综合分
     */
    public static ComplexInfoCell getComplexScore(String uid, String courseID) {
        // This cell is discarded whenever a body arrives, and parseCompositeScoreResult supplies
        // its own, flagged as an error unless code is "1".
        ComplexInfoCell mComplexCell = new ComplexInfoCell();

        String url = Api.getCompositeScoreUrl(uid, courseID);
        String compositeScoreResult = HttpClient.getRequest(url);

        if (compositeScoreResult != null) {
            mComplexCell = Parser
                    .parseCompositeScoreResult(compositeScoreResult);
        }

        return mComplexCell;

    }

    /**
     * @param courseID
     * @description:获取问题报告
     */
    public static QuestionCell getQuestionReport(String uid, String courseID) {
        // Also returned unparsed on a null response, with no error flag set.
        QuestionCell quesCell = new QuestionCell();

        String url = Api.getQuestionReportUrl(uid, courseID);
        String json = HttpClient.getRequest(url);

        if (json != null) {
            quesCell = Parser.parseQuestionReportResult(json);
        }

        return quesCell;

    }

    /**
     * @param courseID
     * @description:获取问题进度
     */
    public static QuestionProgressCell getQuestionProgress(String uid,
                                                           String courseID) {
        QuestionProgressCell quesProgCell = new QuestionProgressCell();

        String url = Api.getQuestionProgressUrl(uid, courseID);
        String json = HttpClient.getRequest(url);

        if (json != null) {
            quesProgCell = Parser.parseQuestionProgressResult(json);
        }

        return quesProgCell;

    }

    /**
     * @param courseID
     * @description:获取问题作答
     */
    public static QuestionAssignCell getQuestionAssign(String uid,
                                                       String courseID) {
        QuestionAssignCell quesAssignCell = new QuestionAssignCell();

        String url = Api.getQuestionAssignUrl(uid, courseID);
        String json = HttpClient.getRequest(url);

        // The preallocated cell is replaced even when the body carries a failure code, and the
        // parser's cell then holds the error flag.
        if (json != null) {
            quesAssignCell = Parser.parseQuestionAssignResult(json);
        }

        return quesAssignCell;

    }

    /**
     * 获取课程进度
     *
     * @param courseID
     */

    public static CourseProgressCell getCourseProgress(String uid, String courseID) {
        CourseProgressCell cell = new CourseProgressCell();
        String url = Api.getCourseProgressUrl(uid, courseID);
        String courseProgressResult = HttpClient.getRequest(url);

        if (courseProgressResult != null) {
            // parseCourseProgressJson leaves the cell unflagged when code is not "1", just like
            // the null-body path here.
            cell = Parser.parseCourseProgressJson(courseProgressResult);
        }
        return cell;
    }

    /**
     * @param courseID
     * @description:获取课程作业接口
     */
    public static CourseAssignCell getCourseAssign(String uid, String courseID) {
        CourseAssignCell cell = new CourseAssignCell();
        String url = Api.getCourseAssignUrl(uid, courseID);
        String hearCoursResult = HttpClient.getRequest(url);
        if (hearCoursResult != null) {
            // This task alone can return null: getListenReport gives null when code is missing or
            // not "1", and that replaces the preallocated cell.
            cell = Parser.getListenReport(hearCoursResult);
        }
        return cell;
    }
}
