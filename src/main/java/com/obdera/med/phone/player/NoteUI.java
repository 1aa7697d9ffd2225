/*
 * Builds and drives an in-player notes panel for one courseware, video and user. getNoteUI
 * inflates the layout and wires its listeners, then loads notes unless the ready flag is set: from
 * the server when a network is detected, otherwise from the local NoteService store. Server
 * results are written to the local store and read back, so the list is rebuilt from local data.
 * Saving, uploading and deleting share one selected-note field, read through getIndexNote(-1).
 * Each request carries an MD5 signature of user ID, courseware ID, a timestamp and a configured
 * key, and is queued on the application's Volley queue.
 */
package com.obdera.med.phone.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.classroom.cdelplayer.paper.Timelist;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.course.adapter.NoteAdapter;
import com.obdera.med.phone.course.entity.Note;
import com.obdera.med.phone.player.request.DeleteNoteRequest;
import com.obdera.med.phone.player.request.GetNoteRequest;
import com.obdera.med.phone.player.request.UploadNoteRequest;
import com.obdera.med.phone.player.service.NoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class NoteUI {
	private PlayController mContext;
	private EditText noteEdit;
	private List<Note> notes;
	/**
	 * The selected note. saveNote and onDeleteBtnClick fill it; uploadNote and the delete dialog
	 * read it through getIndexNote(-1).
	 */
	private Note note;
	private TextView titlebarTextView;
	private TextView titlebarButton;
	private String TAG = "NoteUI";
	private String cwareID;
	/**
	 * Playback time. saveNote divides it by 1000 before asking the timelist for a node, so 65400
	 * becomes 65.
	 */
	private int timePoint;
	private String videoID;
	private LinearLayout notelayout;
	private Button saveNote;
	private ListView noteListView;
	private NoteAdapter noteAdapter;
	private String uId;
	private Timelist timelist;
	/**
	 * Only startNote reads this flag. It changes only through setNoteReady and reset, and nothing
	 * in this class sets it to true.
	 */
	private boolean isNoteReady;
	private View mNoteUI;
	/**
	 * The node the next save targets. saveNote sets it from the timelist or the edit button sets
	 * it, and a successful upload clears it.
	 */
	private String nodeid;
	/**
	 * True after an Edit button press. saveNote then keeps nodeid and skips appending to the
	 * existing note, so the edited text replaces the old content.
	 */
	private boolean noteEditState = false;
	private AlertDialog deleteDialog;
	FrameLayout frameLayout;
	public NoteUI(FrameLayout frameLayout,PlayController aPlayController, String courseware_ID, String video_ID,
			int time,String userID) {
		super();
		this.mContext = aPlayController;
		this.cwareID = courseware_ID;
		this.videoID = video_ID;
		this.timelist = Timelist.getInstance(aPlayController);
		this.timePoint = time;
		this.uId = userID;
		this.frameLayout=frameLayout;
		// The list starts empty so count and lookup calls work before any load; setNotes never
		// replaces it with null.
		if (notes == null) {
			notes = new ArrayList<Note>();
		}
	}

	/**
	 * Each call inflates a new view. findViews must run first, because setListeners and the list
	 * refresh in startNote use the views it looks up.
	 */
	public View getNoteUI() {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNoteUI = mLayoutInflater.inflate(R.layout.note_layout, null);
		findViews();
		setListeners();
		startNote();
		return mNoteUI;
	}

	private void findViews() {
		noteListView = (ListView) mNoteUI.findViewById(R.id.noteListView);
		noteEdit = (EditText) mNoteUI.findViewById(R.id.noteContent);
		saveNote = (Button) mNoteUI.findViewById(R.id.saveNote);
		titlebarTextView = (TextView) mNoteUI.findViewById(R.id.titlebarTextView);
		titlebarTextView.setText("全部笔记");
		titlebarButton = (TextView) mNoteUI.findViewById(R.id.actionButton);
		titlebarButton.setVisibility(View.VISIBLE);
		titlebarButton.setText("收起");
		titlebarButton.setBackgroundResource(R.drawable.note_right_button);

		notelayout = (LinearLayout) mNoteUI.findViewById(R.id.notelayout);
		RelativeLayout title_rl=(RelativeLayout)mNoteUI.findViewById(R.id.title_rl);
		// On down or move the listener returns true, so the title bar consumes the gesture. Other
		// actions return false.
		title_rl.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Swallow clicks on the container while the title bar is touched
					frameLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					result=true;
					break;
				}
				return result;
			}
		});

	}

	private void setListeners() {
		noteEdit.addTextChangedListener(textWatcher);
		saveNote.setOnClickListener(saveNoteOnClickListener);
		titlebarButton.setOnClickListener(backButtonClickListener);
		noteEdit.addTextChangedListener(textWatcher);
	}

	private void startNote() {
		// When the ready flag is set, nothing loads and the list keeps whatever adapter it had.
		if (!isNoteReady()) {
			if (NetUtil.detectAvailable(mContext)) {
				// 请求笔记
				startNoteRequest();
			} else {
				// 从本地读取笔记
				getLocalNote();
				// 更新笔记视图
				updateNoteList();
			}
		}
	}

	private void startNoteRequest() {
		Properties pro = BaseConfig.getInstance().getConfig();
		Map<String, String> map = new HashMap<String, String>();

		// The timestamp is both sent as ptime and hashed into Pkey, so the two must come from the
		// same value.
		String ptime = DateUtil.getString(new Date());
		String Pkey = MD5.getMD5(uId + this.cwareID + ptime + pro.getProperty("PERSONAL_KEY2"));
		map.put("UserID", uId);
		map.put("CwareID", cwareID);
		map.put("ptime", ptime);
		map.put("Pkey", Pkey);
		map.put("VideoID", videoID);

		String api = pro.getProperty("cwareapi") + "/Course/getViewNodeContent";
		String url = StringUtil.getRequestUrl(api, map);
		GetNoteRequest request = new GetNoteRequest(url, this.cwareID, new Response.Listener<List<Note>>() {
			@Override
			public void onResponse(List<Note> response) {
				setNotes(response);
				NoteService.insertNotes(getNotes());
				getLocalNote();
				updateNoteList();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only a toast appears; the list is not refreshed.
				MyToast.showAtCenter(mContext.getApplicationContext(), R.string.player_load_note_fault);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 保存笔记
	 */
	private void saveNote() {
		String contentText = noteEdit.getText().toString();
		// Text made only of spaces and newlines is rejected. For example, " \n " strips to "",
		// length 0, and shows the input prompt.
		if (StringUtil.isNotNull(contentText) && contentText.replace(" ", "").replace("\n", "").length() > 0) {
			// 当前有网并且能上传笔记
			if (NetUtil.detectAvailable(mContext)) {
				// 检测是否再次笔记
				if (!noteEditState) {
					// For a new note the node comes from the current playback time. If a note
					// already exists for that node, the new text is appended after six spaces,
					// e.g. "A" and "B" give "A      B".
					nodeid = timelist.getDivIDByTimePoint(timePoint / 1000);
					Note noteBefor = getNoteById(nodeid);
					if(noteBefor != null){
						contentText = noteBefor.getContent() + "      "
								+ contentText;
					}
					
				}
				// The built note becomes the selected note, which uploadNote reads back at once.
				Note note = new Note(cwareID, videoID, nodeid, "笔记", contentText, uId);
				setNote(note);
				uploadNote();
			} else {
				MyToast.showAtCenter(mContext, R.string.global_no_internet);
			}

		} else {
			MyToast.showAtCenter(mContext, R.string.player_please_input_note);
		}
	}

	private void uploadNote() {

		if (NetUtil.detectAvailable(mContext)) {
			// -1 is never a valid index, so this returns the selected note set by saveNote.
			final Note note = getIndexNote(-1);
			UploadNoteRequest request = new UploadNoteRequest(new Response.Listener<Object>() {

				@Override
				public void onResponse(Object response) {
					MyToast.showAtCenter(mContext, R.string.player_upload_note_success);
					// On success the editor is cleared and nodeid and the edit state are reset, so
					// the next save looks up its node again. The note is then stored locally and
					// the list is reloaded.
					noteEdit.setText("");
					nodeid = null;
					noteEditState = false;
					NoteService.insertNote(note);
					getLocalNote();
					updateNoteList();
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					MyToast.showAtCenter(mContext, R.string.player_upload_note_fault);
				}
			});

			try {
				// Parameters go into the map obtained from getParams. Volley declares
				// AuthFailureError on it; here it is printed, and the request is still queued.
				Map<String, String> map = request.getParams();

				String ptime = DateUtil.getString(new Date());
				String UserID = note.getUserid();
				String CwareID = note.getCwareID();
				String VideoID = note.getVideoID();
				String NodeID = note.getNodeID();
				String NodeTitle = note.getTitle();
				String NodeContent = note.getContent();
				String Pkey = MD5.getMD5(UserID + CwareID + ptime
						+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY2"));
				map.put("UserID", UserID);
				map.put("CwareID", CwareID);
				map.put("ptime", ptime);
				map.put("Pkey", Pkey);
				// The video ID passes through StringUtil.formatVid here, while the fetch request
				// sends it unchanged.
				map.put("VideoID", StringUtil.formatVid(VideoID));
				map.put("NodeID", NodeID);
				map.put("NodeTitle", NodeTitle);
				map.put("NodeContent", NodeContent);
				map.put("random", String.valueOf(new Random().nextLong()));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			MyToast.showAtCenter(mContext, R.string.global_no_internet);
		}
	}

	private void getLocalNote() {
		// Reads by courseware, video and user. If the store returns null, the previous list stays.
		setNotes(NoteService.readNotes(this.cwareID, this.videoID, this.uId));
	}

	/**
	 * 更新笔记列表
	 */
	private void updateNoteList() {
		// Every refresh builds a new adapter and registers the item callbacks again.
		noteAdapter = new NoteAdapter(mContext, getNotes());
		noteListView.setAdapter(noteAdapter);
		noteAdapter.setOnItemButtonClick(noteButtonClickListener);
	}

	/**
	 * Shows a confirmation dialog; on confirm the current note is deleted on the server and locally.
	 * 
	 * @param msg
	 */
	private void showDeleteDialog(String msg) {
		// Both dialog buttons share this listener; only the positive button acts.
		DialogInterface.OnClickListener alertDialogBtnClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (!NetUtil.detectAvailable(mContext)) {
						MyToast.show(mContext, R.string.please_online_login);
					} else {
						// The selected note here was set by onDeleteBtnClick through setIndexNote.
						final Note note = getIndexNote(-1);
						Properties pro = BaseConfig.getInstance().getConfig();

						Map<String, String> map = new HashMap<String, String>();

						String Ptime = DateUtil.getString(new Date());
						String cwareid = note.getCwareID();
						String videoID = note.getVideoID();
						String NodeID = note.getNodeID();
						String Pkey = MD5.getMD5(uId + cwareid + Ptime
								+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY2"));

						map.put("Pkey", Pkey);
						map.put("Ptime", Ptime);
						map.put("userid", uId);
						map.put("cwareid", cwareid);
						map.put("videoID", videoID);
						map.put("NodeID", NodeID);
						map.put("platformSource", "1");

						String api = pro.getProperty("cwareapi") + "/course/DeleteViewNodeContent";
						String url = StringUtil.getRequestUrl(api, map);

						if (note != null) {
							DeleteNoteRequest request = new DeleteNoteRequest(url, new Response.Listener() {

								@Override
								public void onResponse(Object response) {
									// The local row is deleted and the list reloaded only after
									// the server confirms the delete.
									NoteService.deleteNote(note);
									getLocalNote();
									updateNoteList();
									MyToast.showAtCenter(mContext, R.string.player_delete_note_success);
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyToast.showAtCenter(mContext, R.string.player_delete_note_fault);
									Logger.i(TAG, error.toString());
								}
							});
							BaseApplication.getInstance().addToRequestQueue(request);
						}

					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		deleteDialog = new AlertDialog.Builder(mContext).setMessage(msg).setTitle("提示")
				.setPositiveButton("删除", alertDialogBtnClick).setNegativeButton("取消", alertDialogBtnClick).create();
		deleteDialog.show();
	}

	private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notelayout.setVisibility(View.GONE);
			// Hides the panel and hands control back with -1 instead of a playback position.
			mContext.closeNote(-1);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The button label follows the editor: one label for empty text, another for any text.
			if (s == null || s.length() == 0) {
				saveNote.setText("记笔记");
			} else {
				saveNote.setText("保 存");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener saveNoteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before saving.
			im.hideSoftInputFromWindow(noteEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			saveNote();

		}
	};
	private NoteAdapter.OnItemButtonClick noteButtonClickListener = new NoteAdapter.OnItemButtonClick() {

		@Override
		public void onSeeCourseBtnClick(int _index, View v) {
			try {
				Note note = getIndexNote(_index);
				if (note != null) {
					String noteStr = note.getNodeID();
					// The timelist position is multiplied by 1000, so 65 gives 65000. A negative
					// result means no jump, and any exception is printed and ignored.
					int position = timelist.getTimePointByDivID(noteStr) * 1000;
					if (noteStr != null && position >= 0) {
						mContext.closeNote(position);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDeleteBtnClick(int _index, View v) {
			// Selects the note for the dialog. An out-of-range index leaves the earlier selection
			// in place.
			setIndexNote(_index);
			showDeleteDialog("是否要删除该笔记？");
		}

		@Override
		public void onEditNoteBtnClick(int Index, View v) {
			Note note = getIndexNote(Index);
			if (note != null) {
				note.getNodeID();
				// Loads the note into the editor with the caret at the end. It then sets nodeid
				// and the edit state so that saveNote replaces this node's content.
				noteEdit.setText(note.getContent());
				noteEdit.setSelection(noteEdit.getText().length());
				nodeid = note.getNodeID();
				noteEditState = true;
			}
		}

		@Override
		public void onContentClick(int Index, View view) {
			// Toggles the row's buttons. If the row's delete_see_course view is visible, all are
			// hidden with -1; otherwise they are shown for this index.
			View seeCourseView = ((View) view.getParent()).findViewById(R.id.delete_see_course);
			if (seeCourseView.getVisibility() == View.VISIBLE) {
				noteAdapter.setIndexShowBtn(-1);
			} else {
				noteAdapter.setIndexShowBtn(Index);
			}
			noteAdapter.notifyDataSetChanged();
		}
	};

	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(List<Note> _notes) {
		// A null list is ignored, so notes is never null.
		if (_notes != null) {
			this.notes = _notes;
		}
	}

	public int getNotesCount() {
		return notes.size();
	}

	public void setIndexNote(int _index) {
		// An out-of-range index changes nothing.
		if (_index > -1 && _index < notes.size()) {
			this.note = notes.get(_index);
		}
	}

	public void setNote(Note _note) {
		this.note = _note;
	}

	// Out-of-range index returns the currently selected note
	public Note getIndexNote(int _index) {
		return _index > -1 && _index < notes.size() ? notes.get(_index) : note;
	}

	/**
	 * Removes the note only from the in-memory list. The local store and the adapter are left
	 * alone.
	 */
	public boolean removeIndexNote(int _index) {
		if (_index > -1 && _index < notes.size()) {
			notes.remove(_index);
			return true;
		}
		return false;
	}

	public boolean isNoteReady() {
		return isNoteReady;
	}

	public void setNoteReady(boolean isNoteReady) {
		this.isNoteReady = isNoteReady;
	}

	public void reset() {
		this.isNoteReady = false;
	}

	/**
	 * A linear scan that returns the first note whose node ID matches, or null for a null ID or no
	 * match.
	 */
	public Note getNoteById(String NoteId) {
		if (notes==null) {
			return null;
		}
		if (NoteId == null) {
			return null;
		}
		for (Note note : notes) {
			if (note.getNodeID().equals(NoteId)) {
				return note;
			}
		}
		return null;
	}

	public boolean isShowing() {
		// Returns false before getNoteUI has run, since the layout reference is still null then.
		if (notelayout != null) {
			if (notelayout.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

}
