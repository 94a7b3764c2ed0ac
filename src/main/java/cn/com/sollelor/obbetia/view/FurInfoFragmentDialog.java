/*
 * Shows one ranked user's profile from a RankInfo in a dialog: avatar, sex icon, nickname, today's
 * score and rank, and the QQ and Sina weibo names. Each name has a switch that controls whether it
 * is @-mentioned. onCreate fills the views and sets each switch from two facts: whether the name
 * exists, and whether the host activity's listAtQQ/listAtSina already holds it. Only then does
 * bFinish become true, so onCheckedChanged ignores these setup changes. Later toggles are
 * forwarded as add/del calls to the owning fragment, dispatched on whether it is a
 * FlauntCommonFragment or a FlauntXuebaFragment.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FlauntCommonTabActivity;
import cn.com.sollelor.obbetia.bean.RankInfo;
import cn.com.sollelor.obbetia.fragment.FlauntBaseFragment;
import cn.com.sollelor.obbetia.fragment.FlauntCommonFragment;
import cn.com.sollelor.obbetia.fragment.FlauntXuebaFragment;

public class FurInfoFragmentDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private ImageView ivAvatar = null;
	private TextView tvNickName = null;
	private TextView tvScore = null;
	private TextView tvRank = null;
	private ImageView ivSex = null;
	private TextView tvQQWeiboName = null;
	private TextView tvSinaWeiboName = null;
	
	private TextView tvAtQQ = null;
	private TextView tvAtSina = null;
	private SwitchCheckButton scbtnQQ = null;
	private SwitchCheckButton scbtnSina = null;
	
	/**
	 * Host activity; unCheckQQ and unCheckSina read its listAtQQ and listAtSina to see which names
	 * are already mentioned.
	 */
	private FlauntCommonTabActivity mTabActivity;

	/**
	 * Supplies mBitmapUtils for the avatar and receives the add/del calls when a switch is
	 * toggled.
	 */
	private FlauntBaseFragment mFlauntFragment;
	
	//rank info
	private RankInfo info = null;
	
	/**
	 * Stays false while onCreate sets the switches, so their initial states are not forwarded to
	 * the fragment as user toggles.
	 */
	private boolean bFinish = false;
	
	private Button btnConfirm = null;
	
	/**
	 * The context is cast to FlauntCommonTabActivity, so any other Context throws
	 * ClassCastException here.
	 */
	public FurInfoFragmentDialog(Context context, FlauntBaseFragment fragment, RankInfo info)
	{
		super(context, R.style.MyDialogStyle);
		mTabActivity = ((FlauntCommonTabActivity) context);
		mFlauntFragment = fragment;
		
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fur_info, null);
		
		ivAvatar = (ImageView) rootView.findViewById(R.id.iv_user);
		ivSex = (ImageView) rootView.findViewById(R.id.iv_sex);
		tvNickName = (TextView) rootView.findViewById(R.id.tv_nickname);
		tvScore = (TextView) rootView.findViewById(R.id.tv_score);
		tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
		tvQQWeiboName = (TextView) rootView.findViewById(R.id.tv_qq_weiboname);
		tvSinaWeiboName = (TextView) rootView.findViewById(R.id.tv_sina_weiboname);
		tvAtQQ = (TextView) rootView.findViewById(R.id.tv_at_qq);
		tvAtSina = (TextView) rootView.findViewById(R.id.tv_at_sina);
		btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		
		scbtnQQ = (SwitchCheckButton) rootView.findViewById(R.id.scbtn_at_qq);
		scbtnSina = (SwitchCheckButton) rootView.findViewById(R.id.scbtn_at_sina);
		scbtnQQ.setOnCheckedChangeListener(this);
		scbtnSina.setOnCheckedChangeListener(this);
		
		try
		{
			// Any exception while filling the views, for example a NullPointerException from a
			// null info, lands in the catch below and dismisses the dialog.
			String bigAvatar = info.getAvatar_big();
			
			if (TextUtils.isEmpty(bigAvatar))
			{
				ivAvatar.setImageResource(R.drawable.waiter_defautl);
			}
			else
			{
				mFlauntFragment.mBitmapUtils.loadBitmap(bigAvatar, ivAvatar);
			}

			// Only the exact string "0" picks the girl icon; any other value, including null,
			// shows the boy icon.
			if ("0".equals(info.getSex()))
			{
				ivSex.setImageResource(R.drawable.icon_sex_girl);
			}
			else
			{
				ivSex.setImageResource(R.drawable.icon_sex_boy);
			}			
			
			String nickName = info.getNickname();
			// A null or empty nickname falls back to the username.
			if (TextUtils.isEmpty(nickName))
			{
				tvNickName.setText("昵称:" + info.getUsername());
			}
			else
			{
				tvNickName.setText("昵称:" + nickName);
			}

			tvScore.setText("今日得分:" + info.getScore());
			tvRank.setText("今日排名:" + info.getRank());
			
			String qqWeiboName = info.getQq_weibo_name();
			
			// Without a QQ name the switch is forced off and disabled, so it can never forward an
			// empty name, and the @ label shows only "@".
			if (TextUtils.isEmpty(qqWeiboName))
			{
				tvQQWeiboName.setText("无");
				
				tvAtQQ.setText("@");
				
				scbtnQQ.setChecked(false);
				scbtnQQ.setEnabled(false);
			}
			else
			{
				tvQQWeiboName.setText(qqWeiboName);
				
				tvAtQQ.setText("@" + qqWeiboName);
				
				// The switch starts on, then unCheckQQ turns it off unless the name is already in
				// the activity's list; bFinish is still false, so neither change reaches the
				// fragment.
				scbtnQQ.setChecked(true);
				scbtnQQ.setEnabled(true);
				
				unCheckQQ(qqWeiboName);
			}
			
			String sinaWeiboName = info.getSina_weibo_name();
			
			if (TextUtils.isEmpty(sinaWeiboName))
			{
				tvSinaWeiboName.setText("无");
				
				tvAtSina.setText("@");
				
				scbtnSina.setChecked(false);
				scbtnSina.setEnabled(false);
			}
			else
			{
				tvSinaWeiboName.setText(sinaWeiboName);
				
				tvAtSina.setText("@" + sinaWeiboName);
				
				scbtnSina.setChecked(true);
				scbtnSina.setEnabled(true);
				
				unCheckSina(sinaWeiboName);
			}
		}
		catch (Exception e)
		{
			FurInfoFragmentDialog.this.dismiss();
		}
		
		setContentView(rootView);
		
		// From here on, switch changes are treated as user choices and forwarded.
		bFinish = true;
	}
	
	/**
	 * Linear scan of the activity's QQ list. For example, with listAtQQ = ["a","b"], the name "b"
	 * returns at i=1 and stays checked, while "c" falls through and is unchecked. strName must be
	 * non-null; onCreate only calls this with a non-empty name.
	 */
	public void unCheckQQ(String strName)
	{
		for(int i=0; i<mTabActivity.listAtQQ.size(); i++)
		{
			String str = mTabActivity.listAtQQ.get(i);
			
			if(strName.equals(str))
				return;		
		}
		
		scbtnQQ.setChecked(false);
	}
	
	/**
	 * Same rule as unCheckQQ, applied to the Sina list and switch.
	 */
	public void unCheckSina(String strName)
	{
		for (int i = 0; i < mTabActivity.listAtSina.size(); i++)
		{
			String str = mTabActivity.listAtSina.get(i);

			if (strName.equals(str))
				return;
		}

		scbtnSina.setChecked(false);		
	}
	
	
	/**
	 * The name sent is read from info at the moment of the toggle. A fragment that is neither
	 * FlauntCommonFragment nor FlauntXuebaFragment receives nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(bFinish==false)
			return;
		
		switch(buttonView.getId())
		{
			case R.id.scbtn_at_qq:
				if(info!=null)
				{
					if(isChecked)
					{
						if(mFlauntFragment instanceof FlauntCommonFragment)
						{
							((FlauntCommonFragment) mFlauntFragment).addAtQQWeiboName(info.getQq_weibo_name());
						}
						else if(mFlauntFragment instanceof FlauntXuebaFragment)
						{
							((FlauntXuebaFragment) mFlauntFragment).addAtQQWeiboName(info.getQq_weibo_name());
						}
					}
					else
					{
						if(mFlauntFragment instanceof FlauntCommonFragment)
						{
							((FlauntCommonFragment) mFlauntFragment).delAtQQWeiboName(info.getQq_weibo_name());
						}
						else if(mFlauntFragment instanceof FlauntXuebaFragment)
						{
							((FlauntXuebaFragment) mFlauntFragment).delAtQQWeiboName(info.getQq_weibo_name());
						}
					}
				}
				break;
			case R.id.scbtn_at_sina:
				if(info!=null)
				{
					if(isChecked)
					{
						if(mFlauntFragment instanceof FlauntCommonFragment)
						{
							((FlauntCommonFragment) mFlauntFragment).addAtSinaWeiboName(info.getSina_weibo_name());
						}
						else if(mFlauntFragment instanceof FlauntXuebaFragment)
						{
							((FlauntXuebaFragment) mFlauntFragment).addAtSinaWeiboName(info.getSina_weibo_name());
						}
					}
					else
					{
						if(mFlauntFragment instanceof FlauntCommonFragment)
						{
							((FlauntCommonFragment) mFlauntFragment).delAtSinaWeiboName(info.getSina_weibo_name());
						}
						else if(mFlauntFragment instanceof FlauntXuebaFragment)
						{
							((FlauntXuebaFragment) mFlauntFragment).delAtSinaWeiboName(info.getSina_weibo_name());
						}
					}
				}
				break;	
			default:
				break;
		}
	}
	/**
	 * Confirm only closes the dialog; toggles have already been forwarded as they happened, so
	 * there is nothing left to save.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_confirm:
				FurInfoFragmentDialog.this.dismiss();
			break;
		}
	}
}
