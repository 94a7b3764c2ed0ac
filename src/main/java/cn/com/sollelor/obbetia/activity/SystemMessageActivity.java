/*
 * Shows the user's system messages as a pull list built from a DragListViewController and a
 * LoadingAdapter. For each page, requestData reads messages from the local database through
 * CeSystemMessageUtils. Before the first page, it first asks the server for messages newer than
 * the newest stored one and saves them. Failures are sent as codes to handler, which shows a toast
 * for each code.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.adapter.DragListViewController;
import cn.com.sollelor.obbetia.adapter.LoadingAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.bean.SystemMessage;
import cn.com.sollelor.obbetia.db.extend.utils.CeSystemMessageUtils;
import cn.com.sollelor.obbetia.result.SystemMessageRsp;
import cn.com.sollelor.obbetia.update.SystemMessageUpdateManager;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class SystemMessageActivity extends AbsActivity {
	private DragListViewController<SystemMessage> controller;
	private SystemMessageAdapter adapter;

	/**
	 * Codes for requestData failures, each matched by a case in handler.
	 */
	private final int reqNetWorkError = 100;
	private final int reqError = reqNetWorkError + 1;// 101
	private final int reqNotUserId = reqNetWorkError + 2;// 102

	@Override
	protected void initView() {
		setContentView(R.layout.screen_system_message);
		((TextView) findViewById(R.id.tv_title_name))
				.setText(R.string.system_message_list);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pull_listview_layout);

		this.controller = new DragListViewController<SystemMessage>(this);
		this.adapter = new SystemMessageAdapter(this);
		controller.setAdapter(adapter);
		viewGroup.addView(controller.getDragListView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	class SystemItemController implements
			AbsAdapter.ListItemController<SystemMessage> {
		private TextView textType;
		private TextView textTitle;
		private TextView textContent;
		private TextView textTime;

		@Override
		public View inflate(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.screen_system_message_item, null);
			textType = (TextView) view.findViewById(R.id.item_type);
			textTitle = (TextView) view.findViewById(R.id.item_title);
			textContent = (TextView) view.findViewById(R.id.item_content);
			textTime = (TextView) view.findViewById(R.id.item_time);
			return view;
		}

		@Override
		public void bind(Context context, SystemMessage t, int position,
				View view) {
			textTitle.setText(t.msg_title);
			textContent.setText(t.msg_content);
			textTime.setText(t.msg_time);
		}

		@Override
		public void unbind(Context context, View view) {
		}
	}

	class SystemMessageAdapter extends LoadingAdapter<SystemMessage> {

		public SystemMessageAdapter(Context context) {
			super(context);
		}

		@Override
		public int getPageSize() {
			// Reports 40 as the page size to LoadingAdapter.
			return 40;
		}

		@Override
		protected AbsAdapter.ListItemController<SystemMessage> newItemController() {
			SystemItemController controller = new SystemItemController();
			return controller;
		}

		@Override
		public List<SystemMessage> requestData(int pageIndex) {
			String userid = ConfigHelper.getAppConfig(AppContext.getInstance())
					.get("official_user_id", "0");
			List<SystemMessage> list = null;

			if (pageIndex <= 1) {
				pageIndex = 1;
				SystemMessageRsp smRsp = null;

				try {
					if ("0".equals(userid)) {
						handler.sendEmptyMessage(reqNotUserId);
					} else {
						JSONObject json = new JSONObject();
						json.put("user_id", userid);
						long msg_Id = CeSystemMessageUtils
								.getNewestMessageId(userid);
						// Sending the newest stored message id lets the server return only newer
						// messages, which batchCeSystemMessage then saves.
						json.put("msg_id", msg_Id);

						LogUtils.printLogi_WEB_HQX(
								SystemMessageUpdateManager.class, "jsonStr:"
										+ json);
						String response = HttpToolKit
								.post2(URLs.getUrlSystemMessage(),
										json);

						LogUtils.printLogi_WEB_HQX(
								SystemMessageUpdateManager.class, "response:"
										+ response);
						if (!TextUtils.isEmpty(response)) {
							smRsp = JsonUtils.getResult(response,
									SystemMessageRsp.class);
						}

						// A missing or unparsable response counts as a network error, and a
						// nonzero res counts as a server error. Any exception also reports a
						// network error.
						if (smRsp == null) {
							handler.sendEmptyMessage(reqNetWorkError);
						} else if (smRsp.getRes() != 0) {
							handler.sendEmptyMessage(reqError);
						} else {
							CeSystemMessageUtils.batchCeSystemMessage(
									smRsp.getMessages(), userid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(reqNetWorkError);
				}

			}

			// The local page is read even after a failed sync, so messages stored earlier still
			// appear.
			list = CeSystemMessageUtils.getSystemMessage(userid, pageIndex);

			return list;
		}

	}

	/**
	 * This handler is created with the activity on the main thread, so its toasts run there
	 * whichever thread sends the codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case reqNetWorkError:
				showToast("网络出错");
				break;
			case reqError:
				showToast("服务端出错");
				break;
			case reqNotUserId:
				showToast("用户未登录");
				break;
			}

		}
	};

}
