/*
 * Builds the data source behind a model: a Volley network request for RequestTypeImpl constants,
 * or a local query for QueryType constants. getRequest gets the URL from RequestApiImpl and wraps
 * it in an ApiRequest. That request's parseNetworkResponse picks a parser from RawParserFactory by
 * the constant's name and passes it the response text and the caller's Arg. getQuery looks up a
 * parser the same way but passes it no response. get chooses between the two by the enum's class
 * and is what the model subclasses call on the one shared instance.
 */
package com.obdera.med.phone.app.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.ApiQuery;
import com.obdera.frame.model.ApiRequest;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.DataModel;
import com.obdera.frame.model.DataModelFactory;
import com.obdera.frame.model.Query;
import com.obdera.frame.model.RawResult;
import com.obdera.frame.parser.RawParserFactory;

public class DataModelFactoryImpl extends DataModelFactory {

    /**
     * Uses the superclass's simple name, so log lines are tagged DataModelFactory, not
     * DataModelFactoryImpl.
     */
    public final static String TAG = DataModelFactory.class.getSimpleName();

    /**
     * Returns the same single instance as getInstance_2, typed as the base class.
     */
    public static DataModelFactory getInstance() {
        return getInstance_2();
    }

    /**
     * Private, so the only instance comes from getInstance_2.
     */
    private DataModelFactoryImpl() {
    }

    private static DataModelFactoryImpl INSTANCE = null;

    /**
     * Synchronized lazy creation: the first call builds the instance and every later call returns
     * that same one.
     */
    public synchronized static DataModelFactoryImpl getInstance_2() {
        if (INSTANCE == null) {
            INSTANCE = new DataModelFactoryImpl();
        }
        return INSTANCE;
    }

    @Override
    public <T> Request<T> getRequest(final Context context, final EnumType enumType, Response.ErrorListener err, Response.Listener listener,
                                        final Arg arg) {
        final ApiRequest apiRequest;
        try {
            RequestApiImpl api = new RequestApiImpl(context);
            // Each call builds a new URL, so the timestamp, random value and pkey are fresh for
            // every request.
            String requestUrl = api.getRequestUrl(enumType);// 接口地址
            apiRequest = new ApiRequest<T>(context, requestUrl, err, listener) {
                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    T datas;
                    try {
                        // The cast runs only when the response is parsed; an EnumType that is not
                        // a RequestTypeImpl throws here and the catch below turns it into an error
                        // response.
                        String name = ((RequestTypeImpl) enumType).name();
                        // The parser is found by constant name, so Video selects whatever parser
                        // is registered under "Video". The Arg passed to this method reaches the
                        // parser only, not the URL.
                        datas = (T) RawParserFactory.getInstance().getParserByDataType(name)
                                .parseObject(context, arg, jsonString(response));

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure reaches the error listener as a bare VolleyError with
                        // no cause; the stack trace is only printed.
                        return Response.error(new VolleyError());
                    }
                    // Cache headers are parsed from the response so Volley can cache the result
                    // according to its HTTP headers.
                    return Response.success(datas,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            return apiRequest;
        } catch (Exception e) {
            // If building the URL or the request throws, the method returns null, and callers must
            // handle that.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nothing is sent over the network: the parser gets null as its input and must read local data
     * itself.
     */
    public <T> Query<T> getQuery(final Context context, final QueryType queryType, final Response.Listener listener,
                                    final Arg arg) {
        return new ApiQuery<T>(context, listener) {
            @Override
            public RawResult<T> rawQuery(Object args) {
                // The args passed to rawQuery are ignored; the Arg captured when the query was
                // created is used instead.
                T datas = null;
                try {
                    String name = queryType.name();
                    datas = (T) RawParserFactory.getInstance().getParserByDataType(name)
                            .parseObject(context, arg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Even after a caught failure this reports success, with null data.
                return RawResult.success(datas);
            }
        };
    }

    /**
     * Any EnumType that is neither RequestTypeImpl nor QueryType gives null. A query ignores err,
     * because only listener is passed on.
     */
    public <T> DataModel<T> get(final Context context, final EnumType type, Response.Listener listener, Response.ErrorListener err, final Arg arg) {
        if (type instanceof RequestTypeImpl) {
            return (DataModel<T>) getRequest(context, (RequestTypeImpl) type, err, listener, arg);
        } else if (type instanceof QueryType) {
            return (DataModel<T>) getQuery(context, (QueryType) type, listener, arg);
        }
        return null;
    }
}
