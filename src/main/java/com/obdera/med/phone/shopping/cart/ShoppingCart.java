package com.obdera.med.phone.shopping.cart;

import java.util.List;

/**
 * Common cart API with a logged-in and a logged-out implementation. In both, contains(String)
 * returns false for a null or empty courseId.
 */
public abstract class ShoppingCart {
	
	public abstract void setShoppingCartInterface(IShoppingCart iShoppingCart);
	
	/**
	 * 向购物车中添加一个item
	 * @param item
	 */
	public abstract void add(Item item);
	
	/**
	 * 向购物车中添加多个课程
	 * @param items
	 */
	public abstract void addAll(List<Item> items);

	/**
	 * 从购物车中删除一个item
	 * @param item
	 */
	public abstract void delete(Item item);
	
	/**
	 * 返回购物车中所有item
	 */
	public abstract List<Item> show();
	
	/**
	 * 购物车中是否包含一个item
	 * @param item
	 */
	public abstract boolean contains(Item item);
	
	/**
	 * 购物车中是否包含一个课程
	 * @param courseId
	 */
	public abstract boolean contains(String courseId);
	
	/**
	 * 同步购物车数据
	 */
	public abstract void sync();
	
	/**
	 * Removes one item on a worker thread and reports through onDeleteDone.
	 */
	public abstract void deleteOnServer(Item item);
}
