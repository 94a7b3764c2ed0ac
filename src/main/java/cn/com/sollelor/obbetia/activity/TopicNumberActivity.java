/*
 * Shows a list of topic-count choices and records the tapped one. The row position goes to
 * "topic_number_position", and a mapped count goes to "topic_number". checkPosition mirrors the
 * saved position so the adapter can mark the chosen row with a tick. The list rows animate in when
 * laid out. onDestroy broadcasts a question reset and syncs settings only when SettingInfoUtils
 * reports a change.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.utils.SettingInfoUtils;
import cn.com.sollelor.obbetia.update.ResType;
import cn.com.sollelor.obbetia.update.SettingUpdateManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.PopSeekBar;

public class TopicNumberActivity extends AbsActivity{
	private ListView lv_topic_number;
	private PopSeekBar mPopSeekBar;
	private TextView tv_hint_stress_value;
	private int mProgress = 0;
	/**
	 * Position of the ticked row. On first run nothing is saved yet, so initView sets it to 1.
	 */
	private int checkPosition = 0;
	@Override
	protected void initView() {
		// Pairs with SettingInfoUtils.isChanged() in onDestroy, which gates the reset broadcast
		// and the sync.
		SettingInfoUtils.prepareSetting();
		setContentView(R.layout.screen_topic_number);
		lv_topic_number = (ListView)findViewById(R.id.lv_topic_number);
		// Each label's position is the key that setaTopicNumber maps to a count.
		final String[] topic_number_array = getResources().getStringArray(R.array.topic_number_array);
		this.checkPosition = ConfigHelper.getAppConfig(TopicNumberActivity.this).getInt("topic_number_position", 1);
		final TopicNymberAdapter mAdapter = new TopicNymberAdapter(this,topic_number_array);
		lv_topic_number.setAdapter(mAdapter);
		lv_topic_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the position and its count, then moves the tick by updating checkPosition
				// and refreshing the rows.
				mConfigHelper.saveKey("topic_number_position", position);
				setaTopicNumber( position);
				checkPosition = position;
				mAdapter.notifyDataSetChanged();
			}
			
		});
		/*
		 * 列表入场动画
		 * */
		AnimationSet set = new AnimationSet(true);
		// Each row fades from transparent to opaque while sliding down from one row-height above,
		// both over 200 ms.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row half the 200 ms duration, 100 ms, after the one before
		// it.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		lv_topic_number.setLayoutAnimation(controller);
	}
	/**
	 * Maps positions 0 to 5 onto counts 10, 20, 40, 80, 160 and 0; for example, position 3 saves
	 * 80. Any other position writes no count, so the previous count stays.
	 */
	private void setaTopicNumber(int position) {
		switch (position) {
		
			case 0:{
				mConfigHelper.saveKey("topic_number", 10);
			}
			break;
			case 1:{
				mConfigHelper.saveKey("topic_number", 20);
			}
			break;
			case 2:{
				mConfigHelper.saveKey("topic_number", 40);
			}
			break;
			case 3:{
				mConfigHelper.saveKey("topic_number", 80);
			}
			break;
			case 4:{
				mConfigHelper.saveKey("topic_number", 160);
			}
			break;
			case 5:{
				mConfigHelper.saveKey("topic_number", 0);
			}
			break;
		
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The question reset broadcast and the settings sync only happen when SettingInfoUtils
		// reports the setting changed. The change flag follows the same 1-then-cleared rule
		// as the wallpaper screen.
		if(SettingInfoUtils.isChanged()){
			LogUtils.LogdTest("intent send: obbetia.question.reset");
			// The reset broadcast carries the app GUID as the "guid" extra.
			Intent in= new Intent("obbetia.question.reset");
			in.putExtra("guid", AppHelper.getGUID());
			sendBroadcast(in);
			ConfigHelper.getAppConfig(getApplicationContext()).saveKey(ConfigHelper.IS_SETTING_CHANGE, 1);
			// Syncs only when a connection exists (type not -1). Offline, the change flag stays at
			// 1.
			if(AppHelper.getConnectedType(TopicNumberActivity.this)!=-1){
				new SettingUpdateManager(TopicNumberActivity.this){
					@Override
					public void callbackResult(ResType result) {
						ConfigHelper.getAppConfig(TopicNumberActivity.this.getApplicationContext()).saveKey(ConfigHelper.IS_SETTING_CHANGE, 0);
					}
				}.update(true);
			}
		}else{
			// Nothing changed, so only a log line is written.
			LogUtils.LogdTest("reset not send");
		}
	}
	private static class TopicHolder{
		TextView tv_topic_number;
		ImageView view_option_ischoose;
	}
	/**
	 * One row per label. A row is ticked only when its position equals checkPosition.
	 */
	private class TopicNymberAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private String[] strArray;
		public TopicNymberAdapter(Context ctx,String[] array ){
			strArray = array;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return strArray.length;
		}

		@Override
		public Object getItem(int position) {
			return strArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles rows through TopicHolder, stored as convertView's tag.
			TopicHolder holder = null;
			if(convertView == null){
				holder = new TopicHolder();
				convertView = mInflater.inflate(R.layout.layout_topic_number, null);
				holder.tv_topic_number = (TextView)convertView.findViewById(R.id.tv_topic_number);
				holder.view_option_ischoose = (ImageView)convertView.findViewById(R.id.imv_option_ischoose);
				convertView.setTag(holder);
			}else{
				holder = (TopicHolder)convertView.getTag();
			}
			holder.tv_topic_number.setText(strArray[position]);
			
			if(checkPosition == position){
				holder.view_option_ischoose.setImageResource(R.drawable.option_flag);
			}else{
				// Resource 0 clears the image, so a recycled row never keeps a stale tick.
				holder.view_option_ischoose.setImageResource(0);
			}
			return convertView;
		}
		
	}

}
