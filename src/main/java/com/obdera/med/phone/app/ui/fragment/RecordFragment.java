/*
 * Shows the user's play history in an XListView added under BaseFragment's root view, and starts
 * playback when a row is tapped. Loading runs as a chain: query starts a RecordListAdapter load;
 * when it delivers, a buying user with data goes on to uploadLocalHistory, which posts unsynced
 * local records, then getOnlineHistory fetches server history, and refresh reloads the adapter.
 * Every branch that ends the chain calls hiddenProgressTitle to stop the list's progress display.
 * datas holds the list last passed to setAdapter and is what row clicks index into. onResume calls
 * refresh on every resume but the first.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.model.ApiRequest;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.model.DataModel;
import com.obdera.frame.model.QueryObserver;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.app.adapter.RecordListAdapter;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.parser.VideoListQuery;
import com.obdera.med.phone.app.parser.VideoListQuery.VideoList;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.history.HistoryRecord;
import com.obdera.med.phone.course.history.UploadHistoryService;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.player.PlayController;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordFragment extends BaseFragment {

	/**
	 * Replaced on each load by setAdapter; the click handler reads position - 1 from it.
	 */
	List<History> datas = new ArrayList<History>();
	XListView listView;

	RecordListAdapter adapter;
	/**
	 * Skips refresh on the first onResume because onCreateView has already called query.
	 */
	boolean isFisrt = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout baseRoot = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);

		listView = new XListView(getActivity());
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);

		baseRoot.addView(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (datas != null && !datas.isEmpty()) {
					// the list has a header, so the first item is at position 1
					if (position - 1 >= 0) {
						final History history = datas.get(position - 1);
						if (history != null) {
							// Looks up a finished local download for this video; type -1 leads to
							// the network checks below, any other value skips them.
							int type = CourseDownloadService
									.selectCompleteDownloadMediaType(history
											.getCwareid() + "", history
											.getVideoid() + "");
							if (type == -1) {
								if (!NetUtil.detectAvailable(getActivity())) {
									Toast.makeText(getActivity(), "请连接网络",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// When the play-only-on-wifi setting is on, a non-wifi connection
								// stops here with a toast.
								if (Preference.getInstance_2().readPlayCheck()) {
									if (!NetUtil
											.detectWifi(getActivity())) {
										Toast.makeText(getActivity(),
												"请修改只在wifi下播放设置",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
							// The Query_Video loader turns the history entry into a VideoList;
							// startPlayer runs from the observer once data arrives.
							final GenericModelImpl<VideoList> loader = new GenericModelImpl<VideoListQuery.VideoList>(
									QueryType.Query_Video);
							loader.registerDataSetObserver(new QueryObserver() {

								@Override
								public void onChanged() {
									super.onChanged();
									startPlayer(loader.getData(), history);
								}

							});
							loader.setArg(new Arg.Builder().object(history)
									.builderArg());
							loader.start();
						}

					}
				}

			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.detectAvailable(getActivity())) {
					query();
				} else {
					listView.hiddenProgressTitle();
				}
			}

			@Override
			public void onLoadMore() {

			}
		}, 67567);

		query();

		return baseRoot;
	}

	/**
	 * A null videoList does nothing; otherwise the start index, courseware fields and video list
	 * go to PlayController in one bundle.
	 */
	private void startPlayer(VideoList videoList, History history) {
		if (videoList != null) {
			Intent intent = new Intent(getActivity(), PlayController.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", videoList.position);
			bundle.putString("cwID", history.getCwID());
			bundle.putString("cwareID", history.getCwareid() + "");
			bundle.putString("cName", history.getCwareName());
			bundle.putString("cwareUrl", history.getCwareUrl());
			bundle.putString("subjectID", history.getSubjectID());
			bundle.putSerializable("videos", (Serializable) videoList.videos);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Each call builds a new adapter, replacing the previous one; its onChanged is the first step
	 * of the load chain.
	 */
	private void query() {
		adapter = new RecordListAdapter(getActivity()) {
			@Override
			public void onChanged() {
				super.onChanged();
				List<History> datas = adapter.getData();
				setAdapter(datas);
				onErr(datas);

				// Only a buying user with non-empty data continues to upload and online fetch;
				// otherwise the chain ends and the progress display is hidden.
				if (PageExtra.isBuy() && datas != null && !datas.isEmpty()) {
					uploadLocalHistory();
				} else {
					listView.hiddenProgressTitle();
				}
			}
		};
		adapter.start();

	}

	private void uploadLocalHistory() {
		// Local records not yet synced for the current uid and subject id.
		List<HistoryRecord> list = UploadHistoryService.getNotSynHistorys(
				PageExtra.getUid(), PageExtra.getSubjectid());

		// With no network or nothing to upload, it skips straight to getOnlineHistory.
		if (NetUtil.detectAvailable(getActivity()) && !list.isEmpty()) {

			// The upload body is set on the shared static arg of the request type before the
			// loader is built, and comes from predHistoryData(list).
			RequestTypeImpl.Course_History_Upload.arg = new Arg.Builder()
					.arg1(UploadHistoryService.predHistoryData(list))
					.builderArg();

			final GenericModelImpl<String> loader = new GenericModelImpl<String>(
					RequestTypeImpl.Course_History_Upload) {

				@Override
				protected DataModel<String> newDataModel() {
					try {
						RequestApiImpl requestApiImpl = new RequestApiImpl(
								getActivity());

						String url = requestApiImpl
								.getRequestUrl(RequestTypeImpl.Course_History_Upload);

						return new ApiRequest<String>(Request.Method.POST,
								getActivity(), url, this, this) {
							@Override
							protected Response<String> parseNetworkResponse(
									NetworkResponse response) {
								String json;
								try {
									// The body is parsed by the "NO_TYPE" raw parser into a
									// String; any parse failure is returned as a Volley error
									// instead of a success.
									json = (String) RawParserFactory
											.getInstance()
											.getParserByDataType("NO_TYPE")
											.parseObject(getActivity(), null,
													jsonString(response));
								} catch (Exception e) {
									e.printStackTrace();
									return Response.error(new VolleyError());
								}

								return Response.success(json,
										HttpHeaderParser
												.parseCacheHeaders(response));
							}

						};

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			loader.registerDataSetObserver(new AsyncObserver() {

				@Override
				public void onError(Throwable ex) {
					RequestApiImpl.log(ex);
					listView.hiddenProgressTitle();
				}

				@Override
				public void onChanged() {
					String json = loader.getData();
					if (StringUtil.isNotNull(json)) {
						try {
							JSONObject obj = new JSONObject(json);
							String code = obj.getString("code");
							// Only code "1" marks local records as synced; another code or
							// unparsable JSON leaves them unsynced.
							if ("1".equals(code)) {
								UploadHistoryService.updateHistorySynStatus();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The online fetch follows any successful response, whatever its code; onError
					// ends the chain instead.
					getOnlineHistory();
				}

			});
			loader.start();
		} else {
			getOnlineHistory();
		}

	}

	private void getOnlineHistory() {
		if (NetUtil.detectAvailable(getActivity())) {
			final GenericModelImpl<Object> loader = new GenericModelImpl<Object>(
					RequestTypeImpl.History_Online);
			loader.registerDataSetObserver(new AsyncObserver() {

				@Override
				public void onError(Throwable ex) {
					RequestApiImpl.log(ex);
					listView.hiddenProgressTitle();
				}

				@Override
				public void onChanged() {
					Object object = loader.getData();
					if (object != null) {
						// Non-null server data reloads the adapter through refresh; null only
						// stops the progress display.
						refresh();
					} else {
						listView.hiddenProgressTitle();
					}

				}

			});
			loader.start();
		} else {
			listView.hiddenProgressTitle();
		}

	}

	private void refresh() {
		// Earlier observers are cleared first so repeated refresh calls do not stack listeners on
		// the same adapter.
		adapter.unregisterObservers();
		adapter.registerDataObserver(new QueryObserver() {

			@Override
			public void onChanged() {
				listView.hiddenProgressTitle();
				List<History> datas = adapter.getData();
				setAdapter(datas);
				onErr(datas);
			}

		});
		adapter.start();
	}

	/**
	 * The same adapter is set again each time; updating this.datas keeps click positions aligned
	 * with the shown rows.
	 */
	private void setAdapter(List<History> datas) {
		this.datas = datas;
		listView.setAdapter(adapter);
	}

	private void onErr(List<History> datas) {
		LoadErrLayout loadErrLayout = getErrLayout();
		loadErrLayout.showRetryBtn(false);
		// The error layout shows, without a retry button, when the list is null or empty.
		loadErrLayout.onErr(datas == null || datas.isEmpty());
		loadErrLayout.setErrText("目前还没有听课记录");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFisrt) {
			isFisrt = false;
		} else {
			// Later resumes reload history; this needs the adapter that query created in
			// onCreateView.
			refresh();
		}

	}
}
