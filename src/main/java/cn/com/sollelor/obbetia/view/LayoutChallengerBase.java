/*
 * Base layout for a challenger panel showing a nickname, an avatar and a running score. Subclasses
 * supply the child layout, and onFinishInflate looks up the three views by id. The score is held
 * in nTotalScore and rendered zero-padded to at least four digits.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.BitmapUtils;

public class LayoutChallengerBase extends RelativeLayout
{
	protected ImageView ivAvatar = null;
	protected TextView tvNickname = null;
	protected TextView tvScore = null;
	
	public long nTotalScore = 0;
	
	/**
	 * Each panel owns its own BitmapUtils for loading avatars from a URL.
	 */
	private BitmapUtils mBitmapUtils = new BitmapUtils();

	public LayoutChallengerBase(Context context)
	{
		super(context);
	}

	public LayoutChallengerBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LayoutChallengerBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * The view fields are only assigned here, so the setters below need this to have run first, or
	 * they throw NullPointerException.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		tvScore = (TextView) findViewById(R.id.tv_score);	
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
	}
	
	/**
	 * A null or empty URL shows the bundled small head drawable; otherwise BitmapUtils loads the
	 * image from the URL into ivAvatar.
	 */
	public void setNameAndAvatar(String name, String url)
	{
		tvNickname.setText(name);
		
		if(TextUtils.isEmpty(url))
		{
			ivAvatar.setImageResource(R.drawable.user_head_small);
		}
		else
		{
			mBitmapUtils.loadBitmap(url, ivAvatar);
		}
	}
	
	public void setNameAndAvatar(String name, Bitmap bitmap)
	{
		tvNickname.setText(name);
		ivAvatar.setImageBitmap(bitmap);
	}	
	
	/**
	 * Accumulates rather than replaces. For example, a total of 7 plus 35 gives 42, shown as
	 * "0042"; totals above four digits print in full, such as 12345.
	 */
	public void addScore(long nScore)
	{
		nTotalScore += nScore;
		
		String strScore = String.format("%04d", nTotalScore);
		tvScore.setText("得分:" + strScore);
	}
	
	/**
	 * Replaces the running total, for example to reset it with 0, shown as "0000".
	 */
	public void setScore(long nScore)
	{
		nTotalScore = nScore;
		
		String strScore = String.format("%04d", nTotalScore);
		tvScore.setText("得分:" + strScore);
	}	
	
}
