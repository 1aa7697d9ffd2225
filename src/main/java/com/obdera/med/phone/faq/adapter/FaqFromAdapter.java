/*
 * Lists questions, with any teacher answer beneath each, and inflates a new row on every call
 * instead of reusing convertView. The shared QuestionAdapterUtil renders the question's text,
 * image and voice and the answer, and plays the voice clip when it is tapped. getAdapterUtil hands
 * that same instance to callers. A badge marks essential questions or, failing that, questions
 * asked by the current user.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.util.QuestionAdapterUtil;

import java.util.List;

public class FaqFromAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Question> qs;
	/**
	 * Created once in the constructor and reused by every row, so all rows share one helper.
	 */
	private QuestionAdapterUtil adapterUtil;

	public FaqFromAdapter(Context context, List<Question> qs) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.qs = qs;
		adapterUtil=new QuestionAdapterUtil(context);
	}

	

	public QuestionAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}



	@Override
	public int getCount() {
		return qs.size();
	}

	@Override
	public Object getItem(int position) {
		return qs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Question q = qs.get(position);
	// Because each row is a new view, no holder is needed and no old listener or visibility
	// carries over from another row.
	View view = View.inflate(context, R.layout.faq_from_item, null);
		TextView tvQuestionTitle =(TextView) view.findViewById(R.id.tv_faq_from_question_title);// 问题内容
		LinearLayout ll_question =(LinearLayout) view.findViewById(R.id.ll_question);// 问题内容
		
		TextView answerTitle = (TextView) view.findViewById(R.id.faq_from_answer_title); // 老师回答内容;
		TextView questionTime = (TextView) view.findViewById(R.id.faq_from_question_times); // 问题时间
		TextView answerTime = (TextView) view.findViewById(R.id.faq_from_answer_times); // 老师回答时间
		TextView essence = (TextView) view.findViewById(R.id.faq_from_essence); // 精华提问
		LinearLayout topic_answer_ll = (LinearLayout) view.findViewById(R.id.faq_from_answer_ll); // 回答平台;
		// 语音
		LinearLayout questionVoicePalyer = (LinearLayout) view.findViewById(R.id.topic_question_voice_palyer);
		// Final so the voice click handler can pass this icon on to playAmr.
		final ImageView questionPalyerState = (ImageView) view.findViewById(R.id.topic_question_palyer_state);
		// 图片显示部分
		LinearLayout topic_question_image_LL = (LinearLayout) view.findViewById(R.id.topic_question_image_LL);
		LinearLayout toipc_teacher_image_LL = (LinearLayout) view.findViewById(R.id.toipc_teacher_image_LL);
		ImageView questionImage = (ImageView) view.findViewById(R.id.topic_question_image);
		ImageView answerImage = (ImageView) view.findViewById(R.id.toipc_teacher_image);
		 
		
		questionTime.setText(q.getTime());
		String content=q.getContent();
		// The helper fills the title, the layout under it, the image area and the voice row from q
		// and its content.
		adapterUtil.showQuestionView(tvQuestionTitle, ll_question, topic_question_image_LL, questionImage,
				questionVoicePalyer, q, null, content);
		// 是否是精华提问，是否是自己的提问
		if ("1".equals(q.getEssential())) {
			// Essential wins: an essential question shows "精" even when the user asked it.
			essence.setText("精");
			essence.setBackgroundResource(R.drawable.question_relevant_icon_essence);
			essence.setVisibility(View.VISIBLE);
		} else {
			// A question counts as the user's own when its uid equals PageExtra.getUid(); the
			// badge then has no text and shows only the dayi_wo background.
			if (q.getUid().equals(PageExtra.getUid()))  {
			
				essence.setText("");
				essence.setBackgroundResource(R.drawable.dayi_wo);
				essence.setVisibility(View.VISIBLE);
			}else{
				essence.setVisibility(View.GONE);
			}

		}
		//回答的显示
		if (q.getHasAnswer() == 1) { // 是否有老师回答.
			// Only a hasAnswer of 1 shows the answer block; any other value hides it and the
			// answer is never read.
			topic_answer_ll.setVisibility(View.VISIBLE);
			Answer answer = q.getAnswer();
			answerTime.setText(answer.getAnswerTime());
			String answerContent =answer.getAnswerContent();
			adapterUtil.showView(answerTitle, toipc_teacher_image_LL, answerImage, null, null, answer,
					answerContent);
		} else {
			topic_answer_ll.setVisibility(View.GONE);
		}

		// 语音点击事件
		questionVoicePalyer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures q and this row's state icon, so a tap plays that
				// question's clip.
				adapterUtil.playAmr(questionPalyerState, null, q);
			}
		});
		
		return view;
 
	}

 }
