package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FlauntMyRankActivity;
import cn.com.sollelor.obbetia.db.bean.FlauntResultNew;

/**
 * FlauntMyRankActivity's dialog for one of its top five: the user's profile, with switches that
 * add or remove the user's QQ and Sina weibo names from the activity's @ lists. It is the
 * activity-hosted twin of FurInfoFragmentDialog, on the same layout, fed from the activity's
 * FlauntResultNew instead of a fragment's RankInfo.
 */
public class FurInfoDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private final FlauntMyRankActivity mActivity;
	private final FlauntResultNew.RankInfoNew info;

	private SwitchCheckButton scbtnQQ = null;
	private SwitchCheckButton scbtnSina = null;

	/**
	 * index must be a valid position in the activity's mResult.lstTop5.
	 */
	public FurInfoDialog(FlauntMyRankActivity activity, int index)
	{
		super(activity, R.style.MyDialogStyle);
		mActivity = activity;
		info = activity.mResult.lstTop5.get(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fur_info, null);

		ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.iv_user);
		if (TextUtils.isEmpty(info.avatar_big))
			ivAvatar.setImageResource(R.drawable.waiter_defautl);
		else
			mActivity.mBitmapUtils.loadBitmap(info.avatar_big, ivAvatar);
		// sex 0 is a girl, anything else a boy.
		((ImageView) rootView.findViewById(R.id.iv_sex)).setImageResource(info.sex == 0
				? R.drawable.icon_sex_girl : R.drawable.icon_sex_boy);
		((TextView) rootView.findViewById(R.id.tv_nickname)).setText("昵称:"
				+ (TextUtils.isEmpty(info.nickname) ? info.username : info.nickname));
		((TextView) rootView.findViewById(R.id.tv_score)).setText("今日得分:" + info.score);
		((TextView) rootView.findViewById(R.id.tv_rank)).setText("今日排名:" + info.rank);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

		scbtnQQ = (SwitchCheckButton) rootView.findViewById(R.id.scbtn_at_qq);
		scbtnSina = (SwitchCheckButton) rootView.findViewById(R.id.scbtn_at_sina);
		// The switches start as the @ lists stand; listeners are set afterwards, so this does not
		// write back.
		initAt(info.qq_weibo_name, (TextView) rootView.findViewById(R.id.tv_qq_weiboname),
				(TextView) rootView.findViewById(R.id.tv_at_qq), scbtnQQ,
				mActivity.listAtQQ.contains(info.qq_weibo_name));
		initAt(info.sina_weibo_name, (TextView) rootView.findViewById(R.id.tv_sina_weiboname),
				(TextView) rootView.findViewById(R.id.tv_at_sina), scbtnSina,
				mActivity.listAtSina.contains(info.sina_weibo_name));
		scbtnQQ.setOnCheckedChangeListener(this);
		scbtnSina.setOnCheckedChangeListener(this);

		setContentView(rootView);
	}

	/**
	 * Without a weibo name the switch is off and disabled.
	 */
	private void initAt(String name, TextView tvName, TextView tvAt, SwitchCheckButton scbtn, boolean bListed)
	{
		boolean bHasName = !TextUtils.isEmpty(name);
		tvName.setText(bHasName ? name : "无");
		tvAt.setText(bHasName ? "@" + name : "@");
		scbtn.setChecked(bHasName && bListed);
		scbtn.setEnabled(bHasName);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.scbtn_at_qq:
				if (isChecked)
					mActivity.addAtQQWeiboName(info.qq_weibo_name);
				else
					mActivity.delAtQQWeiboName(info.qq_weibo_name);
				break;
			case R.id.scbtn_at_sina:
				if (isChecked)
					mActivity.addAtSinaWeiboName(info.sina_weibo_name);
				else
					mActivity.delAtSinaWeiboName(info.sina_weibo_name);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
