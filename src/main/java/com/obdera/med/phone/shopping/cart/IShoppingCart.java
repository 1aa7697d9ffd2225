/*
 * Server calls and completion callbacks a cart uses; callbacks may arrive on a background thread,
 * so implementations must move any UI work themselves.
 */
package com.obdera.med.phone.shopping.cart;

import java.util.List;

public interface IShoppingCart {
	/**
	 * 这个方法会在后台执行，用于与服务器交互，同步数据
	 * 
	 * @param oldData
	 *            本地的旧数据
	 * @return 服务器端的新数据
	 */
	public List<? extends Item> syncOnServer(String uid, List<Item> oldData);

	public boolean deleteOnServer(String uid, List<Item> items);

	public boolean deleteOnServer(String uid, Item item);

	// 同步完成回调方法
	public void onSyncDone(List<Item> cells);

	// 删除一项
	public void onDeleteDone();
}
