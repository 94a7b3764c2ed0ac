/*
 * Left-side challenger panel. Each of its three constructors turns on drawing and inflates
 * layout_challenger_left into itself, and the draw, layout and measure overrides only delegate to
 * the superclass. Nickname, avatar and score handling all come from LayoutChallengerBase.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.com.sollelor.obbetia.R;

public class LayoutChallengerLeft extends LayoutChallengerBase
{
	public LayoutChallengerLeft(Context context)
	{
		super(context);

		// RelativeLayout, as a ViewGroup, skips onDraw by default; clearing that flag lets onDraw
		// run.
		setWillNotDraw(false);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		// With attachToRoot set to true, the inflated views become children of this layout, not a
		// separate tree.
		li.inflate(R.layout.layout_challenger_left, this, true);
	}

	public LayoutChallengerLeft(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setWillNotDraw(false);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		li.inflate(R.layout.layout_challenger_left, this, true);
	}

	public LayoutChallengerLeft(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setWillNotDraw(false);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);

		li.inflate(R.layout.layout_challenger_left, this, true);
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
}
