/*
 * Builds each row of a question-and-answer thread from a List of Question objects, filling a newly
 * inflated faq_question_item layout on every getView call. The shared QuestionAdapterUtil fills in
 * the text, images and voice for the question and its answer. The adapter itself decides what is
 * visible: a header on the first row, a badge for the current uid's own or essential questions,
 * and a continue-ask control on the last row. The essence flag given to the constructor overrides
 * the badge and continue-ask choices. Clicks on continue-ask go to the FaqMainAdapterInterface, so
 * it must be set before such a click.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.task.ExamView;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.ui.widget.FaqMainAdapterInterface;
import com.obdera.med.phone.faq.util.QuestionAdapterUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class QuestionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Question> questions;// ÎÊÌâÁÐ±í
	/**
	 * When true, getView hides the badge and the continue-ask control on every row, after all
	 * other visibility choices are made.
	 */
	private boolean isEssence;// ÊÇ·ñÎªÎÊ´ðµÄ¾«»ªÁÐ±í
	/**
	 * Shown as the header text on row 0 when that question's faq type is "1".
	 */
	private String boardName;
	/**
	 * Has no default, so setContinueaskInterface must run before the last row's continue-ask is
	 * clicked, or the click fails with a NullPointerException.
	 */
	private FaqMainAdapterInterface continueaskInterface;// ¼ÌÐø×·ÎÊ
	/**
	 * One instance per adapter, shared by every row's content rendering and voice click handler.
	 */
	private QuestionAdapterUtil adapterUtil;

	public QuestionAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}

	public void setContinueaskInterface(
			FaqMainAdapterInterface continueaskInterface) {
		this.continueaskInterface = continueaskInterface;
	}

	public QuestionAdapter(Context context, List<Question> qa, String boardName,
			boolean isEssence) {
		this.context = context;
		this.questions = qa;
		this.boardName = boardName;
		this.isEssence = isEssence;
		mInflater = LayoutInflater.from(context);
		adapterUtil = new QuestionAdapterUtil(context);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return questions.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// Uses the position itself as the id, so ids follow positions rather than particular
		// questions.
		return paramInt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Question question = questions.get(position);
		// Each call inflates a new row, so every visibility set below starts from the layout
		// defaults, and displayQues can rearrange the header without affecting other rows.
		View view = View.inflate(context, R.layout.faq_question_item, null);
		LinearLayout faqtypeLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_faqtype_ll);
		TextView faqtypeName = (TextView) view
				.findViewById(R.id.faq_mian_into_qName_or_cName);

		// ÎÊÌâÀàÐÍI
		ImageView essence = (ImageView) view
				.findViewById(R.id.faq_mian_into_essence);
		// ÎÊÌâÊ±¼ä
		TextView questionTimes = (TextView) view
				.findViewById(R.id.faq_mian_into_question_times);
		TextView tvQuestionContent = (TextView) view
				.findViewById(R.id.tv_faq_mian_into_question_title);// ÎÊÌâ¼òÒªÐÅÏ¢
		LinearLayout ll_question = (LinearLayout) view
				.findViewById(R.id.ll_question);
		LinearLayout questionImageLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_question_image_LL);

		ImageView questionImage = (ImageView) view
				.findViewById(R.id.faq_mian_into_question_image);// ÎÊÌâÍ¼Æ¬
		LinearLayout questionVoice = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_question_voice_palyer_LL);
		final ImageView questionVoiceState = (ImageView) view
				.findViewById(R.id.faq_mian_into_question_palyer_state);// ÎÊÌâÖÐÓïÒô°´Å¥
		LinearLayout answerLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_answer_ll);
		TextView answerTimes = (TextView) view
				.findViewById(R.id.faq_mian_into_answer_times);// »Ø´ðÊ±¼ä
		TextView answerContent = (TextView) view
				.findViewById(R.id.faq_mian_into_answer_title);// »Ø´ð¼òÒªÐÅÏ¢
		LinearLayout answerImageLL = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_answer_image_LL);
		ImageView answerImage = (ImageView) view
				.findViewById(R.id.faq_mian_into_answer_image);// »Ø´ðÖÐµÄÍ¼Æ¬

		LinearLayout continueask = (LinearLayout) view
				.findViewById(R.id.faq_mian_into_continue_ask);
		// »á»°¿ªÍ·µÄÎÊÌâÏÔÊ¾
		if (position == 0) {
			// Only the first row carries the thread header. Type "0" renders the question-number
			// name, type "1" shows the board name, and any other or empty type leaves the layout's
			// default text.
			faqtypeLL.setVisibility(View.VISIBLE);
			String type = question.getFaqType();
			if (StringUtil.isNotNull(type)) {
				if ("0".equals(type)) {
					displayQues(faqtypeName, faqtypeLL,
							question.getqNoName());
				} else if ("1".equals(type)) {
					faqtypeName.setText(boardName);
				}
			}
		}

		// ÎÊÌâµÄÊ±¼ä
		questionTimes.setText(question.getTime());
		// ÎÊÌâµÄÄÚÈÝ

		String qContent = question.getContent();
		// Hands the question's text, image and voice widgets to the shared util, along with the
		// ll_question container that only this layout has.
		adapterUtil.showQuestionView(tvQuestionContent,ll_question, questionImageLL, questionImage,
				questionVoice, question, null, qContent);
		// ÖÐ¼äµÄÎÊÌâÀàÐÍ
		if (PageExtra.getUid().equals(question.getUid())) {
			// Own questions win over the essential mark: when the uid from PageExtra matches, the
			// dayi_wo icon shows even if getEssential is "1". Otherwise dayi_jing shows only for
			// "1".
			essence.setVisibility(View.VISIBLE);
			essence.setImageResource(R.drawable.dayi_wo);
		} else {
			essence.setVisibility(View.GONE);
			if ("1".equals(question.getEssential())) {
				essence.setVisibility(View.VISIBLE);
				essence.setImageResource(R.drawable.dayi_jing);
			} else {
				essence.setVisibility(View.GONE);
			}

		}
		// ÊÇ²»ÊÇÈËÃÇ¶ÔÎÊÌâµÄ»Ø´ð
		if (question.getHasAnswer() == 1) {
			// Only hasAnswer == 1 shows the answer block. If getAnswer returns null, the block
			// stays visible but keeps the layout's default text and image.
			answerLL.setVisibility(View.VISIBLE);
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
		// ÎÊÌâ£ºµã»÷ÓïÒôÕ¹¿ª
		questionVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The question goes in the third argument, the slot QuestionListAdapter leaves
				// null while it passes its QuestionParent in the second.
				adapterUtil.playAmr(questionVoiceState, null, question);
			}
		});
		// ¼ÌÐø×·ÎÊµÄÐèÒªÈÏÖ¤ÐÅÏ¢
		if (position == questions.size() - 1) {
			// Only the last row gets continue-ask. With three questions it shows on position 2;
			// with one question, row 0 shows both the header and this control.
			continueask.setVisibility(View.VISIBLE);
			continueask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes -1 as the second argument and the captured row position as the third,
					// so the listener can tell which row was clicked.
					continueaskInterface.adapterOperate(v, -1, position);
				}
			});
		} else {
			continueask.setVisibility(View.GONE);
		}

		// È¥³ýssÈÏÖ¤ÐÅÏ¢µÄÊÂ
		if (this.isEssence) {
			// Applied last, so an essence list hides both the badge and continue-ask whatever the
			// checks above chose.
			essence.setVisibility(View.GONE);
			continueask.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * »á»°×îÇ°ÃæÀ¸Ä¿µÄÁÐ±íÏÔÊ¾
	 */
	private void displayQues(TextView faqtypeName, LinearLayout faqtypeLL,
			String quesContent) {

		// ÆÕÍ¨ÎÄ×Ö
		if ((!quesContent.contains("<img") && !quesContent.contains("<IMG"))
				&& (!quesContent.contains("<table") && !quesContent
						.contains("<TABLE"))) {
			// Content with none of the substrings <img, <IMG, <table or <TABLE is rendered as HTML
			// into the existing TextView. quesContent must not be null, since contains is called
			// on it.
			faqtypeName.setText(Html.fromHtml(quesContent));
		} else {
			// Content with image or table markup replaces the TextView with an ExamView inserted
			// at child index 2, which needs faqtypeLL to still hold at least two children after
			// the removal.
			faqtypeLL.removeView(faqtypeName);
			ExamView examView = new ExamView(context);
			examView.loadParent(quesContent);
			faqtypeLL.addView(examView, 2);
		}
	}

}
