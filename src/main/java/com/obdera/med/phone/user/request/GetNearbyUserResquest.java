/*
 * A Volley request that lists nearby users from a JSON reply with a "code" field. When code is
 * "1", each "listLocation" entry becomes a UserLocation, and only entries whose "enable" is "1"
 * are kept. Any other code stores the server's "msg" as the error text. Either way the code is
 * copied into the result. Unlike the sibling requests, a decoding or JSON failure goes to the
 * error listener as a ParseError. A well-formed failure reply still arrives as a success carrying
 * its code and msg.
 */
package com.obdera.med.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.obdera.med.phone.faq.task.BaseRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.user.entity.UserLocation;
import com.obdera.med.phone.user.entity.UserLocationReturnValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近学员的列表请求
 * 
 */
public class GetNearbyUserResquest extends BaseRequest<UserLocationReturnValue> {

    public GetNearbyUserResquest(int method, String url, Response.Listener<UserLocationReturnValue> listener,
	    Response.ErrorListener errorListener) {
	// BaseRequest takes the error listener before the success listener.
	super(method, url, errorListener, listener);

    }

    @Override
    protected Response<UserLocationReturnValue> parseNetworkResponse(NetworkResponse response) {

	try {
	    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	    JSONObject jsonobject = new JSONObject(jsonString);
	    UserLocationReturnValue returnvalue = new UserLocationReturnValue();
	    // A missing "code" throws JSONException, and the whole response becomes a ParseError.
	    String code = jsonobject.getString("code");
	    returnvalue.setCode(code);
	    if ("1".equals(code)) {
		// 获取成功才获取后面的数据
		JSONArray array = jsonobject.getJSONArray("listLocation");
		List<UserLocation> list = new ArrayList<UserLocation>();
		for (int i = 0; i < array.length(); i++) {
		    JSONObject obj = array.getJSONObject(i);
		    UserLocation nearbyUser = new UserLocation();
		    // All six keys are required on every entry, disabled ones included. One missing key
		    // fails the whole response.
		    String createtime = obj.getString("createtime");
		    String username = obj.getString("username");
		    String location = obj.getString("location");
		    String enable = obj.getString("enable");
		    String userid = obj.getString("userid");
		    String iconUrl = obj.getString("iconUrl");
		    nearbyUser.setCreatetime(createtime);
		    nearbyUser.setUsername(username);
		    nearbyUser.setLocation(location);
		    nearbyUser.setEnable(enable);
		    nearbyUser.setUserid(userid);
		    nearbyUser.setIconUrl(iconUrl);
		    // For example, entries with enable "1", "0", "1" give a list of two users.
		    if ("1".equals(enable)) {
			// 只添加可用的学员
			list.add(nearbyUser);
		    }
		}
		returnvalue.setList(list);
	    } else {
		// 失败获取错误原因
		String message = jsonobject.getString("msg");
		returnvalue.setMsg(message);
	    }
	    return Response.success(returnvalue, HttpHeaderParser.parseCacheHeaders(response));
	} catch (UnsupportedEncodingException e) {
	    return Response.error(new ParseError(e));
	} catch (JSONException e) {
	    return Response.error(new ParseError(e));
	}
    }

}
