/*
 * Keeps a signed-in user's cart in three persisted rooms keyed by uid. N holds what the server
 * last returned, D holds server items removed locally, and A holds items added locally. The
 * visible cart is N minus D plus A, recomputed on each show. On construction, items left in the
 * shared unload room are merged in through add and that room is emptied. sync runs on a new thread
 * and does nothing until setShoppingCartInterface has been called.
 */
package com.obdera.med.phone.shopping.cart;

import android.content.Context;

import java.util.List;

public class LoginedShoppingCart  extends ShoppingCart{
	private Wareroom netRoom;
	private Wareroom deleteRoom;
	private Wareroom addRoom;
	private Wareroom unloadRoom;
	private String uid;
	private IShoppingCart iShoppingCart;
	
	public LoginedShoppingCart(Context context, String uid) {
		// For uid 42, createKey gives keys 42_N_, 42_D_ and 42_A_, so each user has separate
		// rooms, while the unload room is shared.
		netRoom = WareroomFactory.create(context, Util.createKey(uid, "N"));
		deleteRoom = WareroomFactory.create(context,
				Util.createKey(uid, "D"));
		addRoom = WareroomFactory
				.create(context, Util.createKey(uid, "A"));
		unloadRoom = WareroomFactory.create(context,"unload");
		if (!unloadRoom.isEmpty()) {
			this.addAll(unloadRoom.show());
			unloadRoom.clear();
		}
		this.uid = uid;
	}
	
	public void setShoppingCartInterface(IShoppingCart iShoppingCart){
		this.iShoppingCart = iShoppingCart;
	}

	@Override
	public void add(Item item) {
		// Re-adding an item that is pending deletion only removes it from D, which restores the N
		// copy. An item already in N or A is ignored; anything else goes to A.
		if (deleteRoom.contains(item)) {// 如果之前刚删除
			deleteRoom.delete(item);
		} else if (netRoom.contains(item) || addRoom.contains(item)) {
		} else {
			addRoom.add(item);
		}
	}
	
	@Override
	public void addAll(List<Item> items) {
		for (Item item : items) {
			add(item);
		}
	}

	@Override
	public void delete(Item item) {
		// An item in neither N nor A is ignored; N items stay in N and are hidden by D until the
		// next sync.
		if (netRoom.contains(item)) {// 是server中存在的，加入D房
			deleteRoom.add(item);
		} else if (addRoom.contains(item)) {// 本地新添加的，从A房删除
			addRoom.delete(item);
		}
	}

	@Override
	public List<Item> show() {
		List<Item> nl = netRoom.show();
		List<Item> dl = deleteRoom.show();
		List<Item> al = addRoom.show();
		// removeAll relies on Item.equals, so items are matched by course id.
		nl.removeAll(dl);
		nl.addAll(al);
		return nl;
	}

	@Override
	public boolean contains(Item item) {
		return this.show().contains(item);
	}

	@Override
	public void sync() {
		if(iShoppingCart != null){
			 new Thread() {
				 @Override
				 public void run() {
					 /*			
					  * step1:同步删除数据：D中的就是要删除的。
					  * step2:同步本地数据(N去掉D再加上A)
					  * step3:更新N,清除A和D中已同步的,回调
					  */
					 List<Item> dl = deleteRoom.show();	//获取本地需要删除的cell集合
					 // D is cleared below whatever this returns.
					 iShoppingCart.deleteOnServer(uid, dl);
					 
					 List<Item> al = addRoom.show();
					 // Sends the server one list, computed as N minus D plus A.
					 List<Item> items = show();//获取本地当前的cell集合
					 List<? extends Item> list = iShoppingCart.syncOnServer(uid, items);
					 //更新N
					 for (Item c : al) {
						 // Only items captured before the network calls are removed from A and D,
						 // so changes made meanwhile stay pending for the next sync.
						 addRoom.delete(c);
					 }
					 // N is replaced wholesale by the server's list.
					 netRoom.clear();
					 for (Item c : dl) {
						 deleteRoom.delete(c);
					 }
					 for (Item c : list) {
						 netRoom.add(c);
					 }
					 iShoppingCart.onSyncDone((List<Item>) list);
				 }
			 }.start(); 
			 
		}
	}

	@Override
	public boolean contains(String courseId) {
		 boolean flag = false;
			if(courseId == null||"".equals(courseId)){
				return flag;
			}
			List<Item> list = show();
			for (Item item: list) {
				if(courseId.equals(item.getCourseId())){
					flag = true ;
					break ;
				}
			}
			return flag ;
	}

	@Override
	public void deleteOnServer(final Item delItem) {
		 if(delItem != null){
			 new Thread() {
				 @Override
				 public void run() {
					 // The item is removed locally only after the server confirms; onDeleteDone
					 // runs in both cases. The interface must already be set.
					 boolean isSuc = iShoppingCart.deleteOnServer(uid, delItem);
					 if(isSuc){
						 delete(delItem);	//从本地删除
					 }
					 iShoppingCart.onDeleteDone();
				 }
			 }.start();

		 }
	}

}
