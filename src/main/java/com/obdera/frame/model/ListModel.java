/*
 * A GenericModel over lists. For framework RequestType values it builds an ApiRequest whose URL
 * comes from RequestApi and whose body is parsed by the parser registered under the type's name.
 * The model itself acts as both listeners. It also offers adapter-style accessors over the last
 * list, plus reset and destory for switching type or tearing down.
 */
package com.obdera.frame.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.parser.RawParserFactory;

import java.util.List;

/**
 * 按数据类型异步加载一个列表.
 */
public class ListModel<D> extends GenericModel<List<D>> {

	public ListModel(EnumType type) {
		super(type);
	}

	/**
	 * 默认只处理框架自己的RequestType: 地址来自RequestApi, 返回内容交给按类型名注册的解析器.
	 */
	@Override
	protected DataModel<List<D>> newDataModel() {
		// Any other EnumType yields null, which GenericModel.start reports to observers as an
		// error.
		if (!(mType instanceof RequestType)) {
			return null;
		}
		final RequestType type = (RequestType) mType;
		// The context and the current Arg are captured now, so a setArg after start doesn't change
		// how this response is parsed.
		final Context context = BaseApplication.mContext;
		final Arg arg = mArg;
		String url;
		// A failure to build the URL also yields null and so an error to observers.
		try {
			url = new RequestApi(context).getRequestUrl(type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new ApiRequest<List<D>>(context, url, this, this) {
			@Override
			protected Response<List<D>> parseNetworkResponse(NetworkResponse response) {
				List<D> datas;
				try {
					// An unregistered type name (IllegalArgumentException from the factory) or any
					// parse exception becomes a ParseError, which Volley delivers to
					// onErrorResponse.
					datas = (List<D>) RawParserFactory.getInstance().getParserByDataType(type.name())
							.parseObject(context, arg, jsonString(response));
				} catch (Exception e) {
					e.printStackTrace();
					return Response.error(new ParseError(e));
				}
				// Cache headers are taken from the response so Volley can cache the parsed result.
				return Response.success(datas, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
	}

	/** 直接替换数据, 不加载也不通知观察者 */
	public void setData(List<D> datas) {
		mData = datas;
	}

	public int getCount() {
		// No data yet counts as zero items.
		return mData == null ? 0 : mData.size();
	}

	/** 位置超出范围时返回null */
	public D getItem(int position) {
		if (mData == null || position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	/** 换成另一种数据类型, 未完成的加载作废; 已有数据留到新数据到达 */
	public void reset(EnumType type) {
		// The pending load is cancelled before the type changes, so an old-type result isn't
		// delivered as the new type's data.
		cancel();
		mType = type;
	}

	/** 作废未完成的加载并去掉所有观察者 */
	public void destory() {
		cancel();
		unregisterObservers();
	}
}
