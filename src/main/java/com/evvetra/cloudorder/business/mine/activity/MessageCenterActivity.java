/*
 * Shows the signed-in user's locally stored messages in two tabs, "advice" and "message", both
 * read from one SQLite table through MessageDao with a third query argument of "2" or "1", ten
 * rows per page. The field type holds the active tab and decides what pull-to-refresh and
 * load-more act on; each tab's list is appended page by page and handed to its adapter. Each
 * loaded page is marked read on a worker thread, on the server and locally, and initOval
 * recomputes both unread dots. Deletes go through confirm dialogs that read the id stashed by the
 * adapter callback.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.DateUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.business.mine.adapter.AdviceCenterListAdapter;
import com.evvetra.cloudorder.business.mine.adapter.MessageCenterListAdapter;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.model.AdviceCenterListModel;
import com.evvetra.cloudorder.business.mine.model.MessageCenterListModel;
import com.evvetra.cloudorder.business.mine.model.MessageModel;
import com.evvetra.cloudorder.business.mine.request.MessageRequest;
import com.evvetra.cloudorder.business.order.activity.JpushActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息
 *
 */
public class MessageCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Same object as this; inner classes use it where a Context or Activity is needed.
	 */
	private Activity act;

	/**
	 * Delete confirmation for the message tab, built in initConfirmDialog during onCreate.
	 */
	private ConfirmDialog dialog;

	/**
	 * Database handle shared with the UpdateReadStatus worker thread.
	 */
	private SQLiteDatabase db;

	/**
	 * Rows shown in each tab. Refresh and delete replace these fields with new list objects, so
	 * each replacement must be followed by the adapter's setList or the adapter keeps drawing the
	 * old list.
	 */
	private List<MessageCenterListModel> messageList = new ArrayList<>();
	private List<AdviceCenterListModel> adviceList = new ArrayList<>();

	private AdviceCenterListAdapter adviceAdapter;
	private MessageCenterListAdapter messageAdapter;

	private ListView listView;

	/**
	 * Active tab, either "advice" or "message"; onCreate turns any other intent value into
	 * "advice".
	 */
	private String type;

	/**
	 * Handles the back button and the two tab headers. A tab's first page is loaded only while its
	 * list is empty, so rows already paged in are kept when switching back and forth.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.advice:

				type = "advice";

				findViewById(R.id.ll_no_message).setVisibility(View.GONE);
				findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);

				findViewById(R.id.divide_left).setVisibility(View.VISIBLE);
				findViewById(R.id.divide_right).setVisibility(View.INVISIBLE);

				// initAdvice binds the adapter and sets the empty view itself; the steps below
				// repeat that so a tab that already has rows is rebound without a query.
				if (adviceList.size() == 0) {
					initAdvice();
				}

				// setList is needed because adviceList may be a new object after a refresh or a
				// delete.
				adviceAdapter.setList(adviceList);
				listView.setAdapter(adviceAdapter);
				adviceAdapter.notifyDataSetChanged();

				if (adviceList.size() == 0) {
					findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
					findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_no_message).setVisibility(View.GONE);
					findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
				}

				initOval();
				break;

			case R.id.layout_back:
				act.finish();
				break;

			case R.id.message:

				type = "message";

				findViewById(R.id.ll_no_message).setVisibility(View.GONE);
				findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);

				findViewById(R.id.divide_left).setVisibility(View.INVISIBLE);
				findViewById(R.id.divide_right).setVisibility(View.VISIBLE);

				if (messageList.size() == 0) {
					initMessage();
				}

				messageAdapter.setList(messageList);
				listView.setAdapter(messageAdapter);
				messageAdapter.notifyDataSetChanged();

				if (messageList.size() == 0) {
					findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
					findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
				} else {
					findViewById(R.id.ll_no_message).setVisibility(View.GONE);
					findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
				}

				initOval();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the main thread. Each what code redraws the matching adapter, stops the refresh or
	 * load spinner and sends the status-change broadcast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_COMPLETE:

				messageAdapter.notifyDataSetChanged();

				swipeRefreshLayout.setRefreshing(false);

				sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));

				break;

			case MESSAGE_LOADING_COMPLETE:

				messageAdapter.notifyDataSetChanged();

				swipeRefreshLayout.setLoading(false);

				sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));
				break;

			case ADVICE_REFRESH_COMPLETE:

				adviceAdapter.notifyDataSetChanged();

				swipeRefreshLayout.setRefreshing(false);

				sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));
				break;

			case ADVICE_LOADING_COMPLETE:

				adviceAdapter.notifyDataSetChanged();

				swipeRefreshLayout.setLoading(false);

				sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));
				break;

			default:
				break;
			}
		}
	};

	private RefreshLayout swipeRefreshLayout;

	/**
	 * what codes for mHandler: 1 and 2 belong to the message tab, 3 and 4 to the advice tab.
	 */
	private static final int MESSAGE_REFRESH_COMPLETE = 1;
	private static final int MESSAGE_LOADING_COMPLETE = 2;

	private static final int ADVICE_REFRESH_COMPLETE = 3;
	private static final int ADVICE_LOADING_COMPLETE = 4;

	/**
	 * Advice type of the row awaiting delete confirmation; set in the advice adapter's delete
	 * callback and read by adviceDialog.
	 */
	private String mtype;

	/**
	 * Id of the row awaiting delete confirmation, shared by both dialogs; a later delete tap
	 * overwrites it.
	 */
	private String mId;

	private ConfirmDialog adviceDialog;

	/**
	 * 咨询
	 */
	private int advicePageNo = 0;

	/**
	 * 咨询
	 */
	private int advicePageSize = 10;

	/**
	 * 消息
	 */
	private int messagePageNo = 0;

	/**
	 * 消息
	 */
	private int messagePageSize = 10;

	/**
	 * The refresh layout, both adapters and listView are set up before the first initAdvice or
	 * initMessage call, because those methods bind an adapter to listView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		act = this;

		db = BaseDBHelper.getDatabase();

		((TextView) findViewById(R.id.title_txt)).setText("消息");

		findViewById(R.id.layout_back).setOnClickListener(clickListener);

		findViewById(R.id.advice).setOnClickListener(clickListener);
		findViewById(R.id.message).setOnClickListener(clickListener);

		// 初始化刷新组件
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.id_swipe_ly);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Load-more for the active tab: the page number advances, the next page is appended, and
		// the list scrolls to its last row.
		swipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if ("advice".equals(type)) {

					// Pages start at 0, so the first load-more sets advicePageNo to 1 and
					// initAdvice reads from row 10.
					advicePageNo++;

					initAdvice();

					initOval();

					// With 20 rows loaded this selects index 19.
					listView.setSelection(adviceList.size() - 1);

					mHandler.sendEmptyMessage(ADVICE_LOADING_COMPLETE);

				} else {

					messagePageNo++;

					// When the stored user type is 3 nothing is loaded, yet messagePageNo has
					// still advanced.
					if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
						initMessage();
					}
					initOval();

					listView.setSelection(messageList.size() - 1);

					mHandler.sendEmptyMessage(MESSAGE_LOADING_COMPLETE);
				}

			}
		});

		adviceAdapter = new AdviceCenterListAdapter(act, adviceList,
				new AdviceCenterListAdapter.ShowDetail() {

					@Override
					public void showDeatil(String adviceId, String messageType) {
						// Type "4" entries open the local detail screen; every other type asks the
						// server for the jump status of the linked delivery.
						if ("4".equals(messageType)) {
							Intent intent = new Intent(act, MessageDetailActivity.class);
							intent.putExtra("messageId", adviceId);
							intent.putExtra("messageType", messageType);
							startActivity(intent);
						} else {
							MessageRequest.distributeMessageJumpStatus(act, adviceId,
									new HttpCompleteListener() {

										@Override
										public void onHttpComplete(int what, Object obj) {
											// Nothing happens unless the call succeeded (what ==
											// 1) and returnCode is 1. A missing "data" object or a
											// jumpStatus other than 1 shows the not-in-list toast.
											if (what == 1 && obj != null) {
												JSONObject result = (JSONObject) obj;
												if (1 == result.optInt("returnCode")) {
													if (result.optJSONObject("data") != null) {
														JSONObject data = result
																.optJSONObject("data");
														if (data.optInt("jumpStatus") == 1) { // 该配送单未被处理，跳转到处理页面
															Intent intent = new Intent(
																	act,
																	JpushActivity.class);
															// The extras come straight from the server's data
															// object; optString yields an empty string for a
															// missing key.
															intent.putExtra("dId",
																	data.optString("dId"));
															intent.putExtra(
																	"orderType",
																	data.optString("orderType"));
															intent.putExtra(
																	"deliveryType",
																	data.optString("deliveryType"));
															startActivity(intent);
														} else {
															Toast.makeText(
																	act,
																	"该配送单已不在您的配送列表！",
																	Toast.LENGTH_SHORT).show();
														}
													} else {
														Toast.makeText(act, "该配送单已不在您的配送列表！",
																Toast.LENGTH_SHORT).show();
													}
												}
											}

										}
									});

						}
					}

					@Override
					public void delete(String adviceId, String messagetype) {
						// Stores the row so adviceDialog can act on it once the user confirms.
						mtype = messagetype;
						mId = adviceId;
						adviceDialog.show();
					}
				});

		messageAdapter = new MessageCenterListAdapter(act, messageList,
				new MessageCenterListAdapter.SeeMoreListener() {

					@Override
					public void seeMore(String messageId) {
						Intent messageDetail = new Intent(act, MessageDetailActivity.class);
						messageDetail.putExtra("messageId", messageId);
						// Entries from the message tab always open the detail screen as type "1".
						messageDetail.putExtra("messageType", "1");
						startActivity(messageDetail);
					}

					@Override
					public void delete(String messageId) {
						mId = messageId;
						dialog.show();

					}
				});

		listView = (ListView) findViewById(R.id.lv_list);

		// A missing extra or any value other than "message" opens the advice tab.
		type = getIntent().getStringExtra("type");

		if ("message".equals(type)) {
			findViewById(R.id.divide_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.divide_right).setVisibility(View.VISIBLE);

			initMessage();
		} else {
			type = "advice";

			findViewById(R.id.divide_left).setVisibility(View.VISIBLE);
			findViewById(R.id.divide_right).setVisibility(View.INVISIBLE);

			initAdvice();

		}

		initConfirmDialog();

		initAdviceConfirmDialog();

		initOval();

	}

	/**
	 * Reads one page of advice rows for the logged-in user and appends them to adviceList, so
	 * callers must clear the list and reset advicePageNo for a fresh first page. Dates are cut to
	 * yyyy-MM-dd, the page's ids are marked read on a worker thread, and the empty view shows when
	 * the whole list is still empty.
	 */
	private void initAdvice() {

		// Row offset of the page: page 0 starts at row 0, page 3 at row 30.
		int start = advicePageNo * advicePageSize;

		List<String> messageIds = new ArrayList<>();

		List<MessageModel> list = MessageDao
				.queryByUserIdAndLastUpdatetime(SPUtil.getString(Constants.SP_LOGIN_USERID), "2",
						"2", start, advicePageSize, db);

		AdviceCenterListModel listModel;
		for (MessageModel model : list) {
			listModel = new AdviceCenterListModel();
			listModel.setAdviceType(model.getMessageType());
			listModel.setAdviceDate(DateUtil.dateTransformat(model.getAddtime(), "yyyy-MM-dd"));
			listModel.setAdviceMessage(model.getMessage());
			listModel.setAdviceId(model.getId());
			listModel.setDistributeId(model.getDistributeId());

			messageIds.add(model.getId());

			adviceList.add(listModel);
		}

		// No worker thread is started for an empty page.
		if (messageIds.size() > 0) {
			new UpdateReadStatus(messageIds, 2).start();
		}

		BaseDBHelper.getDatabase();

		initOval();

		listView.setAdapter(adviceAdapter);
		adviceAdapter.notifyDataSetChanged();

		if (adviceList.size() == 0) {
			findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
			findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_no_message).setVisibility(View.GONE);
			findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
		}

		// Sent on every call, even when the page came back empty.
		sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));

	}

	/**
	 * Same steps as initAdvice for the message tab, using query type "1" and read-status type 1,
	 * and keeping the raw addtime as the shown date instead of reformatting it.
	 */
	private void initMessage() {

		MessageCenterListModel dto;

		List<String> messageIds = new ArrayList<>();

		int start = messagePageNo * messagePageSize;

		List<MessageModel> list = MessageDao
				.queryByUserIdAndLastUpdatetime(SPUtil.getString(Constants.SP_LOGIN_USERID), "2",
						"1", start, messagePageSize, db);

		for (MessageModel model : list) {
			dto = new MessageCenterListModel();

			dto.setMessageId(model.getId());
			dto.setMessageDate(model.getAddtime());
			dto.setMessageText(model.getMessage());
			dto.setPerson(model.getnSendDept());
			dto.setMessageTitle(model.getnTitle());

			messageIds.add(model.getId());

			messageList.add(dto);
		}

		if (messageIds.size() > 0) {
			new UpdateReadStatus(messageIds, 1).start();
		}

		BaseDBHelper.getDatabase();

		initOval();

		listView.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();

		if (messageList.size() == 0) {
			findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
			findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_no_message).setVisibility(View.GONE);
			findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
		}

		sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));

	}

	/**
	 * Pull-to-refresh for the active tab: a new list replaces the old one and goes to the adapter,
	 * the page is reset to 0, the server sync starts, and the first local page is loaded at once
	 * before mHandler stops the spinner.
	 */
	@Override
	public void onRefresh() {

		if ("advice".equals(type)) {

			adviceList = new ArrayList<>();
			adviceAdapter.setList(adviceList);

			advicePageNo = 0;

			// The reload below shows what the local table holds now; once the server's changes are
			// stored, the callback reloads the first page again.
			MessageRequest.initAdvice(act, new MessageRequest.InitNewMessage() {

				@Override
				public void refresh() {
					adviceList.clear();
					advicePageNo = 0;
					initAdvice();
				}
			});

			initAdvice();

			mHandler.sendEmptyMessage(ADVICE_REFRESH_COMPLETE);

		} else {

			messageList = new ArrayList<>();
			messageAdapter.setList(messageList);

			messagePageNo = 0;

			MessageRequest.initMessage(act, new MessageRequest.InitNewMessage() {

				@Override
				public void refresh() {
					messageList.clear();
					messagePageNo = 0;
					initMessage();
				}
			});

			initMessage();

			mHandler.sendEmptyMessage(MESSAGE_REFRESH_COMPLETE);
		}

	}

	/**
	 * 消息
	 */
	private void initConfirmDialog() {

		// On confirm the row is marked deleted in the local table with type "1", dropped from the
		// list, and reported to the server; the server's reply is ignored.
		dialog = new ConfirmDialog(act, R.id.message_center, "确认删除吗？",
				new ConfirmDialog.Confirm() {

					@Override
					public void sure() {

						MessageModel model = new MessageModel();

						model.setId(mId);
						model.setMessageType("1");
						model.setDeletestatus("1");

						MessageDao.update(model, db);

						// A new list is built instead of removing in place, so messageList is
						// reassigned and the adapter must receive temp through setList.
						List<MessageCenterListModel> temp = new ArrayList<>();

						for (MessageCenterListModel mm : messageList) {
							if (!mm.getMessageId().equals(mId)) {
								temp.add(mm);
							}
						}

						messageList = temp;

						if (messageList.size() == 0) {
							findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
							findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
						} else {
							findViewById(R.id.ll_no_message).setVisibility(View.GONE);
							findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
						}

						messageAdapter.setList(temp);
						messageAdapter.notifyDataSetChanged();

						List<String> messageIds = new ArrayList<>();
						messageIds.add(mId);

						// Same server call that UpdateReadStatus makes for reads, but with "1" as
						// the last argument instead of "2".
						MessageRequest.updateMessageReadStatus(act, messageIds, "1", "1",
								new HttpCompleteListener() {
									@Override
									public void onHttpComplete(int what, Object obj) {

									}
								});
					}

					@Override
					public void cancel() {

					}
				});

	}

	/**
	 * 咨询
	 */
	private void initAdviceConfirmDialog() {
		// Same steps as the message dialog, except the local update uses the type stored in mtype
		// and the server call is updateAdviceReadStatus.
		adviceDialog = new ConfirmDialog(act, R.id.message_center, "确认删除吗？",
				new ConfirmDialog.Confirm() {

					@Override
					public void sure() {

						MessageModel model = new MessageModel();

						model.setId(mId);
						model.setMessageType(mtype);
						model.setDeletestatus("1");

						MessageDao.update(model, db);

						List<AdviceCenterListModel> temp = new ArrayList<>();

						boolean flag;

						for (AdviceCenterListModel mm : adviceList) {

							mm.getAdviceId();

							// Every row whose id equals mId is left out, so duplicate entries are
							// removed as well.
							flag = mId.equals(mm.getAdviceId());

							if (!flag) {
								temp.add(mm);
							}
						}

						adviceList = temp;

						if (adviceList.size() == 0) {
							findViewById(R.id.ll_no_message).setVisibility(View.VISIBLE);
							findViewById(R.id.id_swipe_ly).setVisibility(View.GONE);
						} else {
							findViewById(R.id.ll_no_message).setVisibility(View.GONE);
							findViewById(R.id.id_swipe_ly).setVisibility(View.VISIBLE);
						}

						adviceAdapter.setList(temp);
						adviceAdapter.notifyDataSetChanged();

						List<String> messageIds = new ArrayList<>();
						messageIds.add(mId);

						MessageRequest.updateAdviceReadStatus(act, messageIds, "1", "1",
								new HttpCompleteListener() {
									@Override
									public void onHttpComplete(int what, Object obj) {

									}
								});
					}

					@Override
					public void cancel() {

					}
				});
	}

	/**
	 * 更新消息已读标识
	 *
	 */
	private class UpdateReadStatus extends Thread {

		private List<String> messageIds;

		/**
		 * 1 selects the message server call and local type "1"; any other value selects the advice
		 * call and local type "2".
		 */
		private final int type;

		UpdateReadStatus(List<String> messageIds, int type) {
			this.messageIds = messageIds;
			this.type = type;
		}

		/**
		 * Sends the read update to the server without waiting for or checking its reply, then
		 * marks the same ids read in the local table, both off the main thread.
		 */
		@Override
		public void run() {

			if (1 == type) {
				MessageRequest.updateMessageReadStatus(act, messageIds, "1", "2",
						new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {

							}
						});
				MessageDao.batchUpdateReadStatus(messageIds, "1", db);
			} else {
				MessageRequest.updateAdviceReadStatus(act, messageIds, "1", "2",
						new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {

							}
						});
				MessageDao.batchUpdateReadStatus(messageIds, "2", db);
			}

		}
	}

	/**
	 * Shows each unread dot when the local unread count for its type is above zero: type "1"
	 * drives iv_right_oval and type "2" drives iv_left_voal.
	 */
	private void initOval() {

		int c;

		SQLiteDatabase db = BaseDBHelper.getDatabase();

		// 消息
		c = MessageDao.selectNoReadCount("1", db);

		if (c > 0) {
			findViewById(R.id.iv_right_oval).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_right_oval).setVisibility(View.GONE);
		}

		// 咨询
		c = MessageDao.selectNoReadCount("2", db);

		if (c > 0) {
			findViewById(R.id.iv_left_voal).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_left_voal).setVisibility(View.GONE);
		}

	}
}
