/*
 * Builds one page per question id for a paged exam view, rendering each question's stem, options,
 * answer and analysis from HTML, and records what the user does on that page in maps held by the
 * ExamActivity. getView inflates or reuses a page, caches its widgets in an Item holder, then
 * calls showQuestion and showAnswer to fill it. Both render HTML in a TextView through a shared
 * image getter, or in an ExamView when the HTML holds tables, images or spans. Option taps reach
 * onItemClick, which maps the row to an option index and calls selectOption. selectOption updates
 * context.optionSelectAnswerMap and may post a delayed message to the activity's handler.
 */
package com.obdera.med.phone.exam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.task.ExamView;
import com.obdera.med.phone.exam.ui.ExamActivity;
import com.obdera.med.phone.exam.ui.QuestionListController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewFlowAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Order of this list fixes page order; getCount and getItem read it directly.
	 */
	private ArrayList<String> questionids; // 题目列表
	private ExamActivity context;
	/**
	 * Keyed by question id; each entry supplies the displayed question number, child number and
	 * part name or index for that page.
	 */
	private HashMap<String, QuestionArray> questionArrays; // 题目列表
	/**
	 * Folder on external storage, named by the "imagepath" config property, where remote images
	 * are cached.
	 */
	private String imagepath; // 图片路径
	private Html.ImageGetter imgGetter;
	/**
	 * Shared by every page: any page's checkbox writes it, and getView copies it back onto each
	 * checkbox it binds.
	 */
	public boolean isAutoNext = true;
	ExamView.OnExamViewTouchEvent onExamViewTouchEvent;

	public ViewFlowAdapter(ArrayList<String> ids, ExamActivity context, HashMap<String, QuestionArray> questions,
			ExamView.OnExamViewTouchEvent listener) {
		questionids = ids;
		this.context = context;
		questionArrays = questions;
		onExamViewTouchEvent = listener;
		imagepath = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ BaseConfig.getInstance().getConfig().getProperty("imagepath");
		// Remote sources containing "http" are cached as the MD5 of the URL plus ".gif" under
		// imagepath. A cached file is reused. Otherwise the image is downloaded to that file when
		// the SD card is available, or streamed straight from the URL without caching when it is
		// not. Any other source is read as a local path.
		imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if (source.contains("http")) {
					String path = imagepath + "/" + MD5.getMD5(source) + ".gif";
					if (new File(path).isFile()) {
						drawable = Drawable.createFromPath(path);
					} else {
						if (SDCardUtil.detectAvailable()) {
							if (ImageUtil.download(source, path)) {
								drawable = Drawable.createFromPath(path);
							}
						} else {
							URL url;
							InputStream in = null;
							try {
								url = new URL(source);
								in = url.openStream();
								drawable = Drawable.createFromStream(in, "");
							} catch (Exception e) {
								e.printStackTrace();
								// A failed stream returns null, so the HTML is shown without this
								// image.
								return null;
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} else {
					drawable = Drawable.createFromPath(source);
				}
				// Enlarges every decoded image by half, so a 40x20 image gets bounds of 60x30;
				// integer maths drops any fraction.
				if (drawable != null) {
					int width = drawable.getIntrinsicWidth();
					width = width * 3 / 2;
					int height = drawable.getIntrinsicHeight();
					height = height * 3 / 2;
					drawable.setBounds(0, 0, width, height);
				}
				return drawable;
			}
		};
	}

	@Override
	public int getCount() {
		return questionids.size();
	}

	@Override
	public Object getItem(int position) {
		return questionids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Header, footer and scroll listener are attached only when the page is first inflated. A
		// recycled page already has them, and adding the header again would shift option rows
		// further.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.exam_viewflow_item, null);
			ListView listview = (ListView) view.findViewById(R.id.question_opions_list);
			View header = LayoutInflater.from(context).inflate(R.layout.exam_header_layout, null);
			View footer = LayoutInflater.from(context).inflate(R.layout.exam_footer_layout, null);
			listview.addHeaderView(header);
			listview.addFooterView(footer);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// When the user starts dragging the list, the list takes focus and the soft
					// keyboard is hidden, so an open answer field does not keep the keyboard up
					// while scrolling.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						view.setFocusable(true);
						view.setFocusableInTouchMode(true);
						view.requestFocus();
						try {
							if (context.getCurrentFocus() != null)
								((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		}
		// The Item holder is stored as the page's tag, so findViewById and listener wiring run
		// once per inflated page rather than on every bind.
		Item item = (Item) view.getTag();
		if (item == null) {
			item = new Item();
			item.optionListView = (ListView) view.findViewById(R.id.question_opions_list);
			item.viewPartName = (TextView) view.findViewById(R.id.paperPartNameTextView);
			item.viewQuestionTitle = (TextView) view.findViewById(R.id.questionTopicTextView);
			item.viewParentQuestionTitle = (TextView) view.findViewById(R.id.parentQuestionTopicTextView);
			item.viewInputAnswerEditText = (EditText) view.findViewById(R.id.inputAnswerEditText);
			item.viewUserAnswer = (TextView) view.findViewById(R.id.userAnswerTextView);
			item.viewRightAnswer = (TextView) view.findViewById(R.id.questionanswerTextView);
			item.viewResolve = (TextView) view.findViewById(R.id.questionResolveTextView);
			item.viewAnswerLayout = view.findViewById(R.id.answerLayout);
			item.viewResolveLayout = view.findViewById(R.id.resolveLayout);
			item.autoNextCheckBox = (CheckBox) view.findViewById(R.id.autoNextCheckBox);
			item.autoNextLinearLayout = view.findViewById(R.id.autoNextLinearLayout);
			item.layoutParentQuestionTitle = (LinearLayout) view.findViewById(R.id.parentQuestionTopicLayout);
			item.layoutQuestionTitle = (LinearLayout) view.findViewById(R.id.questionTopicLayout);
			item.layoutQuestionanswer = (LinearLayout) view.findViewById(R.id.questionanswerLayout);
			item.layoutQuestionResolve = (LinearLayout) view.findViewById(R.id.questionResolveLayout);
			item.showParentTitle = (Button) view.findViewById(R.id.showParentTitle);
			item.showParentTitle.setVisibility(View.GONE);
			// One click handler serves all pages; the buttons carry their Item as a tag so onClick
			// knows which page's widgets to toggle.
			item.showParentTitle.setOnClickListener(this);
			item.optionListView.setOnItemClickListener(this);
			item.autoNextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isAutoNext = isChecked;
				}
			});
			item.btnFraction = (Button) view.findViewById(R.id.btnFraction);
			item.btnHelp = (Button) view.findViewById(R.id.btnHelp);
			item.btnFraction.setOnClickListener(this);
			item.btnHelp.setOnClickListener(this);
			item.layoutScore = (LinearLayout) view.findViewById(R.id.scoreLayout);
			item.layoutScore.setVisibility(View.GONE);
			item.viewInputAnswerEditText.setVisibility(View.GONE);
			item.layoutHelp = (LinearLayout) view.findViewById(R.id.helpLayout);
			item.scoreSeekBar = (SeekBar) view.findViewById(R.id.scoreSeekBar);
			item.userLayout = view.findViewById(R.id.userLayout);
			item.viewUserScore = (TextView) view.findViewById(R.id.userScoreTextView);
			item.viewUserShortAnswer = (TextView) view.findViewById(R.id.userShortAnswerTextView);
			item.viewQuestionScore = (TextView) view.findViewById(R.id.questionScoreTextView);
			item.scoreSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Converts progress to points in half-point steps: integer division by 5 runs
					// first, so progress 17 gives 17/5 = 3, then 3 * 0.5 = 1.5 points. The seek
					// bar's tag holds the question id used as the map key.
					context.scoreMap.put((String) seekBar.getTag(), seekBar.getProgress() / 5 * 0.5f);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
			// Item is set as the tag on these two buttons only; btnHelp needs no page state.
			item.btnFraction.setTag(item);
			item.showParentTitle.setTag(item);
			view.setTag(item);
		}
		String questionid = questionids.get(position);
		Question question = ExamService.getExamQuestion(questionid);
		// onItemClick reads the question back from this tag, and the score listener reads the id
		// from the seek bar's tag, so both must be reset on every bind of a recycled page.
		item.optionListView.setTag(question);
		item.scoreSeekBar.setTag(questionid);
		showQuestion(item, questionid, question);
		// While an exam is running, answers stay hidden on every page except the one at
		// answerShownIndex; outside an exam they are always shown.
		if (context.isExaming && context.answerShownIndex != position) {
			showAnswer(item, question, false);
		} else {
			showAnswer(item, question, true);
		}
		if (isAutoNext) {
			item.autoNextCheckBox.setChecked(true);
		} else {
			item.autoNextCheckBox.setChecked(false);
		}
		return view;
	}

	/**
	 * Fills the question part of a page. Type 5 questions skip stem, title, options and part name,
	 * and get only the score and auto-next handling. Type 4 gets a free-text answer with an empty
	 * option list. Other types get selectable options whose statuses are set from the activity's
	 * maps before the option adapter is built.
	 */
	public void showQuestion(Item item, String currentquestionid, Question currentQuestion) {
		if (context.isExaming) {
			item.viewQuestionScore.setText(currentQuestion.getScore() + "分");
			// The seek bar counts tenths of a point: a 2-point question gets max 20. A stored 1.5
			// becomes progress 15 on the next line.
			item.scoreSeekBar.setMax((int) (currentQuestion.getScore() * 10));
			Object scoreobj = context.scoreMap.get(currentQuestion.getId());
			float progress = 0.0f;
			if (scoreobj == null) {
				progress = 0.0f;
			} else if (scoreobj instanceof Integer) {
				progress = (Integer) scoreobj;
			} else if (scoreobj instanceof Float) {
				progress = (Float) scoreobj;
			}
			item.scoreSeekBar.setProgress((int) (progress * 10));
		}
		item.viewUserAnswer.setVisibility(View.GONE);
		QuestionArray qa = questionArrays.get(currentquestionid);
		if (currentQuestion.getQuesTypeID() != 5) {
			String parentId = currentQuestion.getParentID();//获取当前题的父题ID
			String parentContent = ExamService.getExamQuestion(parentId).getContent();//获取父题的内容
			if (parentId != null && parentContent != null) {
				boolean matchParent = false;//定义匹配父题的标识为false
				// Plain stems go into the shared TextView through Html.fromHtml. Stems with
				// tables, images or spans are loaded into a new ExamView instead. The check is
				// case-sensitive, so only all-lower or all-upper tags are caught.
				if (!parentContent.contains("<table") && !parentContent.contains("<img") && !parentContent.contains("<TABLE")
						&& !parentContent.contains("<IMG") && !parentContent.contains("<span")
						&& !parentContent.contains("<SPAN")) {//判断父题不包含表格，图片，span
					matchParent = true;
				}
				if (matchParent) {//如上，若匹配（即父题中不包含表格，图片，span）将内容展示在界面上
					item.viewParentQuestionTitle.setText(Html.fromHtml(qa.getQuestionIndex() + "." + parentContent, imgGetter,
							null));
					item.layoutParentQuestionTitle.removeAllViews();
					item.layoutParentQuestionTitle.addView(item.viewParentQuestionTitle);
				} else {
					ExamView examview = new ExamView(context);
					examview.setOnExamViewTouchEvent(onExamViewTouchEvent);
					examview.loadParent(qa.getQuestionIndex() + "." + parentContent);
					item.layoutParentQuestionTitle.removeAllViews();
					item.layoutParentQuestionTitle.addView(examview);
				}
				item.layoutParentQuestionTitle.setVisibility(View.VISIBLE);
				// The stem starts expanded only on the first child question of a group; later
				// children start collapsed, and the button label matches the state.
				if (qa.getChildIndex() == 1) {
					item.layoutParentQuestionTitle.setVisibility(View.VISIBLE);
					item.showParentTitle.setText("隐藏题干");
				} else {
					item.layoutParentQuestionTitle.setVisibility(View.GONE);
					item.showParentTitle.setText("显示题干");
				}
				item.showParentTitle.setVisibility(View.VISIBLE);
			} else {
				item.layoutParentQuestionTitle.setVisibility(View.GONE);
				item.showParentTitle.setVisibility(View.GONE);
			}
			if (currentQuestion.getQuesTypeID() == 4) {
				if (context.isExaming) {
					// Removes the watcher from this page's previous bind before setText, so
					// restoring the saved answer does not fire the old watcher, and watchers do
					// not pile up on a recycled EditText.
					if (item.inputAnswerWatcher != null) {
						item.viewInputAnswerEditText.removeTextChangedListener(item.inputAnswerWatcher);
					}
					if (context.shortAnswerMap.get(currentquestionid) != null) {
						item.viewInputAnswerEditText.setText(context.shortAnswerMap.get(currentquestionid));
					} else {
						item.viewInputAnswerEditText.setText("");
					}
					item.inputAnswerWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// A change that neither removes nor inserts anything is not passed on.
							if (before != 0 || count != 0) {
								context.saveShortAnswer(s.toString());
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					};
					item.viewInputAnswerEditText.addTextChangedListener(item.inputAnswerWatcher);
					item.layoutHelp.setVisibility(View.VISIBLE);
					item.userLayout.setVisibility(View.GONE);
				} else {
					item.layoutScore.setVisibility(View.GONE);
					item.viewInputAnswerEditText.setVisibility(View.GONE);
					// questionResults is read at the same index as the question's position in
					// doneQuestionIds; an index of -1 means no result, and the user fields keep
					// whatever text they had.
					int index = context.doneQuestionIds.indexOf(currentquestionid);
					if (index >= 0) {
						QuestionResult result = context.questionResults.get(index);
						if (result.getUserAnswer() != null) {
							item.viewUserShortAnswer.setText(result.getUserAnswer());
							item.viewUserScore.setText(result.getUserScore() + "分");
						}
						item.viewUserAnswer.setVisibility(View.GONE);
					}
					item.layoutHelp.setVisibility(View.GONE);
					item.userLayout.setVisibility(View.VISIBLE);
				}
				// Type 4 questions still get an OptionAdapter, with an empty list, so the header
				// and footer rows keep rendering.
				BaseAdapter optionAdapter = new OptionAdapter(context, new ArrayList<Option>(), currentQuestion, this);
				item.optionListView.setAdapter(optionAdapter);
			} else {
				ArrayList<Option> options = (ArrayList<Option>) currentQuestion.getOptions();
				if (context.isExaming) {
					// Status 3 marks an option whose index is in the saved selection for this
					// question; all others are reset to 0. The Option objects come from the
					// question, so the reset clears status left from an earlier bind.
					for (int i = 0; i < options.size(); i++) {
						Option option = options.get(i);
						if (context.optionSelectAnswerMap.get(currentquestionid) != null) {
							if (context.optionSelectAnswerMap.get(currentquestionid).contains(i)) {
								option.setStatus(3);
							} else {
								option.setStatus(0);
							}
						} else {
							option.setStatus(0);
						}
					}
				} else {
					int index = context.doneQuestionIds.indexOf(currentquestionid);
					if (index >= 0) {
						QuestionResult result = context.questionResults.get(index);
						for (int i = 0; i < options.size(); i++) {
							Option option = options.get(i);
							// After the exam, an option counts as chosen when the stored answer
							// string contains its value.
							if (result.getUserAnswer().contains(option.getValue())) {
								option.setStatus(3);
							} else {
								option.setStatus(0);
							}
						}
						item.viewUserAnswer.setVisibility(View.VISIBLE);
						// Result 1 shows the correct message. Result 0 shows partly correct if the
						// parsed score is above zero, and wrong otherwise; an unparsable score
						// stays 0.00 and so counts as wrong. Any other result shows the typed
						// answer and score instead.
						if (result.getResult() == 1) {
							item.viewUserAnswer.setText("回答正确");
							item.viewUserAnswer.setTextColor(0xff36791a);
						} else if (result.getResult() == 0) {
							float score = 0.00f;
							try {
								score = Float.valueOf(result.getUserScore());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (score > 0) {
								item.viewUserAnswer.setText("回答部分正确");
								item.viewUserAnswer.setTextColor(0xffe0431c);
							} else {
								item.viewUserAnswer.setText("回答错误");
								item.viewUserAnswer.setTextColor(0xffe0431c);
							}
						} else {
							if (result.getUserAnswer() != null) {
								item.viewUserShortAnswer.setText(result.getUserAnswer());
								item.viewUserScore.setText(result.getUserScore() + "分");
							}
							item.viewUserAnswer.setVisibility(View.GONE);
						}
					}

				}
				item.userLayout.setVisibility(View.GONE);
				item.layoutHelp.setVisibility(View.GONE);
				item.layoutScore.setVisibility(View.GONE);
				item.viewInputAnswerEditText.setVisibility(View.GONE);
				BaseAdapter optionAdapter = new OptionAdapter(context, options, currentQuestion, this);
				item.optionListView.setAdapter(optionAdapter);
			}
			// A negative part index shows only the part name; otherwise the index is turned into a
			// numeral by numToUpper and prefixed with "、".
			if (qa.getPartIndex() < 0) {
				item.viewPartName.setText(qa.getPartName());
			} else {
				item.viewPartName.setText(QuestionListController.numToUpper(qa.getPartIndex()) + "、" + qa.getPartName());
			}
			if (currentQuestion.getContent() != null) {
				try {
					String content;
					// Child questions, whose parent id parses to a number above 0, are numbered
					// with their child index in escaped angle brackets, so child 2 renders as
					// "<2>." instead of being read as an HTML tag. Others use the question number.
					if (parentId != null && Integer.valueOf(parentId) > 0){
						content = "&lt;"+qa.getChildIndex()+"&gt;."+currentQuestion.getContent();
						item.viewQuestionTitle.setText(Html.fromHtml(content, imgGetter, null));
					} else {
						content = qa.getQuestionIndex() + "." + currentQuestion.getContent();
						item.viewQuestionTitle.setText(Html.fromHtml(content, imgGetter, null));
					}
					boolean matchContent = false;//定义一个用来匹配题目的标志
					if (!content.contains("<table") && !content.contains("<img") && !content.contains("<TABLE")
							&& !content.contains("<IMG") && !content.contains("<span") && !content.contains("<SPAN")) {//判断题目不包含表格，图片，span
						matchContent = true;
					}
					if (matchContent) {//如上，若匹配（即题目中不包含表格，图片，span）将内容展示在界面上
						item.layoutQuestionTitle.removeAllViews();
						item.layoutQuestionTitle.addView(item.viewQuestionTitle);
					} else {
						ExamView contentview = new ExamView(context);
						contentview.setOnExamViewTouchEvent(onExamViewTouchEvent);
						contentview.loadContent(content);
						item.layoutQuestionTitle.removeAllViews();
						item.layoutQuestionTitle.addView(contentview);
					}
				} catch (Exception e) {
					e.printStackTrace();
					item.viewQuestionTitle.setText(Html.fromHtml(qa.getQuestionIndex() + "." + currentQuestion.getContent(), imgGetter,
							null));
				}
			}
		}
		// The auto-next row is shown only during an exam and only for types 1 and 3, the types
		// selectOption treats as single-choice.
		if (context.isExaming && (currentQuestion.getQuesTypeID() == 1 || currentQuestion.getQuesTypeID() == 3)) {
			item.autoNextLinearLayout.setVisibility(View.VISIBLE);
		} else {
			item.autoNextLinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 展现答案
	 */
	private void showAnswer(Item item, Question currentQuestion, boolean show) {
		// Only visibility depends on show; the answer and analysis views are rebuilt every time so
		// a recycled page never keeps another question's text.
		if (show) {
			item.viewAnswerLayout.setVisibility(View.VISIBLE);
			item.viewResolveLayout.setVisibility(View.VISIBLE);
		} else {
			item.viewUserAnswer.setVisibility(View.GONE);
			item.viewAnswerLayout.setVisibility(View.GONE);
			item.viewResolveLayout.setVisibility(View.GONE);
		}
		if (currentQuestion != null) {
			String cont = null;
			String answer = currentQuestion.getAnswer();
			// An empty answer or the literal string "null" is shown as "无".
			if (TextUtils.isEmpty(answer) || "null".equals(answer)) {
				answer = "无";
			}
			
			//判断答案中是否包含表格，图片，span
			boolean matchAnswer = false;//定义一个用来匹配答案的标志
			if (!answer.contains("<table") && !answer.contains("<img") && !answer.contains("<TABLE")
					&& !answer.contains("<IMG") && !answer.contains("<span") && !answer.contains("<SPAN")) {
				matchAnswer = true;
			}
			if (matchAnswer) {//如果答案符合条件则展示在界面上
				item.viewRightAnswer.setText(Html.fromHtml(answer, imgGetter, null));
				item.layoutQuestionanswer.removeAllViews();
				item.layoutQuestionanswer.addView(item.viewRightAnswer);		
			} else {
				ExamView contentview = new ExamView(context);
				contentview.setOnExamViewTouchEvent(onExamViewTouchEvent);
				contentview.loadContent(answer);
				// cont is set only when the answer needed an ExamView; the analysis falls back to
				// it below.
				cont = answer;
				item.layoutQuestionanswer.removeAllViews();
				item.layoutQuestionanswer.addView(contentview);
			}
			
			//判断解析的内容是否包含表格，图片，span总之就是别的内容
			boolean matchAnalysis = false;//定义标志
			String ans = currentQuestion.getAnalysis();
			// With no analysis, the analysis area repeats the answer only if that answer was rich
			// HTML; otherwise it shows "无".
			if (TextUtils.isEmpty(ans) || "null".equals(ans)) {//如果没有解析的内容则用网页形式展示的答案，如果都没有则用无来代替
				if (cont != null) {
					ans = cont;
				} else {
					ans = "无";
				}
			}
			if (!ans.contains("<table") && !ans.contains("<img") && !ans.contains("<TABLE")
					&& !ans.contains("<IMG") && !ans.contains("<span") && !ans.contains("<SPAN")) {
				matchAnalysis = true;
			}
			if (matchAnalysis) {
				item.viewResolve.setText(Html.fromHtml(ans, imgGetter, null));
				item.layoutQuestionResolve.removeAllViews();
				item.layoutQuestionResolve.addView(item.viewResolve);
			} else {
				ExamView contentview = new ExamView(context);
				contentview.setOnExamViewTouchEvent(onExamViewTouchEvent);
				contentview.loadContent(ans);
				item.layoutQuestionResolve.removeAllViews();
				item.layoutQuestionResolve.addView(contentview);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
		Question question = (Question) listView.getTag();
		if (question != null) {
			// Row 0 is the header added in getView, so list row i is option i - 1; the header
			// itself gives -1, which selectOption rejects.
			int position = i - 1;
			try {
				// With a header or footer the ListView wraps the OptionAdapter in a
				// HeaderViewListAdapter, so it is unwrapped here. A failed cast is caught and the
				// tap is ignored.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
				OptionAdapter optionAdapter = (OptionAdapter) headerAdapter.getWrappedAdapter();
				selectOption(optionAdapter, question, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles an option and stores the selection in context.optionSelectAnswerMap as a list of
	 * option indexes per question id. Nothing happens outside an exam or for an index outside the
	 * option list.
	 */
	public void selectOption(OptionAdapter optionAdapter, Question question, int position) {
		if (position >= 0 && position < question.getOptions().size() && context.isExaming) {
			if (context.optionSelectAnswerMap.get(question.getId()) != null) {
				if (context.optionSelectAnswerMap.get(question.getId()).contains(position)) {
					context.optionSelectAnswerMap.get(question.getId()).remove(Integer.valueOf(position));
					((Option) question.getOptions().get(position)).setStatus(0);
					// An emptied list is removed from the map, so a missing entry always means
					// nothing is selected; showQuestion relies on that when it rebinds.
					if (context.optionSelectAnswerMap.get(question.getId()).isEmpty()) {
						context.optionSelectAnswerMap.remove(question.getId());
					}
				} else {
					// For types 1 and 3 a new pick first clears the earlier one, so at most one
					// index is kept. With options A and C, tapping C after A leaves only index 2
					// selected.
					if (question.getQuesTypeID() == 1 || question.getQuesTypeID() == 3) {
						if (!context.optionSelectAnswerMap.get(question.getId()).isEmpty()) {
							((Option) question.getOptions().get(context.optionSelectAnswerMap.get(question.getId()).get(0))).setStatus(0);
							context.optionSelectAnswerMap.get(question.getId()).clear();
						}
					}
					// Reached only when the list already exists, so this adds to it instead of
					// creating a new list.
					context.optionSelectAnswerMap.get(question.getId()).add(position);
					((Option) question.getOptions().get(position)).setStatus(3);
				}
			} else {
				ArrayList<Integer> selectedAnswer = new ArrayList<Integer>();
				selectedAnswer.add(position);
				context.optionSelectAnswerMap.put(question.getId(), selectedAnswer);
				((Option) question.getOptions().get(position)).setStatus(3);
			}
			// Statuses were changed on the shared Option objects, so the adapter only needs a
			// redraw.
			optionAdapter.notifyDataSetChanged();
			// The delayed message is posted only when a single-choice option has just been chosen,
			// not when it was deselected, and only while the shared auto-next flag is on.
			if (isAutoNext && ((Option) question.getOptions().get(position)).getStatus() != 0
					&& (question.getQuesTypeID() == 1 || question.getQuesTypeID() == 3)) {
				context.dataHandler.sendEmptyMessageDelayed(1, 300);
			}
		}
	}

	/**
	 * View holder for one page, kept as the page's tag. It also keeps the answer watcher currently
	 * attached, so the next bind can detach it.
	 */
	class Item {
		public ListView optionListView; // 选项
		public TextView viewPartName; // 部分名称
		public TextView viewQuestionTitle; // 题目
		public TextView viewParentQuestionTitle; // 题干
		public EditText viewInputAnswerEditText; // 输入答案
		public TextView viewUserAnswer; // 用户答案
		public TextView viewRightAnswer; // 答案
		public TextView viewResolve; // 解析
		public View viewAnswerLayout; // 答案布局
		public View viewResolveLayout;// 解析布局
		public LinearLayout layoutParentQuestionTitle; // 题干布局
		public View autoNextLinearLayout; // 自动下一题
		public CheckBox autoNextCheckBox; // 自动下一题
		public Button showParentTitle; // 显示题干
		public LinearLayout layoutQuestionTitle;// 题目布局
		public LinearLayout layoutQuestionanswer;// 答案布局
		public LinearLayout layoutQuestionResolve;// 解析布局
		public Button btnFraction;
		public Button btnHelp;
		public LinearLayout layoutScore;
		public LinearLayout layoutHelp;
		public SeekBar scoreSeekBar;
		public View userLayout;
		public TextView viewUserScore;
		public TextView viewUserShortAnswer;
		public TextView viewQuestionScore;
		public TextWatcher inputAnswerWatcher;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.showParentTitle:
				// 显示题干
				Item item = (Item) view.getTag();
				// The collapsed state is read from the layout's current visibility, so the button
				// label always follows the real state.
				if (item.layoutParentQuestionTitle.isShown()) {
					item.layoutParentQuestionTitle.setVisibility(View.GONE);
					item.showParentTitle.setText("显示题干");
				} else {
					item.layoutParentQuestionTitle.setVisibility(View.VISIBLE);
					item.showParentTitle.setText("隐藏题干");
				}
				break;
			case R.id.btnFraction:
				// 打分
				Item _item = (Item) view.getTag();
				// Shows or hides the score bar and the answer field together. When opening, the
				// list moves to row 1, the first row after the header.
				if (_item.layoutScore.isShown()) {
					_item.layoutScore.setVisibility(View.GONE);
					_item.viewInputAnswerEditText.setVisibility(View.GONE);
				} else {
					_item.layoutScore.setVisibility(View.VISIBLE);
					_item.viewInputAnswerEditText.setVisibility(View.VISIBLE);
					_item.optionListView.setSelection(1);
				}

				break;
			case R.id.btnHelp:
				// 帮助
				showhelpDialog();
				break;
		}
	}

	// 打分帮助弹窗
	public void showhelpDialog() {
		// setCancelable(false) means back or an outside tap do not close the dialog; only the
		// positive button does.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("请根据您是否会做该题进行打分，应用不对您录入的答案进行判分。").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
