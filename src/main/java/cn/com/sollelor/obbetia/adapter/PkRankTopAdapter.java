/*
 * Binds a cursor of leaderboard rows to list items and lets the user start a PK match from a row.
 * newView inflates the item and caches its child views in a RankTopHolder set as the tag. bindView
 * reads the columns by position, fills the holder and installs a click listener on the PK button.
 * The click checks that the row is not the stored official user and that the network is up, then
 * shows a confirmation dialog; confirming calls directToPk. The context must be an Activity,
 * because the click handler casts it.
 */
package cn.com.sollelor.obbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

public class PkRankTopAdapter extends CursorAdapter{

	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = new BitmapUtils();
	private Context mContext;
	
	public PkRankTopAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
    /**
     * Child views of one row, built once in newView and read back from the view tag in bindView.
     */
    public static class RankTopHolder {
    	ImageView imv_rank_user_avatar;
    	ImageView imv_rank_user_sex;
    	TextView  tv_rank_user_name;
    	TextView  tv_user_top_rank;
    	TextView  tv_top_user_score;
    	ImageView imv_pk;
    }
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
			RankTopHolder holder = (RankTopHolder)view.getTag();
		
		// Cursor columns: 0 user id, 1 user name, 2 nickname, 3 sex, 4 score, 5 rank, 6 avatar
		int rank = cursor.getInt(5);
		// Ranks 1 to 3 show a badge background with no text. Any other rank clears the background
		// with resource 0 and prints the number, which also resets a recycled row that last showed
		// a badge.
		switch(rank) {
		case 1:
			holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_1);
			holder.tv_user_top_rank.setText("");
			break;
			
		case 2:
			holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_2);
			holder.tv_user_top_rank.setText("");
			break;
			
		case 3:
			holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_3);
			holder.tv_user_top_rank.setText("");
			break;

		default:
			holder.tv_user_top_rank.setBackgroundResource(0);
			holder.tv_user_top_rank.setText(String.valueOf(rank));
			break;
		
		}    
		
		final String user_id = cursor.getString(0);
		// Stored under its own key so the holder in the default tag stays intact.
		view.setTag(R.id.tag_beviewed_user_id, user_id);
		final String nick_name = cursor.getString(2);
		String name;
		// A null or empty nickname falls back to the user name in column 1.
		if(!TextUtils.isEmpty(nick_name)) {
			name = nick_name;
		} else {
			String user_name = cursor.getString(1);
			name = user_name;
		}
		holder.tv_rank_user_name.setText(name);
		int sex = cursor.getInt(3);
		// Only 0 shows the girl icon; every other value shows the boy icon.
		if(sex == 0) {
			holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_girl);
		} else {
			holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_boy);
		}    
		int score = cursor.getInt(4);
		holder.tv_top_user_score.setText(String.format(mContext.getString(R.string.top_rank_score), score));
		final String avatarUrl = cursor.getString(6);
		// A null or empty avatar URL shows the default head image instead.
		if(!TextUtils.isEmpty(avatarUrl)) {
			mBitmapUtils.loadBitmap(avatarUrl, holder.imv_rank_user_avatar);
		} else {
			holder.imv_rank_user_avatar.setImageResource(R.drawable.user_head_small);
		}    
		
		// Final copy so the anonymous listeners below can capture it.
		final String pkName = name;
		// Each bind replaces the listener, so a recycled button always acts on the row's current
		// user.
		holder.imv_pk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping one's own row stops here with a toast; the stored official id defaults
				// to an empty string.
				final String fromUserID = ConfigHelper.getAppConfig(mContext)
								.loadKey("official_user_id", "");
				if(user_id.equals(fromUserID)) {
					Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isNetworkAvailable = NetUtil.isNetworkConnected(mContext);
				if(!isNetworkAvailable) {
					Toast.makeText(mContext, "没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Throws ClassCastException if the adapter was given a non-Activity context.
				final WindowManager wm  = ((Activity)mContext).getWindowManager();
				final Display d = wm.getDefaultDisplay();
				
				final DialogPkNotice dlg = new DialogPkNotice(mContext);
				dlg.show();

				dlg.setNotice("是否与" + pkName + "进行PK?");

				WindowManager.LayoutParams lp1 = dlg.getWindow().getAttributes();
				int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
				// The dialog width is the screen width less the fui_margin dimension: a 1080-pixel
				// display with a 48-pixel margin gives 1032.
				lp1.width = d.getWidth() - nHMargin1;
				dlg.getWindow().setAttributes(lp1);
				
				dlg.btnConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first, whether or not directToPk goes on to
						// start the match.
						dlg.dismiss();
						directToPk(pkName, avatarUrl, user_id);
					}
				});
				
				dlg.btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		RankTopHolder holder = new RankTopHolder();
		
		View view = mInflater.inflate(R.layout.layout_pk_rank_top_item, null);
		
		holder.imv_rank_user_avatar = (ImageView)view.findViewById(R.id.imv_rank_user_avatar);
		holder.imv_rank_user_sex = (ImageView)view.findViewById(R.id.imv_rank_user_sex);
		holder.tv_rank_user_name = (TextView)view.findViewById(R.id.tv_rank_user_name);
		holder.tv_user_top_rank = (TextView)view.findViewById(R.id.tv_user_top_rank);
		holder.tv_top_user_score = (TextView)view.findViewById(R.id.tv_top_user_score);
		holder.imv_pk = (ImageView)view.findViewById(R.id.imv_pk);
		
		view.setTag(holder);
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Runs on confirm. It repeats the self check against the stored official id, then builds the
	 * intent from the stored ids, the stored nickname and the row's values.
	 */
	private void directToPk(String toNickname, String avatar, String toUserID) {
        final String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
        final String fromNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");

		if(toUserID.equals(fromUserID)) {
			Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
			return;
		}
	
		// Status defaults to 0 when never stored. Only BIND_OFFICIAL_ACCOUNT_SUCCESS opens
		// PlayerKillActivity with a pk_id of 0; any other status shows a not-logged-in toast.
		int officialLoginStatus = ConfigHelper.getAppConfig(mContext).getInt("bind_account_status", 0);
		if(AppConstants.BIND_OFFICIAL_ACCOUNT_SUCCESS == officialLoginStatus) {
	    	Intent intent=new Intent(mContext, PlayerKillActivity.class);
	        intent.putExtra("pk_id", 0L);
			intent.putExtra("extra_user_avatar_image", avatar);
	        intent.putExtra("from_user_id", fromUserID);
	        intent.putExtra("from_nickname", fromNickname);
	        intent.putExtra("to_user_id", toUserID);
	        intent.putExtra("to_nickname", toNickname);
	        mContext.startActivity(intent);        
		} else {
			Toast.makeText(mContext, "您还未登录", Toast.LENGTH_SHORT).show();
		}
	}

}
