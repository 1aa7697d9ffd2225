/*
 * Answers the exam query from the database alone: raw is ignored, and the majors stored for the
 * current uid are returned as UserSubjectService gives them, which ExamParser keeps up to date.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.service.UserSubjectService;

import java.util.List;

/**
 * 考试类型查询parser
 * 
 */
public class ExamQuery implements JsonParserHandler<List<Major>> {
	@Override
	public String getDataType() {
		return QueryType.Query_Exam.name();
	}

	@Override
	public List<Major> parseObject(Context context, Arg parsingData,
			String raw) {
		return UserSubjectService.getMajors(PageExtra.getUid());
	}
}
