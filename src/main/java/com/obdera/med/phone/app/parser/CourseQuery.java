/*
 * Answers the course query from local data and ignores raw. With no logged-in uid it returns an
 * empty list. Otherwise the user's subjects come from the database, and if none are stored the
 * cached course response is parsed again.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.app.util.FileCache;
import com.obdera.med.phone.course.entity.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程查询parser
 * 
 */
public class CourseQuery implements JsonParserHandler<List<Subject>> {
	@Override
	public String getDataType() {
		return QueryType.Query_Course.name();
	}

	@Override
	public List<Subject> parseObject(Context context, Arg parsingData,
			String raw) {
		List<Subject> datas = null;
		// 未登录
		if (TextUtils.isEmpty(PageExtra.getUid())) {
			datas = new ArrayList<Subject>();
		} else {
			datas = MySubjectService.selectMySubjects(PageExtra.getUid());
			if (datas == null || datas.isEmpty()) {
				// CourseParser.parse rewrites the stored courses from this cache. It returns null
				// when the cache is empty or unusable, so callers may get null here.
				String cacheString = FileCache.readCache("");
				datas = CourseParser.parse(context, parsingData, cacheString);
			}
		}
		return datas;
	}
}
