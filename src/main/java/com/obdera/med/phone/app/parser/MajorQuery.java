/*
 * Returns the majors stored in the local database and ignores the reply text. MajorParser falls
 * back to it through the Query_Major data type when a reply yields no majors.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.service.MajorService;

import java.util.List;

/**
 * 查询本地化专业
 */
public class MajorQuery implements JsonParserHandler<List<Major>> {

	@Override
	public String getDataType() {
		return QueryType.Query_Major.name();
	}

	@Override
	public List<Major> parseObject(Context context, Arg arg, String holder) {
		return MajorService.getMajors();
	}

}
