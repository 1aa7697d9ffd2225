package com.obdera.med.phone.shopping.bean;

//订单计算
public class OrderBean24 {
	/**
	 * Plain holder of order totals. Amounts are floats and start at zero.
	 */
	public int orderNum;
	
	//订单总价
	public float orderMoney;
	
	//需要支付的钱
	public float needMoney;
	
	//卡内金额
	public float cardBalance;
	
	//账户余额
	public float accountBalance;
}
