/*
 * Binds leaderboard entries held as a list of PkRankTop objects, using the same row layout and PK
 * flow as PkRankTopAdapter. getView inflates a row only when none is recycled, caches its children
 * in a RankTopHolder tag, fills it from the item and installs a PK click listener. The click
 * checks for the user's own row and for a network connection, then asks for confirmation in a
 * dialog. Confirming calls directToPk, which starts PlayerKillActivity only when the stored bind
 * status is success. The context must be an Activity because the click handler casts it.
 */
package cn.com.sollelor.obbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.PkRankTop;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

import java.util.List;

public class PkRankTopNetAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils = new BitmapUtils();
	
    /**
     * getCount treats null as empty, while getItem indexes it directly.
     */
    private List<PkRankTop> lstPkRankTop;
    private Context mContext;

	public PkRankTopNetAdapter(Context ctx, List<PkRankTop> list) {
		lstPkRankTop = list;
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return (lstPkRankTop == null)?0:lstPkRankTop.size();
	}

	@Override
	public PkRankTop getItem(int position) {
		return lstPkRankTop.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Cached child views of one row, stored as the row's default tag.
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
	public View getView(int position, View view, ViewGroup parent) {
		RankTopHolder holder = null;
		// Only a newly inflated row runs findViewById; a recycled one brings its holder in its
		// tag.
		if(view == null) {
			holder = new RankTopHolder();
			view = mInflater.inflate(R.layout.layout_pk_rank_top_item, null);
			
			holder.imv_rank_user_avatar = (ImageView)view.findViewById(R.id.imv_rank_user_avatar);
			holder.imv_rank_user_sex = (ImageView)view.findViewById(R.id.imv_rank_user_sex);
			holder.tv_rank_user_name = (TextView)view.findViewById(R.id.tv_rank_user_name);
			holder.tv_user_top_rank = (TextView)view.findViewById(R.id.tv_user_top_rank);
			holder.tv_top_user_score = (TextView)view.findViewById(R.id.tv_top_user_score);
			holder.imv_pk = (ImageView)view.findViewById(R.id.imv_pk);
			
			view.setTag(holder);
		} else {
			holder = (RankTopHolder)view.getTag();
		}
		
		PkRankTop rankTop = getItem(position);
		int rank = rankTop.getRank();
		// Ranks 1 to 3 get a badge background and no text. Any other rank clears the background
		// and prints the number, so a recycled row never keeps a stale badge.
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
		
		final String user_id = rankTop.getUser_id();
		// Kept under a separate key so the holder tag is not replaced.
		view.setTag(R.id.tag_beviewed_user_id, user_id);
		String nick_name = rankTop.getNickname();
		String name;
		// A null or empty nickname falls back to the user name.
		if(!TextUtils.isEmpty(nick_name)) {
			name = nick_name;
		} else {
			String user_name = rankTop.getUsername();
			name = user_name;
		}
		holder.tv_rank_user_name.setText(name);
		String sex = rankTop.getSex();
		// Sex arrives as a string here. Only "0" shows the girl icon, and anything else, null
		// included, shows the boy icon.
		if("0".equals(sex)) {
			holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_girl);
		} else {
			holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_boy);
		}    
		int score = rankTop.getScore();
		holder.tv_top_user_score.setText(String.format(mContext.getString(R.string.top_rank_score), score));
		final String avatarUrl = rankTop.getAvatar();
		// A null or empty avatar URL shows the default head image instead.
		if(!TextUtils.isEmpty(avatarUrl)) {
			mBitmapUtils.loadBitmap(avatarUrl, holder.imv_rank_user_avatar);
		} else {
			holder.imv_rank_user_avatar.setImageResource(R.drawable.user_head_small);
		}    
		
		final String pkName = name;
		// A new listener is set on each bind and captures this row's id, name and avatar, so a
		// recycled button acts on the current row.
		holder.imv_pk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final String fromUserID = ConfigHelper.getAppConfig(mContext)
								.loadKey("official_user_id", "");
				// Tapping one's own row ends here with a toast; the stored official id defaults to
				// an empty string.
				if(user_id.equals(fromUserID)) {
					Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isNetworkAvailable = NetUtil.isNetworkConnected(mContext);
				if(!isNetworkAvailable) {
					Toast.makeText(mContext, "没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Needs an Activity context; any other context type throws ClassCastException
				// here.
				final WindowManager wm  = ((Activity)mContext).getWindowManager();
				final Display d = wm.getDefaultDisplay();
				
				final DialogPkNotice dlg = new DialogPkNotice(mContext);
				dlg.show();

				dlg.setNotice("是否发起与" + pkName + "PK?");

				WindowManager.LayoutParams lp1 = dlg.getWindow().getAttributes();
				int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
				// The dialog width is the display width minus fui_margin in pixels; for example,
				// 720 − 32 = 688.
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
		
		return view;
	}   
	
	/**
	 * Called only from the confirm button. It checks the user's own id again against the stored
	 * official id before building the intent.
	 */
	private void directToPk(String toNickname, String avatar, String toUserID) {
        final String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
        final String fromNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");

			if(toUserID.equals(fromUserID)) {
				Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
				return;
			}
		
			// Status defaults to 0 when unset. The intent carries a pk_id of 0, both sides' ids
			// and nicknames, and the avatar URL. Any status other than
			// BIND_OFFICIAL_ACCOUNT_SUCCESS shows a not-logged-in toast instead.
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
