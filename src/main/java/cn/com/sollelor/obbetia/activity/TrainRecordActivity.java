/*
 * Shows a paged list of the user's stored training records for one record type, with a back
 * button. initView reads the type and title from the launching Intent and the user id from app
 * config. It then gives a TrainRecordAdapter to a PullToRefreshListViewController, whose list view
 * fills the layout container. The adapter loads each page of CeUserTrainRecord rows and wraps each
 * row in a TrainInfoMap. It also makes one TrainRecordListItem per row view, which finds its views
 * once and then binds each position's question, answers, colours, sync state and time. The adapter
 * reads userid and ftype on every page request, so initView sets them before it builds the
 * adapter.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.adapter.LoadingAdapter;
import cn.com.sollelor.obbetia.adapter.PullToRefreshListViewController;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.TrainInfoMap;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserTrainRecordUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainRecordActivity extends AbsActivity implements
		View.OnClickListener {

	/**
	 * Owns the pull-to-refresh list view that initView adds to the layout; TrainRecordAdapter
	 * supplies its rows.
	 */
	private PullToRefreshListViewController<TrainInfoMap> controller;
	private TrainRecordAdapter adapter;
	/**
	 * Stays "0" when no Intent is present; the config lookup also falls back to "0" when no
	 * official user id is stored.
	 */
	private String userid = "0";
	private String ftype = null;
	private String ftitle = null;

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}

	}

	@Override
	protected void initView() {
		setContentView(R.layout.screen_train_record);
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		Intent intent = getIntent();
		// With a null Intent, ftype stays null and the title stays as laid out, yet the list is
		// still built and queried.
		if(intent != null){
			ftype = intent.getStringExtra("train_record_type");
			ftitle = intent.getStringExtra("train_record_title");
			titleView.setText(ftitle);
			userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
		}
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pull_listview_layout);
		controller = new PullToRefreshListViewController<TrainInfoMap>(this);
		adapter = new TrainRecordAdapter(this);
		controller.setAdapter(adapter);
		viewGroup.addView(controller.getPullToRefreshListView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Loads records page by page for the activity's userid and ftype and creates a
	 * TrainRecordListItem for each row view.
	 */
	private class TrainRecordAdapter extends LoadingAdapter<TrainInfoMap> {

		public TrainRecordAdapter(Context context) {
			super(context);
		}

		@Override
		public List<TrainInfoMap> requestData(int pageIndex) {
			List<TrainInfoMap> list = new ArrayList<TrainInfoMap>();
			for (CeUserTrainRecord record : CeUserTrainRecordUtils.getCeUserTrainRecords(userid, ftype,
					pageIndex, getPageSize())) {
				list.add(new TrainInfoMap(record));
			}
			return list;
		}

		@Override
		protected AbsAdapter.ListItemController<TrainInfoMap> newItemController() {
			TrainRecordListItem item = new TrainRecordListItem();
			return item;
		}

		@Override
		public int getPageSize() {
			return 40;
		}
	}

	/**
	 * Holds the views of one row. inflate fills the fields and bind then writes to them, so
	 * inflate must run before bind on the same instance.
	 */
	private class TrainRecordListItem implements
			AbsAdapter.ListItemController<TrainInfoMap> {

		public TextView tvQuestion;
		public TextView tvAnswerA;
		public TextView tvAnswerB;
		public TextView tvAnswerC;
		public TextView tvAnswerD;
		public TextView tvTrainTime;
		public TextView tvUploaded;

		public TrainRecordListItem() {
		}

		@Override
		public View inflate(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.layout_train_info, null);
			tvQuestion = (TextView) view.findViewById(R.id.tv_question);
			tvAnswerA = (TextView) view.findViewById(R.id.tv_answer_a);
			tvAnswerB = (TextView) view.findViewById(R.id.tv_answer_b);
			tvAnswerC = (TextView) view.findViewById(R.id.tv_answer_c);
			tvAnswerD = (TextView) view.findViewById(R.id.tv_answer_d);
			tvTrainTime = (TextView) view.findViewById(R.id.tv_train_time);
			tvUploaded = (TextView) view.findViewById(R.id.tv_uploaded);
			// The asset font goes on the question and the four answers only; the time and upload
			// labels keep the layout's typeface.
			tvQuestion.setTypeface(Typeface.createFromAsset(context.getAssets(),
	                "font/CrashingEnglishs.ttf"));
			tvAnswerA.setTypeface(Typeface.createFromAsset(context.getAssets(),
	                "font/CrashingEnglishs.ttf"));
			tvAnswerB.setTypeface(Typeface.createFromAsset(context.getAssets(),
	                "font/CrashingEnglishs.ttf"));
			tvAnswerC.setTypeface(Typeface.createFromAsset(context.getAssets(),
	                "font/CrashingEnglishs.ttf"));
			tvAnswerD.setTypeface(Typeface.createFromAsset(context.getAssets(),
	                "font/CrashingEnglishs.ttf"));
			return view;
		}

		@Override
		public void bind(Context context, TrainInfoMap info, int position,
				View itemView) {
			// A null or empty question becomes "", and newlines turn into spaces so the text reads
			// as one line when the row is collapsed.
			String strQuestion = info.getQuestion_content();
			if(strQuestion != null && !strQuestion.equals(""))
				strQuestion = strQuestion.replace("\n", " ");
			else
				strQuestion = "";
			// Numbering is one-based: position 0 shows "1、问题:" followed by the question.
			tvQuestion
					.setText((position + 1) + "、" + "问题:" + (strQuestion));
			tvAnswerA.setText("A " + info.getAnswer_a());
			tvAnswerB.setText("B " + info.getAnswer_b());
			tvAnswerC.setText("C " + info.getAnswer_c());
			tvAnswerD.setText("D " + info.getAnswer_d());
			String strUploaded = info.getIsUpload();
			String strIsCorrect = info.getIsCorrect();
			// Both flags are numeric strings; Integer.parseInt throws NumberFormatException on
			// anything else. An isUpload of "0" shows the unsynced label, and any other number
			// shows synced.
			int nCorrect = Integer.parseInt(strIsCorrect);
			int nUploaded = Integer.parseInt(strUploaded);
			if(nUploaded == 0)
				tvUploaded.setText("未同步");
			else
				tvUploaded.setText("已同步");
			// Row views are reused, so all four answers are reset to black first. The option whose
			// text equals the correct answer then turns green; the first equal option wins, in A
			// to D order.
			if (nCorrect == 1) {
				tvAnswerA.setTextColor(Color.BLACK);
				tvAnswerB.setTextColor(Color.BLACK);
				tvAnswerC.setTextColor(Color.BLACK);
				tvAnswerD.setTextColor(Color.BLACK);
				if (info.getCorrectAnswer().equals(info.getAnswer_a())) {
					tvAnswerA.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_b())) {
					tvAnswerB.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_c())) {
					tvAnswerC.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_d())) {
					tvAnswerD.setTextColor(Color.GREEN);
				}
			} else {
				tvAnswerA.setTextColor(Color.BLACK);
				tvAnswerB.setTextColor(Color.BLACK);
				tvAnswerC.setTextColor(Color.BLACK);
				tvAnswerD.setTextColor(Color.BLACK);
				if (info.getCorrectAnswer().equals(info.getAnswer_a())) {
					tvAnswerA.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_b())) {
					tvAnswerB.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_c())) {
					tvAnswerC.setTextColor(Color.GREEN);
				} else if (info.getCorrectAnswer().equals(info.getAnswer_d())) {
					tvAnswerD.setTextColor(Color.GREEN);
				}
				// The user's chosen answer turns red after the green pass, so if both texts match
				// the same option, red wins.
				if (info.getAnswerQuestion().equals(info.getAnswer_a())) {
					tvAnswerA.setTextColor(Color.RED);
				} else if (info.getAnswerQuestion().equals(info.getAnswer_b())) {
					tvAnswerB.setTextColor(Color.RED);
				} else if (info.getAnswerQuestion().equals(info.getAnswer_c())) {
					tvAnswerC.setTextColor(Color.RED);
				} else if (info.getAnswerQuestion().equals(info.getAnswer_d())) {
					tvAnswerD.setTextColor(Color.RED);
				}
			}
			tvTrainTime.setText(info.getAddTime());
			// A new listener is attached on every bind, so the toggle always acts on this row's
			// question view.
			tvQuestion.setOnClickListener(new TVClickListener(tvQuestion));
		}

		@Override
		public void unbind(Context context, View itemView) {
			// Detaches the question listener when the row view is unbound.
			tvQuestion.setOnClickListener(null);
		}

		private class TVClickListener implements View.OnClickListener {
			private TextView tvMain;

			TVClickListener(TextView tv) {
				this.tvMain = tv;
			}

			@Override
			public void onClick(View v) {
				// More than one line means the question is expanded, so a click collapses it to
				// one line; otherwise the click lets it wrap.
				if (tvMain.getLineCount() > 1)
					tvMain.setSingleLine(true);
				else
					tvMain.setSingleLine(false);
			}
		}
	}
}
