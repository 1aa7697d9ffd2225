/*
 * Fetches the order pricing for a user and a set of course ids and delivers it as an OrderBean.
 * getOrder queues a Volley string request; ShoppingUtil turns the response into an InputStream,
 * and ShoppingParser.parseOrder reads that stream into a map of values. When the map's "code" is
 * "1", eight fields are copied into a new OrderBean that is passed to sendSucMsg. A null stream, a
 * null map, any other code or a network error each end in sendFalMsg(null).
 */
package com.obdera.med.phone.shopping.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.bean.OrderBean;
import com.obdera.med.phone.shopping.core.OrderGetter;
import com.obdera.med.phone.shopping.parse.ShoppingParser;
import com.obdera.med.phone.shopping.util.ShoppingUtil;

import java.io.InputStream;
import java.util.Map;

/**
 *  描述：实现了Model接口IOrderGet,用来获取课程订单信息,
 从服务器获取订单信息并封装到bean(这里是OrderBean),
 并通过EventHandler回调获取成功/失败
 */
public class OrderGetImpl implements OrderGetter.IOrderGet {
    private String uid;
    private String courseids;

    /**
     * Leaves uid and courseids null, and getOrder passes them to Api.getOrderUrl as they are.
     */
    public OrderGetImpl() {
    }

    /**
     * @param uid              用户id
     * @param eduSubjectIDs    所属专业id
     */
    public OrderGetImpl(String uid, String eduSubjectIDs) {
        this.uid = uid;
        this.courseids = eduSubjectIDs;
    }

    @Override
    public void getOrder(final OrderGetter.EventHandler handler) {
        String url = Api.getOrderUrl(uid, courseids);

        Request<String> request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        //将字符串变成流
                        InputStream result = ShoppingUtil
                                .stringToInStream(response);
                        Map<String, Object> map = null;
                        // A null stream skips parsing and reports failure, so parseOrder is only
                        // called with a non-null stream.
                        if (result != null) {
                            map = ShoppingParser
                                    .parseOrder(result);
                            if (map != null) {
                                // Map values are cast to String; an entry of another type would
                                // throw ClassCastException inside the listener, and this method
                                // does not catch it.
                                String code = (String) map.get("code");
                                if ("1".equals(code)) {
                                    // Map keys are copied to the bean setters one to one, except
                                    // "zk", which fills isDiscount; a missing key passes null to
                                    // its setter, because map.get returns null.
                                    OrderBean orderBean = new OrderBean();
                                    orderBean.setSumcost((String) map
                                            .get("sumcost")); // 总费用
                                    orderBean.setCardName((String) map
                                            .get("cardName")); // 优惠卡名称
                                    orderBean.setAccount((String) map
                                            .get("account")); // 应付款
                                    orderBean.setDiscountMoney((String) map
                                            .get("discountMoney")); // 优惠款项
                                    orderBean
                                            .setPayMoney((String) map
                                                    .get("payMoney")); // 最终款项
                                    orderBean
                                            .setIsDiscount((String) map
                                                    .get("zk")); // 是否打折
                                    orderBean.setAgio((String) map
                                            .get("agio")); // 打折信息
                                    orderBean
                                            .setCardbalance((String) map
                                                    .get("cardbalance")); // 优惠卡余额
                                    handler.sendSucMsg(orderBean);
                                } else {
                                    handler.sendFalMsg(null);
                                }
                            } else {
                                // A null map from parseOrder is handled the same as a code other
                                // than "1".
                                handler.sendFalMsg(null);
                            }
                        } else {
                            handler.sendFalMsg(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendFalMsg(null);
                    }
                });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
