/*
 * Drives a two-level list in which each group is a QuestionParent topic and each child is one
 * Question with its answer. Row content is drawn through a shared QuestionAdapterUtil. Taps on
 * retry, delete, the group header and the continue-ask footer go out through four
 * FaqMainAdapterInterface callbacks, which callers set after construction. The isContinue flag
 * puts the screen in a reduced mode: topic names and arrows are hidden, header taps are disabled
 * and the continue-ask footer is dropped. Group and child views are inflated fresh on every call.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.ui.widget.FaqMainAdapterInterface;
import com.obdera.med.phone.faq.util.QuestionAdapterUtil;

import java.util.List;

/**
 * 我的问答首页主界面适配器
 */
public class FaqMainListAdapter extends BaseExpandableListAdapter {
	private List<QuestionParent> questions;
	private Context context;
	/**
	 * Each callback is optional; every tap handler checks for null, so an unset callback makes its
	 * button do nothing.
	 */
	private FaqMainAdapterInterface continueaskInterface;;
	private FaqMainAdapterInterface deleteInterface;;
	private FaqMainAdapterInterface showMoreInterface;
	private FaqMainAdapterInterface tryInterface;
	private LayoutInflater inflater;
	private QuestionAdapterUtil adapterUtil;;
	/**
	 * Fixed in the constructor; both view methods read it to choose full or reduced mode.
	 */
	private boolean isContinue = false;

	/**
	 * Returns the instance the rows render with.
	 */
	public QuestionAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}

	public void setContinueaskInterface(FaqMainAdapterInterface continueaskInterface) {
		this.continueaskInterface = continueaskInterface;
	}

	public void setShowMoreInterface(FaqMainAdapterInterface showMoreInterface) {
		this.showMoreInterface = showMoreInterface;
	}

	public void setTryInterface(FaqMainAdapterInterface tryInterface) {
		this.tryInterface = tryInterface;
	}

	public void setDeleteInterface(FaqMainAdapterInterface deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	public FaqMainListAdapter(Context context, List<QuestionParent> questions, boolean isContinue) {
		this.context = context;
		this.questions = questions;
		inflater = LayoutInflater.from(context);
		adapterUtil = new QuestionAdapterUtil(context);
		this.isContinue = isContinue;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  questions.get(groupPosition);
   }

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group with a null question list reports zero children, and getChild returns a bare
		// Object instead of throwing.
		List<Question> chindlist = questions.get(groupPosition).getQuestions();
		return chindlist != null ? chindlist.get(childPosition) : new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are only positions, which is why hasStableIds below returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Question> chindlist = questions.get(groupPosition).getQuestions();
		return chindlist != null ? chindlist.size() : 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The header view is built fresh on each call, so the listeners and visibility set here
		// cannot leak to another group.
		View view = View.inflate(context, R.layout.faq_main_parent_item, null);
		View stanceLL = view.findViewById(R.id.faq_mian_parent_stance); // 占位的view，点击无效果
		RelativeLayout faqtypeLL = (RelativeLayout) view.findViewById(R.id.faq_mian_parent_faqtype_ll); // 父ll：点击时回调showMoreInterface
		TextView faqtype = (TextView) view.findViewById(R.id.faq_mian_parent_faqtype); // 父项标题
		TextView faqtypeName = (TextView) view.findViewById(R.id.faq_mian_parent_qName_or_cName); // 父项内容，有提问名称或者小节名称
		ImageView faq_mian_parent_arrow =(ImageView) view.findViewById(R.id.faq_mian_parent_arrow);
		// The empty listener makes the placeholder clickable, so taps on it are consumed and
		// trigger nothing.
		stanceLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		faqtypeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A header tap sends the group position with child position 0.
				if (showMoreInterface != null)
					showMoreInterface.adapterOperate(v, groupPosition, 0);
			}
		});
		if (questions != null && questions.size() > 0) {
			QuestionParent question = questions.get(groupPosition);
			String type = question.getFaqType();
			// Type "0" shows the question title as HTML and type "1" shows the board name; a null
			// or any other type leaves both texts as the layout defines them.
			if (StringUtil.isNotNull(type)) {
				if ("0".equals(type)) {
					faqtype.setText("针对题目的提问");
					faqtypeName.setText(Html.fromHtml(question.getqNoName()));// 以html显示
				} else if ("1".equals(type)) {
					faqtype.setText("针对课程的提问");
					faqtypeName.setText(question.getBoardName());
				}
			}

		}
		// Reduced mode is applied after the text is set, so the name is filled but hidden;
		// setEnabled(false) also stops the showMore listener from firing.
		if (isContinue) {
			faqtypeName.setVisibility(View.GONE);
			faq_mian_parent_arrow.setVisibility(View.GONE);
			faqtypeLL.setEnabled(false);
		} else {
			faqtypeName.setVisibility(View.VISIBLE);
			faq_mian_parent_arrow.setVisibility(View.VISIBLE);
			faqtypeLL.setEnabled(true);
		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows are also inflated fresh, so the visibility and listeners set below start from
		// the layout defaults every time.
		View view = View.inflate(context, R.layout.faq_main_child_item, null);
		TextView essence = (TextView) view.findViewById(R.id.faq_mian_child_essence);// 精华提问
		TextView questionTimes = (TextView) view.findViewById(R.id.faq_mian_child_question_times);// 问题的时间
		TextView tvQuestionContent = (TextView) view.findViewById(R.id.tv_faq_mian_child_question_title);				 	//问题内容
		LinearLayout ll_question =(LinearLayout) view.findViewById(R.id.ll_question);				 					//问题内容下面的布局
		// 图片和语音部分
		final LinearLayout questionImageLL = (LinearLayout) view.findViewById(R.id.faq_mian_child_question_image_LL);// 问题图片布局
		final ImageView questionImage = (ImageView) view.findViewById(R.id.faq_mian_child_question_image);// 学生的问题图片
		LinearLayout questionVoice = (LinearLayout) view.findViewById(R.id.faq_mian_child_question_voice_palyer_LL);// 问题的语音
		final ImageView questionVoiceState = (ImageView) view.findViewById(R.id.faq_mian_child_question_palyer_state);// 问题的语音
		// 操作部分
		LinearLayout trySendLL = (LinearLayout) view.findViewById(R.id.faq_mian_child_try_send_ll);// 操作部分1
		TextView trySend = (TextView) view.findViewById(R.id.faq_mian_child_try_send); //再试试
		TextView delete = (TextView) view.findViewById(R.id.faq_mian_child_delete); // 删除
		 LinearLayout answerLL = (LinearLayout) view.findViewById(R.id.faq_mian_child_answer_ll); // 图片和老师的答案
		 TextView answerTimes =(TextView)view.findViewById(R.id.faq_mian_child_answer_times);
		 TextView tvAnswerContent =(TextView)view.findViewById(R.id.tv_faq_mian_child_answer_title);//回答的内容
		 LinearLayout ll_answer =(LinearLayout) view.findViewById(R.id.ll_answer); 
      // 回答图片
		LinearLayout answerImageLL = (LinearLayout) view.findViewById(R.id.faq_mian_child_answer_image_LL); 
		ImageView answerImage = (ImageView) view.findViewById(R.id.faq_mian_child_answer_image); // 老师的回答图片
		// 底部操作继续提问
		LinearLayout continueask = (LinearLayout) view.findViewById(R.id.faq_mian_child_continue_ask);
		// 填写信息
		if (questions != null && questions.size() > 0) {
	       // Reads the child straight from the group's list, so the caller must pass positions
	       // that exist in it.
	       final Question question = questions.get(groupPosition).getQuestions().get(childPosition);
			questionTimes.setText(question.getTime());
			String qContent=question.getContent();
			adapterUtil.showQuestionView(tvQuestionContent, ll_question, questionImageLL, questionImage, questionVoice, question, null, qContent);
			// 显示回答
			if (question.getHasAnswer() == 1) {
				answerLL.setVisibility(View.VISIBLE);
				// The essence badge is updated only for answered questions; an unanswered one
				// keeps the badge's layout visibility.
				if ("1".equals(question.getEssential())) {
					essence.setVisibility(View.VISIBLE);
				} else {
					essence.setVisibility(View.GONE);
				}
				Answer answer = question.getAnswer();
				// A hasAnswer of 1 with a null answer shows the block without filling in its time
				// or content.
				if (answer != null) {
					answerTimes.setText(answer.getAnswerTime());
					String aContent=answer.getAnswerContent();
					adapterUtil.showAnswerView(tvAnswerContent, ll_answer, answerImageLL, answerImage, null, null, answer, aContent);
                 }
			} else {
				answerLL.setVisibility(View.GONE);
			}
			// 底部操作：重新发送或删除
			if ("2".equals(question.getIsSubmit())) {
				// An isSubmit of "2" shows retry and delete, and their listeners send both the
				// group and child positions so the callback can find the exact question.
				trySendLL.setVisibility(View.VISIBLE);
				trySend.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				trySend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tryInterface != null)
							tryInterface.adapterOperate(v, groupPosition, childPosition);
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteInterface != null)
							deleteInterface.adapterOperate(v, groupPosition, childPosition);
					}
				});
			} else {
				trySendLL.setVisibility(View.GONE);
				trySend.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
			}
			// 语音点击
			questionVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures the question and this row's state icon and hands both to the
					// helper.
					adapterUtil.playAmr(questionVoiceState, null, question);
				}
			});
			//底部布局
			if (isLastChild && !isContinue) { // 继续提问，只在每组最后一项显示
				// For example, a group with three children and isContinue false shows the footer
				// only on child index 2; with isContinue true, no child shows it.
				continueask.setVisibility(View.VISIBLE);
				continueask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The footer, like the header, reports child position 0.
						if (continueaskInterface != null)
							continueaskInterface.adapterOperate(v, groupPosition, 0);
					}
				});
			} else {
				continueask.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*** 用ExpandableListView的expandGroup(int groupPosition)方法就可以展开一级节点了 */
	public void ExpandGroup(ExpandableListView listView, List<QuestionParent> questions) {
		// Expands groups 0 through size−1 of the list passed in, not of the adapter's own list, so
		// the two should match; a null or empty list expands nothing.
		if (questions != null && questions.size() > 0) {
			int groupCount = questions.size();
			for (int i = 0; i < groupCount; i++) {
				listView.expandGroup(i);
			}
		}
	}
}
