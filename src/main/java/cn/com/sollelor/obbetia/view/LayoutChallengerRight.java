/*
 * Right-side challenger panel. Like the left panel, every constructor enables drawing and inflates
 * layout_challenger_right into itself, and the draw, layout and measure overrides only delegate.
 * It also repeats the base view lookup in onFinishInflate and overrides addScore with the same
 * accumulate-and-format logic as LayoutChallengerBase.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

public class LayoutChallengerRight extends LayoutChallengerBase
{
	/**
	 * Initialised here but not read by any method shown in this class.
	 */
	private String strNickname = "";
	private Bitmap bmpAvatar = null;

	public LayoutChallengerRight(Context context)
	{
		super(context);

		setWillNotDraw(false);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		li.inflate(R.layout.layout_challenger_right, this, true);
	}

	public LayoutChallengerRight(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setWillNotDraw(false);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		li.inflate(R.layout.layout_challenger_right, this, true);
	}

	public LayoutChallengerRight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setWillNotDraw(false);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		li.inflate(R.layout.layout_challenger_right, this, true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Same three id lookups as the base class, so these ids must exist in layout_challenger_right.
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
	 * Adds to nTotalScore and shows it padded to four digits; for example, 9 plus 1 gives "0010".
	 */
	@Override
	public void addScore(long nScore)
	{
		nTotalScore += nScore;
		
		String strScore = String.format("%04d", nTotalScore);
		tvScore.setText("得分:" + strScore);
	}
}
