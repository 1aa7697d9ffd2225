/*
 * Helpers for cart storage: per-user keys, comma-separated id strings, and converting item sets to
 * and from a JSON object holding a list array. Only courseId, subjectID, price, title, subjectName
 * and subCourseName are written by makeJson and read back by parse. Any other item field comes
 * back at its default. parse swallows every failure and returns what it collected so far, so
 * malformed input yields a partial or empty set.
 */
package com.obdera.med.phone.shopping.cart;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Util {
	/**
	 * 产生SharedPreferences存储的key
	 */
	public static String createKey(String... agrs) {
		// Every argument is followed by an underscore, including the last, so createKey("7", "A")
		// gives "7_A_".
		StringBuilder builder = new StringBuilder();
		for (String s : agrs) {
			builder.append(s).append("_");
		}
		return builder.toString();
	}

	/**
	 * uid不为空时才支持购物车
	 * 
	 * @param uid
	 */
	public static boolean permit(String uid) {
		// A uid made only of whitespace counts as absent.
		return uid != null && !"".equals(uid.trim());
	}

	public static String list2Str(Iterable<String> list) {
		if (list != null) {
			StringBuilder builder = new StringBuilder();
			for (String string : list) {
				// Blank entries are skipped and the result keeps a trailing comma: ["a", " ", "b"]
				// gives "a,b,".
				if (!TextUtils.isEmpty(string.trim())) {
					builder.append(string).append(",");
				}
			}
			return builder.toString();
		}
		return "";
	}

	public static Set<String> str2Set(String src) {
		// "a,b,,a," splits into a, b, "", a; blanks are dropped and the set removes the duplicate,
		// leaving {a, b}.
		String[] arr = src.split(",");
		List<String> list = new ArrayList<String>(Arrays.asList(arr));
		for (int i = list.size() - 1; i >= 0; i--) {
			if ("".equals(list.get(i).trim())) {
				list.remove(i);
			}
		}
		Set<String> set = new HashSet<String>(list);
		return set;
	}

	public static <T> List<T> set2list(Set<T> s) {
		return new ArrayList<T>(s);
	}

	public static Set<Item> parse(String json) {
		Set<Item> result = new HashSet<Item>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray listArray = obj.getJSONArray("list");
			int size = 0;
			if (listArray != null) {
				size = listArray.length();
			}
			for (int i = 0; i < size; i++) {
				JSONObject o = (JSONObject) listArray.get(i);
				Item item = new Item();
				item.setCourseId(o.getString("courseId").trim());
				// The price arrives as a string and is parsed as an int; a non-numeric price
				// throws and ends parsing, keeping only earlier items.
				item.setPrice(Integer.parseInt(o.getString("price")));
				item.setTitle(o.getString("title"));
				item.setSubjectID(o.getInt("subjectID"));
				String subjectName = o.getString("subjectName");
				item.setSubjectName(subjectName == null ? "" : subjectName);
				String subCourseName = o.getString("subCourseName");
				item.setSubCourseName(subCourseName == null ? "" : subCourseName);
				// Items with the same courseId collapse to one entry in the HashSet.
				result.add(item);
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static String makeJson(Set<Item> items) {
		String s = "";
		if (items == null) {
			s = "";
		} else {
			JSONStringer jsoner = new JSONStringer();
			try {
				jsoner.object().key("list").array();
				for (Item item : items) {
					jsoner.object().key("courseId").value(item.getCourseId().trim())
							.key("subjectID").value(item.getSubjectID()).key("price")
							.value(item.getPrice()).key("title").value(item.getTitle().trim())
							.key("subjectName")
							.value(item.getSubjectName() == null ? "" : item.getSubjectName())
							.key("subCourseName")
							.value(item.getSubCourseName() == null ? "" : item.getSubCourseName())
							.endObject();
				}
				jsoner.endArray().endObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			s = jsoner.toString();
		}
		return s;
	}
	
	
	/**
	 * Joins ids with commas and drops the trailing one: ids 3 and 5 give "3,5", and an empty list
	 * gives "".
	 */
	public static String getIds(List<Item> courses) {
		StringBuilder builder = new StringBuilder();
		for (Item courseCell : courses) {
			builder.append(courseCell.getCourseId()).append(",");
		}
		String deleteIds = builder.toString();
		if (deleteIds.endsWith(",")) {
			deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
		}
		return deleteIds;
	}

}
