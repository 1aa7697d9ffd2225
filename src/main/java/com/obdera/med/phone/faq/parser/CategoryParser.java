/*
 * Builds Category entries from the "myQueList" array of a reply, storing each through
 * CategoryService and returning them in array order. A missing array gives an empty list. A
 * malformed top-level string is printed and also yields an empty list.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.faq.entity.Category;
import com.obdera.med.phone.faq.service.CategoryService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser extends BaseParser<List<Category>>{
	
	@SuppressWarnings("unused")
	private Context context;
	public CategoryParser(Context context) {
		this.context = context;
	}

	@Override
	public List<Category> parserJSON(String jsonStr) {
		List<Category> lists = new ArrayList<Category>();
		try {
			JSONObject object = new JSONObject(jsonStr);
			// Non-object array entries are skipped. The opt getters turn missing numeric fields
			// into 0 and a missing name into an empty string.
			if(object.optJSONArray("myQueList") != null)
			{
			JSONArray array = object.optJSONArray("myQueList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null)
				{
					Category category = new Category();
					int categoryID = obj.optInt("categoryID");
					int boardID = obj.optInt("boardID");
					int listID = obj.optInt("listID");
					String categoryName = obj.optString("categoryName");
					// Entries named "练习中心" (practice center) are dropped entirely: they are
					// neither returned nor stored.
					if(!"练习中心".equals(categoryName))
					{
						category.setId(categoryID);
						category.setCourseID(boardID);
						category.setListID(listID);
						category.setName(categoryName);
					lists.add(category);
					//入库
						CategoryService.insertCategory(category);
					}
				}
			}
		}
		
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

}
