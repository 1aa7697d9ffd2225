/*
 * Returns the free courseware list for the current subject from the database. When that list is
 * empty, it rebuilds it from the cached raw reply through FreeCwareParser.parseCache, which also
 * stores the parsed items again.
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

/**
 * 查询本地化,获取所有课件列表
 */
public class FreeCwareQuery implements JsonParserHandler<List<CwareList>> {

	public String getDataType() {
		return QueryType.Query_FreeCware.name();
	}

	public List<CwareList> parseObject(Context context, Arg arg, String holder) {
       List<CwareList> data = CwareService.getFreeCwareList( PageExtra.getSubjectid());
        if (data == null || data.isEmpty()) {
            // The key is subject id plus PageExtra.isBuy(), matching what FreeCwareParser writes
            // when the reply carries no other courseID.
            String cache = FileCache.readCache(PageExtra.getSubjectid() + PageExtra.isBuy());
            data = FreeCwareParser.parseCache(context, arg, cache);
       }
		return data;

	}
}
