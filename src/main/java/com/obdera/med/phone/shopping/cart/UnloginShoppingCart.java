/*
 * Keeps a signed-out cart in the single unload room, which is not tied to any uid. Each operation
 * passes straight through to that room; LoginedShoppingCart later merges and empties it. sync
 * makes no network call and reports the room's contents to onSyncDone on the calling thread.
 * deleteOnServer removes the item locally on a new thread, then calls onDeleteDone.
 */
package com.obdera.med.phone.shopping.cart;

import android.content.Context;

import java.util.List;

public class UnloginShoppingCart  extends ShoppingCart{
	private Wareroom unloadRoom;
	private IShoppingCart iShoppingCart;
	
	public UnloginShoppingCart(Context context) {
		unloadRoom = WareroomFactory.create(context,"unload");
	}

	@Override
	public void add(Item item) {
		unloadRoom.add(item);
	}

	@Override
	public void delete(Item item) {
		unloadRoom.delete(item);
	}
	public void clear() {
		unloadRoom.clear();
	}
	@Override
	public List<Item> show() {
		return unloadRoom.show();
	}
	public boolean isEmpty() {
		return unloadRoom.isEmpty();
	}
	public boolean contains(Item item) {
		return unloadRoom.contains(item);
	}

	@Override
	public void addAll(List<Item> items) {
		for(Item item:items)
			add(item);
	}

	@Override
	public boolean contains(String courseId) {
		// Null or empty ids return false; otherwise this is a linear scan over show comparing
		// course ids.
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
		return flag;
	}

	@Override
	public void deleteOnServer(final Item item) {
		if(item != null){
			 new Thread() {
				 @Override
				 public void run() {
					 unloadRoom.delete(item);
					 if(iShoppingCart != null){
						 iShoppingCart.onDeleteDone();
					 }
				 }
			 }.start();
		}
	}

	@Override
	public void sync() {
		if(iShoppingCart != null){
			List<Item> cells = show();
			iShoppingCart.onSyncDone(cells);
		}
	}

	@Override
	public void setShoppingCartInterface(IShoppingCart iShoppingCart) {
		this.iShoppingCart = iShoppingCart;
	}
}
