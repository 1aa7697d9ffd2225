/*
 * Keeps a cart as a set of Items serialized to one string, stored under the key in a
 * SharedPreferences file of the same name. Every operation reads the whole set, changes it and
 * writes it all back, so no cart state is held between calls except the preferences handle.
 */
package com.obdera.med.phone.shopping.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.Set;

/**
 * 该类提供商品的基本操作服务 使用SharedPreferences来存储数据，每个key对应一个购物车
 * 
 */
public class Wareroom {
	private SharedPreferences preferences;

	private String key;

	public Wareroom(Context context, String key) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		this.preferences = context.getSharedPreferences(key, 0);
		this.key = key;
	}

	/**
	 * 添加一个商品
	 */
	public void add(Item item) {
		Set<Item> list = read();
		list.add(item);
		save(list);
	}

	/* 删除一个商品 */
	public void delete(Item item) {
		Set<Item> list = read();
		if (list.contains(item)) {
			list.remove(item);
		}
		save(list);
	}

	/* 清空购物车内容 */
	public void clear() {
		save(null);
	}

	/* 以列表形式返回购物车内容 */
	public List<Item> show() {
		Set<Item> list = read();
		List<Item> li = Util.set2list(list);
		return li;
	}

	/* 返回真那么购物车为空 */
	public boolean isEmpty() {
		Set<Item> set = read();
		return set.isEmpty();
	}

	public boolean contains(Item item) {
		Set<Item> set = read();
		return set.contains(item);
	}

	private Set<Item> read() {
		String str = this.preferences.getString(key, "");
		Log.i("JSON read", str);
		return Util.parse(str);
	}

	private void save(Set<Item> list) {
		String strs = Util.makeJson(list);
		// commit() writes synchronously, so the next read() already sees this change.
		this.preferences.edit().putString(key, strs).commit();
	}

}
