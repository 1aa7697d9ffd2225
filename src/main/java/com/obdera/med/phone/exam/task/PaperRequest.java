/*
 * Fetches a centre's paper list over HTTP GET with Volley, then parses the XML body on a separate
 * thread, replaces that centre's stored papers and reports the outcome to a Handler.
 * parseNetworkResponse starts the worker thread and returns at once with a false result. Callers
 * therefore learn the outcome only through the Handler message. Its what is PAPER_SUCCESS or
 * PAPER_FAULT, and its data bundle carries centerID under the key "centerID". parseQzPaper does
 * the XML walk and all database writes inside one DatabaseUtil transaction.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.service.InsertService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PaperRequest extends Request<Boolean> {

  /**
   * Message codes sent to the handler; the fault code also covers a response that parsed but held
   * no Paper elements.
   */
  public static final int PAPER_SUCCESS = 2;
  public static final int PAPER_FAULT = -2;
  private Handler handler;
  private Context context;
  private String centerID;

  /**
   * The handler receives the result message, and centerID selects which centre's papers are
   * deleted and rewritten.
   */
  public PaperRequest(String centerID, Handler handler, Context context,
	  String url, Response.ErrorListener errorListener) {
    super(Method.GET, url, errorListener);
    this.handler = handler;
    this.context = context;
    this.centerID = centerID;
  }

  @Override
  protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
    boolean isInsertSuccess = false;
    try {
      // The response bytes are wrapped here so the worker thread can still read them after this
      // method has returned.
      final InputStream result = new ByteArrayInputStream(response.data);
      new Thread() {
	@Override
	public void run() {
	  ArrayList<Paper> papers = PaperRequest.parseQzPaper(result, context, centerID);
	  // The list is null when parsing fails, and empty when no Paper
	  // element is present; both cases report PAPER_FAULT.
	  if (papers != null && !papers.isEmpty()) {
	    Message msg = new Message();
	    msg.what = PAPER_SUCCESS;
	    Bundle data = new Bundle();
	    data.putString("centerID", centerID);
	    msg.setData(data);
	    // On success the parsed list travels in msg.obj, while the fault message leaves obj unset.
	    msg.obj = papers;
	    handler.sendMessage(msg);
	  } else {
	    Message msg = new Message();
	    msg.what = PAPER_FAULT;
	    Bundle data = new Bundle();
	    data.putString("centerID", centerID);
	    msg.setData(data);
	    handler.sendMessage(msg);
	  }
	};
      }.start();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The returned value is always the initial false, whatever the worker later finds, because the
    // worker runs after this return.
    return Response.success(isInsertSuccess,
	HttpHeaderParser.parseCacheHeaders(response));
  }

  /**
   * Nothing is delivered on the Volley side; results reach callers only through the handler
   * message.
   */
  @Override
  protected void deliverResponse(Boolean response) {

  }

  /**
   * qz试卷 解析xml 并更新试卷表
   * 
   * @param inStream
   * @param context
   * @param centerID
   */
  public static ArrayList<Paper> parseQzPaper(InputStream inStream,
      Context context, String centerID) {
    XmlPullParser parser = Xml.newPullParser();
    // papers stays null unless the START_DOCUMENT event is seen, and is reset to null after any
    // exception, so null tells the caller that the parse failed.
    ArrayList<Paper> papers = null;
    Paper paper = null;
    // One transaction covers the delete of this centre's papers and every insert. It is committed
    // only when the whole document parses, so after a parse error the old papers are kept.
    DatabaseUtil.getInstance().beginTransaction();
    try {
      parser.setInput(inStream, "UTF-8");
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
	switch (eventType) {
	case XmlPullParser.START_DOCUMENT:
	  papers = new ArrayList<Paper>();
	  // Deleting at document start means the centre's list is rebuilt entirely from this response,
	  // inside the same transaction as the inserts.
	  InsertService.deletePaper(centerID);
	  break;
	case XmlPullParser.START_TAG:
	  if (parser.getName().equalsIgnoreCase("Paper")) {
	    // Each Paper start tag begins a new entity; the child tags below fill whichever Paper was
	    // opened last.
	    paper = new Paper();
	  } else if (parser.getName().equalsIgnoreCase("paperID")) {
	    // Numeric fields are parsed inside their own try, so a non-numeric value such as "abc"
	    // leaves that field unset and parsing continues; a child tag met before any Paper tag
	    // fails here too and is likewise only logged.
	    try {
	      paper.setPaperID(Integer.parseInt(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("paperCatID")) {
	    try {
	      paper.setPaperCatID(parser.nextText());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("paperYear")) {
	    try {
	      paper.setPaperYear(Integer.parseInt(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("paperName")) {
	    // This setter has no local catch, so a paperName tag before any Paper tag raises an
	    // exception that ends the parse, returns null and skips the commit.
	    paper.setPaperName(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("totalScore")) {
	    try {
	      paper.setTotalScore(parser.nextText());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("createTime")) {
	    paper.setCreateTime(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("courseID")) {
	    try {
	      paper.setCourseID(Integer.parseInt(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("chapter")) {
	    paper.setChapter(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("suitNum")) {
	    try {
	      paper.setSuitNum(parser.nextText());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("status")) {
	    try {
	      paper.setStatus(parser.nextText());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("creator")) {
	    try {
	      paper.setCreator(parser.nextText());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("chapterID")) {
	    try {
	      paper.setChapterID(Integer.parseInt(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("paperViewID")) {
	    String paperViewID = parser.nextText();
	    paper.setPaperViewID(paperViewID);
	  } else if (parser.getName().equalsIgnoreCase("paperViewName")) {
	    paper.setPaperViewName(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("paperOpenStatus")) {
	    paper.setPaperOpenStatus(parser.nextText());
	  } else if (parser.getName().equalsIgnoreCase("sequence")) {
	    try {
	      paper.setSequence(Integer.valueOf(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  } else if (parser.getName().equalsIgnoreCase("quesNum")) {
	    try {
	      paper.setQuesNum(Integer.parseInt(parser.nextText()));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  break;
	case XmlPullParser.END_TAG:
	  if (parser.getName().equalsIgnoreCase("Paper")) {
	    // A Paper is added and written only when its closing tag arrives, after all of its fields
	    // have been set.
	    papers.add(paper);
	    InsertService.updatePaper(paper, centerID);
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
      papers = null;
    } finally {
      DatabaseUtil.getInstance().endTransaction();
    }
    return papers;
  }
}
