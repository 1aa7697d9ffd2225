/*
 * Lists the user's question threads grouped by topic, always read from the local store, with the
 * server used only to refresh that store. Startup loads the cache, then asks for the user's
 * subjects; that reply records whether questions are cached and starts an online fetch, whose
 * success callback reloads from the local store. Every asynchronous result arrives as a message on
 * the main-thread handler. A content observer on QuestionService.uri reloads the list, and the
 * draft panel when it is open, whenever the store changes. Load-more only widens the local read
 * window by PAGE and never touches the network.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.adapter.DraftListAdapter;
import com.obdera.med.phone.faq.adapter.FaqMainListAdapter;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.task.QuestionSubmitTask;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqMainAdapterInterface;
import com.obdera.med.phone.faq.ui.widget.FaqQuestionType;
import com.obdera.med.phone.faq.view.commonusePull.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的答疑: 按主题分组显示我的提问和老师的回答(本地缓存, 进入和下拉时从服务器更新), 继续提问,
 * 重发或删除发送失败的提问, 以及草稿箱.
 */
public class FaqMainActivity extends Activity implements View.OnClickListener,
		FaqDataController.FaqRequestParent, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Page size, used both for the online fetch and as the step by which the local window grows.
	 */
	private static final int PAGE = 20;

	private FaqDataController controller;
	private String uid;
	/**
	 * Number of threads read from the local store: 20 at first, 60 after two load-mores, and it is
	 * not reduced in this class.
	 */
	private int count = PAGE;
	/**
	 * Adapter's backing list; show() refills it in place so the adapter keeps a valid reference.
	 */
	private List<QuestionParent> questions = new ArrayList<QuestionParent>();
	private FaqMainListAdapter adapter;
	private ExpandableListView listView;
	private PullToRefreshLayout refreshLayout;
	private TextView empty;
	private View draftPanel;
	private ListView draftList;
	private List<Question> drafts = new ArrayList<Question>();
	/**
	 * One row per draft, parallel to drafts, where [i][0] is 1 when draft i is checked; it starts
	 * empty, so the delete loop runs zero times before drafts load.
	 */
	private int[][] checks = new int[0][1];

	/**
	 * Codes from FaqDataController and QuestionSubmitTask share this switch, so they must be
	 * distinct or it would not compile; the main looper keeps all UI updates on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FaqDataController.SUBJECT_SUCCESS:
			case FaqDataController.SUBJECT_FAIL:
				// 选了课程的用户才在本地缓存问答
				Preference.getInstance_2().writeIsSubject(uid, msg.what == FaqDataController.SUBJECT_SUCCESS);
				// The online fetch starts whether or not the subject lookup succeeded.
				online();
				break;
			case FaqDataController.SUCCESS:
				// The unchecked cast relies on SUCCESS messages carrying a List<QuestionParent>.
				show((List<QuestionParent>) msg.obj);
				break;
			case FaqDataController.FAIL:
				show(new ArrayList<QuestionParent>());
				break;
			case FaqDataController.DRAF_SUCCESS:
				showDrafts((List<Question>) msg.obj);
				break;
			case FaqDataController.DRAF_FAIL:
				showDrafts(new ArrayList<Question>());
				break;
			case QuestionSubmitTask.SUCCESS:
				MyToast.showAtCenter(FaqMainActivity.this, "提交成功");
				// The list is reloaded from the local store after both outcomes of a submit.
				local();
				break;
			case QuestionSubmitTask.FAILED:
				MyToast.showAtCenter(FaqMainActivity.this, msg.obj == null ? "提交失败" : msg.obj.toString());
				local();
				break;
			}
		}
	};

	/**
	 * Built with the handler, so onChange runs on the main thread; drafts are refetched only while
	 * their panel is visible.
	 */
	private final ContentObserver observer = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			local();
			if (draftPanel.getVisibility() == View.VISIBLE) {
				controller.getDarftLists(handler, uid);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_main_activity);
		uid = PageExtra.getUid();
		controller = new FaqDataController(this);
		controller.setFaqRequestParent(this);
		listView = (ExpandableListView) findViewById(R.id.content_view);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		empty = (TextView) findViewById(R.id.faq_main_empty);
		draftPanel = findViewById(R.id.faq_draft_panel);
		draftList = (ListView) findViewById(R.id.faq_draft_list);
		adapter = new FaqMainListAdapter(this, questions, false);
		adapter.setShowMoreInterface(new FaqMainAdapterInterface() {
			@Override
			public void adapterOperate(View v, int position, int type) {
				Intent intent = new Intent(FaqMainActivity.this, FaqDetailsActivity.class);
				intent.putExtra("question", questions.get(position));
				intent.putExtra("isessence", false);
				startActivity(intent);
			}
		});
		adapter.setContinueaskInterface(new FaqMainAdapterInterface() {
			@Override
			public void adapterOperate(View v, int position, int type) {
				FaqAskPortraitActivity.continueAsk(FaqMainActivity.this, questions.get(position));
			}
		});
		adapter.setTryInterface(new FaqMainAdapterInterface() {
			@Override
			public void adapterOperate(View v, int position, int child) {
				// 发送失败的追问按追问重发
				FaqAskPortraitActivity.TYPE = FaqQuestionType.CONTUIN;
				controller.uploadData(handler, questions.get(position).getQuestions().get(child), null, "1", null,
						FaqQuestionType.CONTUIN);
			}
		});
		adapter.setDeleteInterface(new FaqMainAdapterInterface() {
			@Override
			public void adapterOperate(View v, int position, int child) {
				// No explicit reload follows the delete.
				controller.deleteDraft(questions.get(position).getQuestions().get(child), uid);
			}
		});
		listView.setAdapter(adapter);
		draftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles 0 and 1; the adapter was built with this same array, so notifying
				// redraws the new check state.
				checks[position][0] = checks[position][0] == 0 ? 1 : 0;
				((DraftListAdapter) draftList.getAdapter()).notifyDataSetChanged();
			}
		});
		draftList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the draft for editing instead of toggling its check.
				Intent intent = new Intent(FaqMainActivity.this, FaqAskPortraitActivity.class);
				intent.putExtra("type", FaqQuestionType.DRAFT);
				intent.putExtra("question", drafts.get(position));
				startActivity(intent);
				return true;
			}
		});
		findViewById(R.id.faq_main_back).setOnClickListener(this);
		findViewById(R.id.faq_main_drafts).setOnClickListener(this);
		findViewById(R.id.faq_main_ask).setOnClickListener(this);
		findViewById(R.id.faq_draft_delete).setOnClickListener(this);
		// Registered before the first load and removed in onDestroy; true also reports changes to
		// URIs below QuestionService.uri.
		getContentResolver().registerContentObserver(QuestionService.uri, true, observer);
		local();
		// The subject lookup starts the handler's chain of subject result, online fetch and local
		// reload.
		controller.getMySubject(handler, uid);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faq_main_back:
			finish();
			break;
		case R.id.faq_main_ask:
			Intent intent = new Intent(this, FaqAskPortraitActivity.class);
			intent.putExtra("type", FaqQuestionType.NOMAL);
			startActivity(intent);
			break;
		case R.id.faq_main_drafts:
			if (draftPanel.getVisibility() == View.VISIBLE) {
				draftPanel.setVisibility(View.GONE);
			} else {
				draftPanel.setVisibility(View.VISIBLE);
				// Drafts are fetched only when the panel opens, not when it closes.
				controller.getDarftLists(handler, uid);
			}
			break;
		case R.id.faq_draft_delete:
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < drafts.size(); i++) {
				if (checks[i][0] != 0) {
					// Builds an id list such as "(3,7)" from checked drafts: ids 3, 5, 7 with
					// checks 1, 0, 1 give "(3,7)".
					ids.append(ids.length() == 0 ? "(" : ",").append(drafts.get(i).get_id());
				}
			}
			// With nothing checked, no delete is issued and the drafts are not refetched.
			if (ids.length() > 0) {
				QuestionService.deleteDraft(uid, ids.append(")").toString());
				controller.getDarftLists(handler, uid);
			}
			break;
		}
	}

	private void local() {
		controller.localQuestion(handler, 0, count, uid);
	}

	private void online() {
		// The fetch always asks for the first PAGE threads; the result reaches successCallBack,
		// which ignores the returned list and reloads from the store.
		controller.onlineQuestions(questions, false, PAGE, "", uid, "1");
	}

	private void show(List<QuestionParent> list) {
		questions.clear();
		questions.addAll(list);
		adapter.notifyDataSetChanged();
		// Groups are expanded again after every refill, since the data change can reset expansion.
		adapter.ExpandGroup(listView, questions);
		empty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showDrafts(List<Question> list) {
		drafts = list;
		checks = new int[list.size()][1];
		draftList.setAdapter(new DraftListAdapter(this, drafts, checks));
	}

	@Override
	public void successCallBack(List<QuestionParent> questionParent, String types) {
		refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		local();
	}

	@Override
	public void failCallBack() {
		refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		MyToast.showAtCenter(this, "获取提问失败, 请检查网络");
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		online();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The load-more spinner is reported finished at once because this path only reads the
		// local store.
		count += PAGE;
		local();
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
}
