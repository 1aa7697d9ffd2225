/*
 * Reads the stored study history for the current subject and user, both taken from PageExtra; the
 * reply text is not used.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.service.HistoryService;

import java.util.List;

/**
 * 查询本地化学习记录
 */
public class RecordQuery implements JsonParserHandler<List<History>> {

	public String getDataType() {
		return QueryType.Query_Record.name();
	}

	public List<History> parseObject(Context context, Arg arg, String holder) {
		// Returns whatever HistoryService yields for that subject and user pair, with no filtering
		// or fallback here.
		return HistoryService.getHistorys(PageExtra.getSubjectid(), PageExtra.getUid());
	}

}
