/*
 * A lazily built singleton registry with one parser per data-type name. The constructor registers
 * a fixed set of parsers, and callers fetch them by name. For example, ListModel passes
 * RequestType.name() and casts the parsed result. An unknown name throws instead of returning
 * null, so a missing registration shows up at lookup time.
 */
package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.med.phone.app.parser.BannerParser;
import com.obdera.med.phone.app.parser.ClassSequenceParser;
import com.obdera.med.phone.app.parser.CourseParser;
import com.obdera.med.phone.app.parser.CourseQuery;
import com.obdera.med.phone.app.parser.CourseStateParser;
import com.obdera.med.phone.app.parser.CwareParser;
import com.obdera.med.phone.app.parser.CwareQuery;
import com.obdera.med.phone.app.parser.ExamParser;
import com.obdera.med.phone.app.parser.ExamQuery;
import com.obdera.med.phone.app.parser.FreeCwareParser;
import com.obdera.med.phone.app.parser.FreeCwareQuery;
import com.obdera.med.phone.app.parser.HistoryOnlineParser;
import com.obdera.med.phone.app.parser.MajorParser;
import com.obdera.med.phone.app.parser.MajorQuery;
import com.obdera.med.phone.app.parser.RecordQuery;
import com.obdera.med.phone.app.parser.UserLoadParser;
import com.obdera.med.phone.app.parser.UserStudyParser;
import com.obdera.med.phone.app.parser.VideoListQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析器注册表: 按数据类型名找解析器.
 */
public class RawParserFactory {
	/** 不解析, 原样返回字符串 */
	private static final String NO_TYPE = "NO_TYPE";
	/**
	 * Created on the first getInstance call, not when the class loads.
	 */
	private static RawParserFactory instance;
	private final Map<String, JsonParserHandler<?>> parsers = new HashMap<String, JsonParserHandler<?>>();

	/**
	 * Order only matters when two parsers return the same getDataType. HashMap.put keeps the last
	 * one registered, so a later entry silently replaces an earlier one.
	 */
	private RawParserFactory() {
		register(new RawStringParser());
		register(new BannerParser());
		register(new ClassSequenceParser());
		register(new CourseParser());
		register(new CourseQuery());
		register(new CourseStateParser());
		register(new CwareParser());
		register(new CwareQuery());
		register(new ExamParser());
		register(new ExamQuery());
		register(new FreeCwareParser());
		register(new FreeCwareQuery());
		register(new HistoryOnlineParser());
		register(new MajorParser());
		register(new MajorQuery());
		register(new RecordQuery());
		register(new UserLoadParser());
		register(new UserStudyParser());
		register(new VideoListQuery());
		register(new RecommendParser());
	}

	/**
	 * Synchronized so concurrent first calls build just one registry.
	 */
	public static synchronized RawParserFactory getInstance() {
		if (instance == null) {
			instance = new RawParserFactory();
		}
		return instance;
	}

	private void register(JsonParserHandler<?> parser) {
		// Keyed by whatever name the parser reports.
		parsers.put(parser.getDataType(), parser);
	}

	/** 没有注册的类型抛IllegalArgumentException */
	public JsonParserHandler<?> getParserByDataType(String dataType) {
		// Throws IllegalArgumentException with the missing type name in its message.
		JsonParserHandler<?> parser = parsers.get(dataType);
		if (parser == null) {
			throw new IllegalArgumentException("没有注册的解析器: " + dataType);
		}
		return parser;
	}

	/** 原样返回 */
	private static class RawStringParser implements JsonParserHandler<String> {
		@Override
		public String getDataType() {
			return NO_TYPE;
		}

		@Override
		public String parseObject(Context context, Arg arg, String raw) {
			return raw;
		}
	}
}
