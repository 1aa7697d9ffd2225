/*
 * Fills one faq_main_grid_item row for each QuestionParent in a flat list, where every row stands
 * alone with no thread header or continue-ask control. A row shows a type label and name, the
 * question's time and content, and the answer block when one exists. A QuestionAdapterUtil created
 * with the adapter handles content rendering and voice playback. Each getView call inflates a new
 * row and reads the item at its position from the list given to the constructor.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.util.QuestionAdapterUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class QuestionListAdapter extends BaseAdapter {

	/**
	 * Stored by reference, so changes to the caller's list appear at the next getCount or getView.
	 */
	private List<QuestionParent> lists;
	private Context context;
	
	private QuestionAdapterUtil adapterUtil;

	public QuestionAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}
	
	public QuestionListAdapter(Context context, List<QuestionParent> lists) {
		this.lists = lists;
		this.context = context;
		this.adapterUtil = new QuestionAdapterUtil(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return lists.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// Uses the position itself as the id, so ids follow positions rather than particular
		// questions.
		return paramInt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row per call means all visibility below starts from the layout defaults.
		View view = View.inflate(context, R.layout.faq_main_grid_item, null);
		TextView faqtype = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_faqtype);// ÎÊÌâÀàÐÍ
		TextView faqtypeName = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_qName_or_cName);// ÎÊÌâÎÄ×Ö£¬ÏÔÊ¾ÌâºÅ»ò¿Î³ÌÃû³Æ

		TextView essence = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_essence);// ÎÊÌâÀàÐÍ
		TextView questionTimes = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_question_times);// ÎÊÌâÊ±¼ä
		TextView questionContent = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_question_title);// ÎÊÌâ¼òÒªÐÅÏ¢
		LinearLayout questionImageLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_parentnew_question_image_LL);
		ImageView questionImage = (ImageView) view
				.findViewById(R.id.faq_mian_parentnew_question_image);// ÎÊÌâÍ¼Æ¬
		LinearLayout questionVoice = (LinearLayout) view
				.findViewById(R.id.faq_mian_parentnew_question_voice_palyer_LL);
		final ImageView questionVoiceState = (ImageView) view
				.findViewById(R.id.faq_mian_parentnew_question_palyer_state);// ÎÊÌâÖÐÓïÒô°´Å¥
		LinearLayout answerLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_parentnew_answer_ll);
		TextView answerTimes = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_answer_times);// »Ø´ðÊ±¼ä
		TextView answerContent = (TextView) view
				.findViewById(R.id.faq_mian_parentnew_answer_title);// »Ø´ð¼òÒªÐÅÏ¢
		LinearLayout answerImageLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_parentnew_answer_image_LL);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.faq_mian_parentnew_faqtype_ll);

		ImageView answerImage = (ImageView) view
				.findViewById(R.id.faq_mian_parentnew_answer_image);// »Ø´ðÖÐµÄÍ¼Æ¬
		
		final QuestionParent question = lists.get(position);
		// ÄÇÖÖÃû×Ö
		String type = question.getFaqType();
		// Type "0" sets a fixed label and the HTML-rendered question-number name, and type "1"
		// sets another fixed label and the board name. Any other or empty type leaves both fields
		// at their layout defaults.
		if (StringUtil.isNotNull(type)) {
			if ("0".equals(type)) {
				faqtype.setText("针对题目的提问");
				faqtypeName.setText(Html.fromHtml(question.getqNoName()));
			} else if ("1".equals(type)) {
				faqtype.setText("针对课程的提问");
				faqtypeName.setText(question.getBoardName());
			}
		}

		// ÎÊÌâµÄÊ±¼ä
		questionTimes.setText(question.getTime());

		// ÎÊÌâµÄÄÚÈÝ
		String qContent = question.getContent();
		// Unlike QuestionAdapter, which uses showQuestionView, question content here goes through
		// the same showView call as the answer, with the QuestionParent as the fifth argument.
		adapterUtil.showView(questionContent, questionImageLL, questionImage,
				questionVoice, question, null, qContent);

		// ÖÐ¼äµÄÎÊÌâÀàÐÍ
		if (question.getHasAnswer() == 1) {
			// The essence marker is set only inside this answered branch, so an unanswered row
			// keeps the marker at its layout default visibility.
			answerLL.setVisibility(View.VISIBLE);

			// ¾«»ªÎÊ´ðÏÔÊ¾
			if ("1".equals(question.getEssential())) {
				essence.setVisibility(View.VISIBLE);
			} else {
				essence.setVisibility(View.GONE);
			}

			Answer answer = question.getAnswer();
			if (answer != null) {
				answerTimes.setText(answer.getAnswerTime());
				String aContent = answer.getAnswerContent();
				// Both voice arguments are null because this layout has no voice controls for the
				// answer.
				adapterUtil.showView(answerContent, answerImageLL, answerImage,
						null, null, answer, aContent);
			}
		} else {
			answerLL.setVisibility(View.GONE);
		}
		questionVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the QuestionParent in the second argument and null in the third, the
				// reverse of QuestionAdapter's call.
				adapterUtil.playAmr(questionVoiceState, question, null);
			}
		});
		return view;
	}
}
