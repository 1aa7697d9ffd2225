/*
 * Answers the courseware query from local data for the current course and user, ignoring raw. The
 * database list comes first; if it is null or empty, the response CwareParser cached under the
 * course ID plus the purchase flag is parsed again.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.util.FileCache;

import java.util.List;

public class CwareQuery implements JsonParserHandler<List<CwareList>> {
	@Override
	public String getDataType() {
		return QueryType.Query_Cware.name();
	}

	@Override
	public List<CwareList> parseObject(Context context, Arg parsingData,
			String raw) {
		List<CwareList> datas = CwareService.getCwareList(
				PageExtra.getSubjectid(), PageExtra.getUid());
		if (datas == null || datas.isEmpty()) {
			String cacheString = FileCache.readCache(PageExtra.getSubjectid()
					+ PageExtra.isBuy());
			// parseCache also writes the cached items back into the database tables.
			datas = CwareParser.parseCache(context, parsingData, cacheString);
		}
		return datas;
	}
}
