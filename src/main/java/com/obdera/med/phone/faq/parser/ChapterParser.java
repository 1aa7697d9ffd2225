/*
 * Reads a reply carrying a "code", a "faqInfoList" and a top-level "chapterInfoList", and packs
 * them into a single FaqChapterInfo. Only a code other than "0" fills the result; with code "0"
 * the returned object is empty and has no code set. Any exception, including a missing "code" key,
 * is printed, and the partly filled object is still returned.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.faq.entity.ChapterInfo;
import com.obdera.med.phone.faq.entity.FaqChapterInfo;
import com.obdera.med.phone.faq.entity.FaqInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterParser extends BaseParser<FaqChapterInfo>{

	@SuppressWarnings("unused")
	private Context context;

	public ChapterParser(Context context) {
		this.context = context;
	}

	@Override
	public FaqChapterInfo parserJSON(String result) {
		FaqChapterInfo faqChapterInfo=new FaqChapterInfo();
		List<FaqInfo> faqInfolists = new ArrayList<FaqInfo>();
		List<ChapterInfo> chapterInfos=new ArrayList<ChapterInfo>();
		try {

			JSONObject jsonobject = new JSONObject(result);
			String code = jsonobject.getString("code");
			
			// getString throws on a missing key, so it is the comparison with "0" that decides
			// whether anything is parsed.
			if(code!=null && !"0".equals(code)){

				JSONArray FaqInfoJSONArray = jsonobject.optJSONArray("faqInfoList");
				if(FaqInfoJSONArray!=null)
				{
					for (int i = 0; i < FaqInfoJSONArray.length(); i++) {
						FaqInfo faqInfo=new FaqInfo();
						JSONObject jsonObject = FaqInfoJSONArray.optJSONObject(i);
						faqInfo.setCategoryID(jsonObject.optInt("categoryID"));
						faqInfo.setCategoryName(jsonObject.optString("categoryName"));
						faqInfo.setModeID(jsonObject.optInt("modeID"));
						faqInfo.setModeName(jsonObject.optString("modeName"));
						faqInfo.setModeDesc(jsonObject.optString("modeDesc"));
						faqInfo.setModeView(jsonObject.optInt("modeView"));
						
						// A modeView of 0, which is also what optInt gives when the key is absent,
						// triggers reading chapters from the top-level object rather than from the
						// current entry. The same chapterInfos list is cleared and refilled on
						// each such pass from that same top-level array.
						if(faqInfo.getModeView()==0){
							JSONArray chapterInfoList = jsonobject.optJSONArray("chapterInfoList");
							chapterInfos.clear();
							
							for (int j = 0; j < chapterInfoList.length(); j++) {
								ChapterInfo chapterInfo=new ChapterInfo();
								JSONObject	object	=chapterInfoList.optJSONObject(j);
								chapterInfo.setChapterListID(object.optInt("chapterListID"));
								chapterInfo.setChapterID(object.optString("chapterID"));
								chapterInfo.setChapterName(object.optString("chapterName"));
								chapterInfos.add(chapterInfo);
							}
							faqChapterInfo.setChapterInfolist(chapterInfos);
						}
						
						faqInfolists.add(faqInfo);
						
					}
					faqChapterInfo.setFaqInfoList(faqInfolists);
					
					
				}
				// The code is set only after both lists, so an exception partway through leaves it
				// unset on the returned object.
				faqChapterInfo.setCode(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return faqChapterInfo;
	}
	

}
