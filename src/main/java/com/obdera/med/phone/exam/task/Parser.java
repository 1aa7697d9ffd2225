/*
 * Parses server responses about exam content and writes them to the local database, downloading
 * the images that the content refers to. parseQuestionResult reads a JSON result holding
 * questions, options and paper-question links. parseQzPaperPart walks an XML list of paper parts.
 * Each of these two runs its writes inside one DatabaseUtil transaction that is marked successful
 * only when parsing reaches its end. replaceWithDownload scans HTML for quoted image URLs and maps
 * each one to a local file name under a given directory, and parseQuestionResult uses that map to
 * fetch the files.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.med.phone.exam.entity.PaperPart;
import com.obdera.med.phone.exam.entity.PaperQuestion;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.entity.QuestionOption;
import com.obdera.med.phone.exam.service.InsertService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 功能：解析处理类<br>
 */
public class Parser {

  /**
   * 解析答案反馈返回试题数据
   * @param result   返回的试题json串
   */
  public static boolean parseQuestionResult(String result){
    // Stays false unless code is "1" and all three arrays are processed without an exception
    // escaping to the outer catch.
    boolean successStatus = false;
    DatabaseUtil.getInstance().beginTransaction();
    try {
      // Images are saved under the external storage directory, in the subfolder named by the
      // imagepath config property.
      String path = Environment.getExternalStorageDirectory().getPath() + File.separator + BaseConfig.getInstance().getConfig().getProperty("imagepath");      
      JSONObject object = new JSONObject(result);
      String code = object.getString("code");
      // For any other code nothing is written, yet the empty transaction is still marked
      // successful and false is returned.
      if("1".equals(code)){//从服务器端解析成功
        JSONArray questionInfoList = object.getJSONArray("questionInfoList");
        int questionNums = questionInfoList.length();
        for(int i = 0; i < questionNums; i++){
          Question question = new Question();
          JSONObject jObject = questionInfoList.getJSONObject(i);
          // Keys read with getString outside a local try are required: a missing one throws
          // JSONException, which skips the commit for every row and leaves successStatus false.
          question.setId(jObject.getString("questionID"));
          question.setParentID(jObject.getString("parentID"));
          question.setQuesTypeID(jObject.getInt("quesTypeID"));
          question.setQuesViewType(jObject.getString("quesViewType"));
          
          // Only the URL-to-file map from the result is read; the stored content stays as
          // received, and each listed image is downloaded to its local file name.
          HashMap<String, Object> contentMap = Parser.replaceWithDownload(jObject.getString("content"),path);
          question.setContent(jObject.getString("content"));
          HashMap<String, String> content_map = (HashMap<String, String>)contentMap.get("map");
          for(Map.Entry<String, String> entry : content_map.entrySet()){
            ImageUtil.download(entry.getKey(), entry.getValue());
          }
          
          HashMap<String, Object> answerMap = Parser.replaceWithDownload(jObject.getString("answer"), path);
          question.setAnswer(jObject.getString("answer"));
          HashMap<String, String> answer_map = (HashMap<String, String>)answerMap.get("map");
          for(Map.Entry<String, String> entry : answer_map.entrySet()){
            ImageUtil.download(entry.getKey(), entry.getValue());
          }
          
          HashMap<String, Object> analysisMap = Parser.replaceWithDownload(jObject.getString("analysis"), path);
          question.setAnalysis(jObject.getString("analysis"));
          HashMap<String, String> analysis_map = (HashMap<String, String>)analysisMap.get("map");
          for(Map.Entry<String, String> entry : analysis_map.entrySet()){
            ImageUtil.download(entry.getKey(), entry.getValue());
          }
                    
          // Optional fields sit in their own try, so a missing key only leaves that field unset.
          try{
        	  question.setLimitMinute(jObject.getString("limitMinute"));
          }catch(Exception e){
        	  e.printStackTrace();
          }
          question.setCreateTime(jObject.getString("createTime"));
          
          try{
	          float score = Float.valueOf(jObject.getString("score"));
	          question.setScore(score);
	          // optString gives an empty string for a missing splitScore, which Float.valueOf
	          // rejects; since score was already set, a row with score "2.5" and no splitScore
	          // keeps score 2.5 and gets no split score.
	          question.setSplitScore(Float.valueOf(jObject.optString("splitScore")));
	      }catch(Exception e){
	    	  e.printStackTrace();
	      }
          
          try{
        	  question.setStatus(jObject.getString("status"));
          }catch(Exception e){
        	  e.printStackTrace();
          }         
          question.setCreator(jObject.getString("creator"));
          try{
        	  question.setModifyStatus(jObject.getString("modifyStatus"));
          }catch(Exception e){
        	  e.printStackTrace();
          }
          InsertService.updateQuestion(question);
        }
        
        JSONArray questionOptionList = object.getJSONArray("questionOptionList");
        int optionNums = questionOptionList.length();
        for(int i = 0; i < optionNums; i++){
          QuestionOption questionOption = new QuestionOption();
          JSONObject jObject = questionOptionList.getJSONObject(i);
          questionOption.setQuestionId(jObject.getString("questionID"));
          HashMap<String, Object> optionsMap = Parser.replaceWithDownload(jObject.getString("quesOption"), path);
          questionOption.setQuesOption(jObject.getString("quesOption"));
          HashMap<String, String> options_map = (HashMap<String, String>) optionsMap.get("map");
          for(Map.Entry<String, String> entry : options_map.entrySet()){
            ImageUtil.download(entry.getKey(), entry.getValue());
          }
          questionOption.setSequence(jObject.getString("sequence"));
          questionOption.setQuesValue(jObject.getString("quesValue"));
          InsertService.updateQuestionOptoion(questionOption);
        }
        
        JSONArray paperQuestionList = object.getJSONArray("paperQuestionList");
        int paperQuestionNums = paperQuestionList.length();
        for(int i = 0; i < paperQuestionNums; i++){
          PaperQuestion paperQuestion = new PaperQuestion();
          JSONObject jObject = paperQuestionList.getJSONObject(i);
          // Only the paperID of the first entry is cleared before inserting, so the list is
          // treated as belonging to one paper; an empty list deletes nothing.
          if(i==0)InsertService.deletePaperQuestion(jObject.getString("paperID"));
          paperQuestion.setQuestionID(jObject.getString("questionID"));
          paperQuestion.setPaperID(jObject.getString("paperID"));
          paperQuestion.setPartID(jObject.getString("partID"));
          paperQuestion.setParentID(jObject.getString("parentID"));
          paperQuestion.setLimitMinute(jObject.getString("limitMinute"));
          paperQuestion.setScore(jObject.getString("score"));
          paperQuestion.setSequence(jObject.getString("sequence"));
          paperQuestion.setCreateTime(jObject.getString("createTime"));
          paperQuestion.setSplitScore(jObject.getString("splitScore"));
          paperQuestion.setCreator(jObject.getString("creator"));
          InsertService.updatePaperQuestion(paperQuestion);
        }
        successStatus = true;
      }
      DatabaseUtil.getInstance().setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseUtil.getInstance().endTransaction();
    }
    return successStatus;
  }

  /**
   * qz试卷名 解析xml 并更新试卷分部名表
   * 
   * @param inStream
   * @param context
   */
  public static void parseQzPaperPart(ByteArrayInputStream inStream,
      Context context) {
    XmlPullParser parser = Xml.newPullParser();
    // paperPart holds the part currently being filled; a field tag before any PaperPart tag hits a
    // null, which aborts the parse without a commit.
    PaperPart paperPart = null;
    DatabaseUtil.getInstance().beginTransaction();
    try {
      parser.setInput(inStream, "UTF-8");// 为Pull解释器设置要解析的XML数据
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
	switch (eventType) {
	case XmlPullParser.START_DOCUMENT:

	  break;
	case XmlPullParser.START_TAG:
	  // The root ret tag is passed over without nextText, since nextText throws on an element that
	  // has child elements; an unknown tag with children throws for the same reason and ends the
	  // parse uncommitted.
	  if (parser.getName().equalsIgnoreCase("ret")) {

	  } else if (parser.getName().equalsIgnoreCase("PaperPart")) {
	    paperPart = new PaperPart();

	  } else if (parser.getName().equalsIgnoreCase("partID")) {
	    paperPart.setPartId(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("paperID")) {
	    paperPart.setPaperId(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("partName")) {
	    paperPart.setPartName(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("sequence")) {
	    paperPart.setSequence(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("randomNum")) {
	    paperPart.setRandomNum(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("createTime")) {
	    paperPart.setCreateTime(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("creator")) {
	    paperPart.setCreator(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("quesViewType")) {
	    paperPart.setQuesViewType(parser.nextText());
	  } else {
	    // skip the text of unknown tags
	    parser.nextText();
	  }
	  break;
	case XmlPullParser.END_TAG:
	  // Field tags are read with nextText, which stops on their END_TAG, and next() then steps
	  // past it, so this branch sees only the closing PaperPart and ret tags. Each call writes the
	  // current paperPart, so the closing ret rewrites the last part, and a failed write is logged
	  // without stopping the parse.
	  try {
	    new InsertService();
	    InsertService.updatePaperPart(paperPart);
	  } catch (Exception e) {
	    e.printStackTrace();
	  }

	  break;
	default:
	  break;
	}
	eventType = parser.next();
      }
      DatabaseUtil.getInstance().setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseUtil.getInstance().endTransaction();
    }
  }

  /**
   * 处理HTML数据里面的图片，将其替换为本地图片的URL，同时得到一个集合，该集合的key=网络请求的URL，value=本地保存的URL
   * 
   * @param html
   * @param path
   * @return
   */
  public static HashMap<String, Object> replaceWithDownload(String html,
      String path) {
    String regex;
    // out returns the rewritten html under "html" and, under "map", the map from each remote URL
    // to its local path.
    HashMap<String, Object> out = new HashMap<String, Object>();
    HashMap<String, String> map = new HashMap<String, String>();
    // Matches a quoted http or https URL with no inner quotes whose last three characters fit the
    // classes g or j, i or p, f or g in any case, as in gif or jpg; group 1 is the URL without its
    // quotes.
    regex = "[\"|']((https?://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(html);
    // The matcher keeps scanning the original string, so a repeated URL is found again and reuses
    // its stored file name.
    while (matcher.find()) {
      String filename;
      String url = matcher.group(1);
      if (null != map.get(url) && map.get(url) != "") {
        filename = map.get(url);
      } else {
        // The name is MD5.getMD5 of the URL plus .gif whatever the source type, so a jpg link also
        // becomes path/<value>.gif.
        filename = path + "/" + MD5.getMD5(url) + ".gif";
        map.put(url, filename);
      }
      // replace swaps every occurrence of the URL at once, so later matches of the same URL change
      // nothing further in html.
      html = html.replace(matcher.group(1), filename);
    }
    out.put("html", html);
    out.put("map", map);
    return out;
  }
}
