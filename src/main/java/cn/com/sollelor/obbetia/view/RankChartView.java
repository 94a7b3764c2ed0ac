/*
 * Ranking chart view built on CommonView. Both constructors run initView after the superclass
 * constructor, which creates five local ImageViews, and its addView(Context) override has an empty
 * body.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RankChartView extends CommonView
{
	public RankChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public RankChartView(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		ImageView top = new ImageView(getContext());
		ImageView second = new ImageView(getContext());
		ImageView third = new ImageView(getContext());
		ImageView forth = new ImageView(getContext());
		ImageView fifth = new ImageView(getContext());
	}

	@Override
	protected void addView(Context context)
	{
	}
}
