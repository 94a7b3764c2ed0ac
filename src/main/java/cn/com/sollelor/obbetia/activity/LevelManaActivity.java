/*
 * Shows the vocabulary level banks for lang_id 1 in a grid, where tapping a cover toggles its
 * chosen state in the database and unchosen covers are drawn in grayscale. Data is read on a
 * background thread and handed to the grid through handler. The update button runs
 * VocabUpdateTask, and any callback result triggers a reload. On destroy it compares the chosen
 * level ids with those recorded at first load. If they differ, it saves the setting-change flag
 * and broadcasts upload and reset actions.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.LevelBank;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.VocabUpdateTask;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.List;
import java.util.Vector;

public class LevelManaActivity extends AbsActivity implements View.OnClickListener,
		IResultCallback {
	private LevelAdapter adapter;
	private List<LevelBank> lbs;
	private GridView gv_level_bank;

	/**
	 * Vector because it is filled on the loader thread and read in onDestroy on the main thread.
	 */
	private List<Integer> listOldLevel = new Vector<Integer>();
	private int lang_id = 1;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * touch the adapter; any message pushes the current lbs into it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.setList(lbs);
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void initView() {
		setContentView(R.layout.screen_level_mana);

		// The stored level ids are only logged, never parsed.
		String strLeveL = mConfigHelper.get("BIND_ACCOUNT_LEVELIDS", "");
		LogUtils.LogBind("get level:" + strLeveL);

		initLayout();
		loadData();
	}

	private void initLayout() {
		gv_level_bank = (GridView) findViewById(R.id.gv_level_bank);
		adapter = new LevelAdapter(this);
		gv_level_bank.setAdapter(adapter);
		findViewById(R.id.btn_check_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_update:
			doUpdateCheck();
			break;
		default:
			break;
		}
	}

	private void loadData() {
		new Thread() {
			public void run() {
				// If getLevelBanks returns null, the next load is also treated as the first.
				boolean first = lbs == null;
				lbs = CeLangLevelUtils.getLevelBanks(lang_id);
				// Only the first load records them; a reload after an update check keeps those.
				if (first && lbs != null) {
					for (int i = 0; i < lbs.size(); i++) {
						LevelBank b = lbs.get(i);
						if (b.isChoose) {
							listOldLevel.add(b.level_id);
						}
					}
				}
				// Sent even when lbs is null, so the adapter may receive a null list.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void doUpdateCheck() {
		VocabUpdateTask task = new VocabUpdateTask(this, this, lang_id);
		task.request();
	}

	@Override
	public void onPrepareTask(TaskMark taskMark) {
	}

	@Override
	public void onPostResult(TaskMark taskMark, Result result) {
		// Task mark and result are ignored; every callback reloads from the database.
		loadData();
	}

	private class LevelAdapter extends AbsAdapter<LevelBank> {

		public LevelAdapter(Context context) {
			super(context);
		}

		@Override
		protected ListItemController<LevelBank> newItemController() {
			LevelItemController controller = new LevelItemController();
			return controller;
		}

	}

	private class LevelItemController implements
			AbsAdapter.ListItemController<LevelBank> {
		private ImageView imv_book_cover;
		private TextView tv_level_count;
		private TextView tv_level_name;

		@Override
		public View inflate(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.screen_level_item, null);

			imv_book_cover = (ImageView) view.findViewById(R.id.imv_book_cover);
			tv_level_count = (TextView) view.findViewById(R.id.tv_level_count);
			tv_level_name = (TextView) view.findViewById(R.id.tv_level_name);

			return view;
		}

		@Override
		public void bind(Context context, LevelBank t, int position, View view) {
			if (t.isChoose) {
				imv_book_cover
						.setImageResource(R.drawable.image_parctice_cover_default);
			} else {
				// The cover is decoded and converted to grayscale again on each bind of an
				// unchosen item.
				Bitmap Default_Bitmap = BitmapFactory.decodeResource(
						getResources(),
						R.drawable.image_parctice_cover_default);
				Bitmap grayBitmap = ImageUtils.toGrayscale(Default_Bitmap);
				imv_book_cover.setImageBitmap(grayBitmap);
			}
			tv_level_count.setText(String.valueOf(t.level_count));
			tv_level_name.setText(String.valueOf(t.level_name));
			// A new listener per bind; unbind clears it so recycled views don't keep the old item.
			view.setOnClickListener(new LevelClickListener(context, t));
		}

		@Override
		public void unbind(Context context, View view) {
			view.setOnClickListener(null);
		}
	}

	private class LevelClickListener implements View.OnClickListener {

		private Context context;
		private LevelBank item;

		public LevelClickListener(Context context, LevelBank item) {
			this.context = context;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Toggles the same LevelBank object held in lbs, so onDestroy sees the change after it
			// is persisted here.
			if (item.isChoose) {
				item.isChoose = false;
			} else {
				item.isChoose = true;
			}

			CeLangLevelUtils.updateCeLandLevelRelation(item.lang_id,
					item.level_id, item.isChoose);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		// This refresh broadcast is sent on every destroy, whether or not anything changed.
		intent.setAction(WinnyUtils.ACTION_CRASHING_REFRESH_SCALEVIEW);
		sendBroadcast(intent);

		// Built in lbs order, the same order used when listOldLevel was recorded.
		List<Integer> listNewLevel = new Vector<Integer>();
		if (lbs != null) {
			for (int i = 0; i < lbs.size(); i++) {
				LevelBank b = lbs.get(i);
				if (b.isChoose) {
					listNewLevel.add(b.level_id);
				}
			}
		}

		boolean bChanged = false;

		// Comparison is position by position: old [2,5] and new [2,5] is unchanged, new [5,2] or
		// [2] counts as changed.
		if (listNewLevel.size() == listOldLevel.size()) {
			for (int i = 0; i < listNewLevel.size(); i++) {
				int nNew = listNewLevel.get(i);
				int nOld = listOldLevel.get(i);

				if (nNew != nOld) {
					bChanged = true;
					break;
				}
			}
		} else {
			bChanged = true;
		}

		if (bChanged) {
			LogUtils.LogBind("changed send broadcast");
			// 广播通知变化
			ConfigHelper.getAppConfig(this).saveKey(
					ConfigHelper.IS_SETTING_CHANGE, 1);
			Intent in = new Intent();
			in.setAction("obbetia.user_setting.upload");
			sendBroadcast(in);

			Intent in1 = new Intent();
			in1.setAction("obbetia.question.reset");
			sendBroadcast(in1);
		} else {
			LogUtils.LogBind("not changed");
		}

		// The superclass teardown runs only after all broadcasts are sent.
		super.onDestroy();
	}

}
