/*
 * Shows a paged list of PK records for a defier and challenger id, and lets the listed challenger
 * answer an open PK. initView reads the two ids from the launch intent, attaches a
 * DragListViewController backed by PkInfoListAdapter, and registers a broadcast receiver that
 * onDestroy removes. requestData posts defier, challenger and a pk_id cursor as JSON; onParse
 * turns the reply into rows and moves the cursor to the last row's pk_id, so the next page
 * continues from there. Request failures go to the handler as message codes and appear as toasts,
 * and broadcasts patch a matching row in place. Each row's PK button opens a confirmation dialog
 * and then starts PlayerKillActivity.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.adapter.DragListViewController;
import cn.com.sollelor.obbetia.adapter.LoadingAdapter;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.bean.PkInfoList;
import cn.com.sollelor.obbetia.req.PkInfoReq;
import cn.com.sollelor.obbetia.result.PkInfo;
import cn.com.sollelor.obbetia.result.PkInfoListRsp;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PkInfoListActivity extends AbsActivity {
	/**
	 * Intent extra keys for the two long ids; both startActivity overloads write them and initView
	 * reads them back.
	 */
	public static String EXTRA_DEFIER = "extra_defier";
	public static String EXTRA_CHALLENGER = "extra_challenger";

	private PkInfoListAdapter adapter;
	private DragListViewController<PkInfoList> controller;
	public BitmapUtils mBitmapUtils;

	private final int reqNetWorkError = 100;
	private final int reqError = 101;
	
	/**
	 * defier and challenger are sent on every list request; pk_id is the paging cursor that
	 * requestData sends and onParse advances.
	 */
	private long defier = 0;
	private long challenger = 0;
	private long pk_id =0;
	private ConfigHelper mConfig = null;
	private Context mContext = null;

	/**
	 * Launches the list with the two ids exactly as given.
	 */
	public static void startActivity(Context context, long defier,
			long challenger) {
		Intent intent = new Intent();
		intent.setClass(context, PkInfoListActivity.class);
		intent.putExtra(EXTRA_DEFIER, defier);
		intent.putExtra(EXTRA_CHALLENGER, challenger);
		context.startActivity(intent);
	}

	/**
	 * A userid that does not parse as a long leaves the value at 0, so a non-numeric string
	 * launches with 0 and 0, which initView then reports with a toast.
	 */
	public static void startActivity(Context context, String userid) {
		long defier = 0;
		try {
			defier = Long.parseLong(userid);
		} catch (Exception e) {
		}
		long challenger = 0;
		try {
			challenger = Long.parseLong(userid);
		} catch (Exception e) {
		}
		Intent intent = new Intent();
		intent.setClass(context, PkInfoListActivity.class);
		intent.putExtra(EXTRA_DEFIER, defier);
		intent.putExtra(EXTRA_CHALLENGER, challenger);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.screen_pkinfo_list);

		((TextView) findViewById(R.id.tv_title_name))
				.setText(R.string.pk_info_list);
		mContext = this;
		mConfig = ConfigHelper.getAppConfig(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0.
			defier = intent.getLongExtra(EXTRA_DEFIER, 0);
			challenger = intent.getLongExtra(EXTRA_CHALLENGER, 0);
		}

		// Both ids at zero only triggers the toast; the list is still built and its requests are
		// still sent with zeros.
		if (defier == 0 && challenger == 0) {
			showToast("用户未登录");
		}

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pull_listview_layout);
		controller = new DragListViewController<PkInfoList>(this);
		adapter = new PkInfoListAdapter(this);
		controller.setAdapter(adapter);
		viewGroup.addView(controller.getDragListView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		initBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unitBroastReceiver();
	}	

	private class PkInfoListAdapter extends LoadingAdapter<PkInfoList> {
		public PkInfoListAdapter(Context context) {
			super(context);
		}

		/**
		 * Updates the first row whose pk_id matches the broadcast request, copying the
		 * challenger's data and the defier's score and stamping challenge_time with the current
		 * time. A non-empty challenge_time makes bind draw the row as finished. With no match, the
		 * list is unchanged but still refreshed.
		 */
		public void reflashPkInfoReq(PkInfoReq req){
			long pk_id = req.getPk_id();
			for (int i = 0; i < mList.size() ; i++){
				PkInfoList item = mList.get(i);
				if (item.pk_id != pk_id){
					continue;
				}
				item.defier_score = req.getDefier().getScore();
				item.challenger_user_id = req.getChallenger().getUser_id();
				item.challenger_username = req.getChallenger().getUsername();
				item.challenger_nickname = req.getChallenger().getNickname();
				item.challenger_avatar = req.getChallenger().getAvatar();
				item.challenger_score = req.getChallenger().getScore();
				item.challenge_time = DateUtils.getCurrentTime();
				break;
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		public List<PkInfoList> requestData(int pageIndex) {
			// A page index of 1 or lower resets the cursor to 0, so a refresh starts again from
			// the first page.
			if (pageIndex <= 1) {
				pk_id = 0;
			}
			PkInfoListRsp pilRsp = null;
			try {
				JSONObject json = new JSONObject();
				json.put("defier", defier);
				json.put("challenger", challenger);
				json.put("pk_id", pk_id);
				LogUtils.printLogi_WEB_HQX(PkInfoListActivity.class,
						"jsonStr:" + json);
				String response = HttpToolKit.post2(
						URLs.getUrlPkInfoList(), json);
				LogUtils.printLogi_WEB_HQX(PkInfoListActivity.class,
						"response:" + response);
				if (!TextUtils.isEmpty(response)) {
					pilRsp = JsonUtils.getResult(response,
							PkInfoListRsp.class);
				}
				// A null or unparseable reply counts as a network error, res 0 is success, and any
				// other res counts as a server error; each error is posted to the handler, which
				// shows the toast.
				if (pilRsp == null) {
					handler.sendEmptyMessage(reqNetWorkError);
				} else if (pilRsp.getRes() == 0) {
					return onParse(pilRsp);
				} else {
					handler.sendEmptyMessage(reqError);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Errors and exceptions all end here, so the caller receives an empty list rather than
			// null.
			return new ArrayList<PkInfoList>();
		}

		/**
		 * Flattens each PkInfo into one PkInfoList row, with the defier's fields on the left side
		 * and the challenger's on the right.
		 */
		private List<PkInfoList> onParse(PkInfoListRsp rsp) {
			List<PkInfoList> items = new ArrayList<PkInfoList>();
			if (rsp != null) {
				List<PkInfo> pkInfos = rsp.getPk_list();
				for (int i = 0; i < pkInfos.size(); i++) {
					PkInfo pkInfo = pkInfos.get(i);
					PkInfoList item = new PkInfoList();

					item.pk_id = pkInfo.getPk_id();

					item.defier_user_id = pkInfo.getDefier().getUser_id();
					item.defier_username = pkInfo.getDefier().getUsername();
					item.defier_nickname = pkInfo.getDefier().getNickname();
					item.defier_avatar = pkInfo.getDefier().getAvatar();
					item.defier_score = pkInfo.getDefier().getScore();
					item.defier_msg = pkInfo.getDefier().getLeave_msg();

					item.challenger_user_id = pkInfo.getChallenger()
							.getUser_id();
					item.challenger_username = pkInfo.getChallenger()
							.getUsername();
					item.challenger_nickname = pkInfo.getChallenger()
							.getNickname();
					item.challenger_avatar = pkInfo.getChallenger().getAvatar();
					item.challenger_score = pkInfo.getChallenger().getScore();
					item.challenger_msg = pkInfo.getChallenger()
							.getLeave_msg();

					item.defy_time = pkInfo.getDefy_time();
					item.challenge_time = pkInfo.getChallenge_time();

					items.add(item);

					// Only the last item moves the cursor: a page with pk_ids 9, 8 and 7 leaves
					// pk_id at 7 for the next request. An empty page leaves the cursor unchanged.
					if ((i + 1) == pkInfos.size()) {
						pk_id = item.pk_id;
					}
				}
			}
			return items;
		}

		@Override
		public int getPageSize() {
			// TODO 请求下一页数据的，每页的数量是否和请求第一页数据的数据数量相同
			return 0;
		}

		@Override
		protected AbsAdapter.ListItemController<PkInfoList> newItemController() {
			return new PkInfoListItemController();
		}

	}

	/**
	 * Holds the child views of one inflated row. inflate fills these fields, and bind and unbind
	 * then work on them, so an instance must only be bound to the view it inflated.
	 */
	private class PkInfoListItemController implements
			AbsAdapter.ListItemController<PkInfoList> {
		private TextView tvLeftNickname = null; // 左边选手的昵称
		private TextView tvLeftTime = null; // 左边选手的发起时间
		private TextView tvLeftScore = null; // 左边选手的积分
		private ImageView ivAvatarLeft = null; // 左边选手的头像
		private ImageView ivTrophyLeft = null; // 左边选手的得分奖杯

		private TextView tvRightNickname = null;
		private TextView tvRightTime = null;
		private TextView tvRightScore = null;
		private ImageView ivAvatarRight = null;
		private ImageView ivTrophyRight = null;

		private ImageView ivPK = null; // PK的字样
		private Button btnPk = null; // PK按钮
		private LinearLayout llMsgChallenger = null; //挑战者投的战书
		private LinearLayout llMsgDefier = null; //卫冕者的战书
		private TextView tvMsgChallenger = null;
		private TextView tvMsgDefier = null;

		/**
		 * A null or empty url shows the default head image. Otherwise the shared BitmapUtils field
		 * on the activity is created on first use and loads the image into the view.
		 */
		public void setUserAvatar(String url, ImageView image) {
			if (!TextUtils.isEmpty(url)) {
				if (mBitmapUtils == null) {
					mBitmapUtils = new BitmapUtils();
				}
				mBitmapUtils.loadBitmap(url, image);
			} else {
				image.setImageResource(R.drawable.user_head_small);
			}
		}

		/**
		 * Inflates without a parent and caches every child view needed by bind.
		 */
		public View inflate(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.screen_pkinfo_list_item_layout, null);

			tvLeftNickname = (TextView) view
					.findViewById(R.id.tv_left_nickname);
			tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);
			tvLeftScore = (TextView) view.findViewById(R.id.tv_left_score);
			ivAvatarLeft = (ImageView) view.findViewById(R.id.iv_avatar_left);
			ivTrophyLeft = (ImageView) view.findViewById(R.id.iv_trophy_left);

			tvRightNickname = (TextView) view
					.findViewById(R.id.tv_right_nickname);
			tvRightTime = (TextView) view.findViewById(R.id.tv_right_time);
			tvRightScore = (TextView) view.findViewById(R.id.tv_right_score);
			ivAvatarRight = (ImageView) view.findViewById(R.id.iv_avatar_right);
			ivTrophyRight = (ImageView) view.findViewById(R.id.iv_trophy_right);

			ivPK = (ImageView) view.findViewById(R.id.iv_vs);
			btnPk = (Button) view.findViewById(R.id.btn_pk);
			llMsgDefier = (LinearLayout)view.findViewById(R.id.pk_leave_msg_left_view);
			tvMsgDefier = (TextView)view.findViewById(R.id.pk_leave_msg_left);
			llMsgChallenger = (LinearLayout)view.findViewById(R.id.pk_leave_msg_right_view);
			tvMsgChallenger = (TextView)view.findViewById(R.id.pk_leave_msg_right);				

			return view;
		}

		@Override
		public void bind(Context context, PkInfoList t, int position, View view) {
			tvLeftNickname.setText(t.defier_nickname);
			tvLeftTime.setText(t.defy_time);
			tvLeftScore.setText("得分:" + t.defier_score);
			setUserAvatar(t.defier_avatar, ivAvatarLeft);

			tvRightNickname.setText(t.challenger_nickname);
			tvRightTime.setText(t.challenge_time);
			tvRightScore.setText("得分:" + t.challenger_score);
			setUserAvatar(t.challenger_avatar, ivAvatarRight);
			// An empty leave message hides its bubble; otherwise the bubble shows the nickname, a
			// colon, a line break and then the message.
			if (t.defier_msg.equals("")){
				llMsgDefier.setVisibility(View.GONE);
			}else{
				llMsgDefier.setVisibility(View.VISIBLE);
				tvMsgDefier.setText(t.defier_nickname + ":" + "\n" + t.defier_msg);
			}
	
			if (t.challenger_msg.equals("")){
				llMsgChallenger.setVisibility(View.GONE);
			}else{
				llMsgChallenger.setVisibility(View.VISIBLE);
				tvMsgChallenger.setText(t.challenger_nickname + ":" + "\n" + t.challenger_msg);
			}
			// The stored user id (default "0") is compared as text with the numeric ids, so "42"
			// matches user id 42. The defier who is the local user never gets the button.
			String strUserID = mConfigHelper.get("official_user_id", "0");
			if (strUserID.equals(""+t.defier_user_id)){
				btnPk.setVisibility(View.GONE);
			}
			
			// An empty challenge_time means the PK is still open: no trophies, the open VS image,
			// and the button only for the listed challenger.
			if (t.challenge_time.equals("")) {
				ivTrophyLeft.setVisibility(View.INVISIBLE);
				ivTrophyRight.setVisibility(View.INVISIBLE);
				LogUtils.LogdTest("user id:" + strUserID + " challenger id:" + t.challenger_user_id);
				if (strUserID.equals(""+t.challenger_user_id)) {
					btnPk.setVisibility(View.VISIBLE);
				}else{
					btnPk.setVisibility(View.GONE);
				}

				ivPK.setImageResource(R.drawable.vs_open);
			} else {
				// For a finished PK the trophy goes to the higher score; a tie gives it to the
				// challenger side.
				if (t.defier_score > t.challenger_score) {
					ivTrophyLeft.setVisibility(View.VISIBLE);
					ivTrophyRight.setVisibility(View.INVISIBLE);
				} else {
					ivTrophyLeft.setVisibility(View.INVISIBLE);
					ivTrophyRight.setVisibility(View.VISIBLE);
				}

				ivPK.setImageResource(R.drawable.vs_finish);
				btnPk.setVisibility(View.GONE);
			}

		
			// Set on every bind even when the button is hidden, so a reused view never keeps the
			// previous row's record.
			btnPk.setOnClickListener(new PkClickListener(t));

		}

		@Override
		public void unbind(Context context, View view) {
			// Drops the listener so an unbound view no longer holds its old row.
			btnPk.setOnClickListener(null);
		}

		/**
		 * Starts PlayerKillActivity only when bind_account_status is 1, passing the pk_id, the
		 * defier as the "from" user and the locally bound account as the "to" user; any other
		 * status shows a toast instead.
		 */
		private void directToPk(String fromNickname, String avatar, String fromUserID, long lPkID) {
	
			String strLocalUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
			String strLocalNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");

			LogUtils.LogBind("pk id:" + lPkID);
			
			int officialLoginStatus = ConfigHelper.getAppConfig(mContext).getInt("bind_account_status", 0);
			if (1 == officialLoginStatus){
				Intent intent = new Intent(PkInfoListActivity.this, PlayerKillActivity.class);
				intent.putExtra("pk_id", lPkID);
				String strFromAvatar = avatar;
				String strFromUserID = fromUserID;
				String strFromUserName = fromNickname;
				intent.putExtra("extra_user_avatar_image", strFromAvatar);
				intent.putExtra("from_user_id", strFromUserID);
				intent.putExtra("from_nickname", strFromUserName);
				intent.putExtra("to_user_id", strLocalUserID);
				intent.putExtra("to_nickname", strLocalNickname);
				mContext.startActivity(intent);				
			}else{
				Toast.makeText(mContext, "您还未登录", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Keeps the row that was bound when the listener was created.
		 */
		private class PkClickListener implements View.OnClickListener {
			public PkInfoList infoMain = null;

			public PkClickListener(PkInfoList info) {
				infoMain = info;
			}

			@Override
			public void onClick(View v) {
				
				// Shows a confirmation dialog and then widens its window to the screen width minus
				// fui_margin, for example 1080 px minus 40 px gives 1040 px.
				final DialogPkNotice dlg = new DialogPkNotice(mContext);
				dlg.show();
				dlg.setNotice("是否确定响应PK?");
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
				int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
				lp.width = display.getWidth()-nHMargin;  //设置宽度
				dlg.getWindow().setAttributes(lp);		
				
				dlg.btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// Confirming passes the defier of the captured row as the opponent, with
						// the defier's user id converted to text.
						directToPk(infoMain.defier_nickname, infoMain.defier_avatar, ""+infoMain.defier_user_id, infoMain.pk_id);
					}
				});
				dlg.btnCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg.dismiss();					
					}					
				});

			}
		}
	}
	
	
	/**
	 * Skips unregistering if no receiver was created.
	 */
	private void unitBroastReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initBroadcastReceiver() {
		receiver = new PkInfoListReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.update.pkinfo.list");
		registerReceiver(receiver, mFilter);
	}

	
	private PkInfoListReceiver receiver = null;
	/**
	 * On the update action, reads the "data" extra as a PkInfoReq and applies it to the adapter if
	 * one exists.
	 */
	private class PkInfoListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.update.pkinfo.list".equals(action)) {
				PkInfoReq req = (PkInfoReq)intent.getSerializableExtra("data");
				if (adapter != null) {
					adapter.reflashPkInfoReq(req);
				}
			}		
		}

	
	}
	
	/*
	 * 
	 * 和服务器的交互异常的处理
	 */
	private Handler handler = new Handler() {
		// Maps the two request failure codes to toasts; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case reqNetWorkError:
				showToast("网络出错");
				break;
			case reqError:
				showToast("服务端出错");
				break;
			}
		}
	};	
}
