/*
 * Holds an order's figures as strings: whether a discount applies, card name and balance, discount
 * amount, agio, amount to pay, account, and total. Every setter except setIsDiscount stores an
 * empty string in place of null, so those getters return non-null once their setter has run.
 * setIsDiscount stores its argument as given. Fields are public and stay null until set, either
 * directly or through a setter.
 */
package com.obdera.med.phone.shopping.bean;

public class OrderBean {
	public String isDiscount;
	public String cardName;
	// 优惠额度
	public String discountMoney;
	public String agio;
	// 需支付的钱
	public String payMoney;
	public String account;
	// 总金额
	public String sumcost;
	public String cardbalance;
	
	public String getSumcost() {
		return sumcost;
	}

	public void setSumcost(String sumcost) {
		if (sumcost != null) {
			this.sumcost = sumcost;
		} else {
			this.sumcost = "";
		}
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		if (cardName != null) {
			this.cardName = cardName;
		} else {
			this.cardName = "";
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		if (account != null) {
			this.account = account;
		} else {
			this.account = "";
		}
	}

	public String getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(String discountMoney) {
		if (discountMoney != null) {
			this.discountMoney = discountMoney;
		} else {
			this.discountMoney = "";
		}
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		if (payMoney != null) {
			this.payMoney = payMoney;
		} else {
			this.payMoney = "";
		}
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(String isDiscount) {
		this.isDiscount = isDiscount;
	}

	public String getAgio() {
		return agio;
	}

	public void setAgio(String agio) {
		if (agio != null) {
			this.agio = agio;
		} else {
			this.agio = "";
		}
	}

	public String getCardbalance() {
		return cardbalance;
	}

	public void setCardbalance(String cardbalance) {
		if (cardbalance != null) {
			this.cardbalance = cardbalance;
		} else {
			this.cardbalance = "";
		}
	}
}
