/*
 * Draws a semicircular gauge. initScale adds evenly spaced number labels as child views, onLayout
 * places them on a half circle and aligns the needle frame, and showAnimation rotates the needle
 * to the current count's share of 180 degrees. initData supplies a list of levels. The previous
 * and next buttons move a selected index stored on AppContext and call selectLevelMaster, which
 * sets the totals, the info text and the button visibility. Because the buttons are found in
 * onFinishInflate, initData and selectLevelMaster must run only after inflation.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.bean.LevelMasterInfo;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ScaleView extends FrameLayout {

	private FrameLayout flNeedle = null;

	private TextView tvTitle = null;
	private TextView tvInfo = null;
	
	private ArrayList<TextView> listScaleText = null;

	/**
	 * Starting values that initScale overwrites.
	 */
	private int nTotalCount = 6340;
	private int nTotalSec = 10;
	
	private int nCurCount = 0;

	private String strTitle = "";

	/**
	 * Radius and bottom offset in pixels; the attribute constructors replace them with the XML
	 * values or with 240 and 40.
	 */
	private int nRadius = 120;

	private int nBottom = 20;
	
	
	public ScaleView(Context context) {
		super(context);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScaleView);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		nRadius = (int) a.getDimension(R.styleable.ScaleView_radius,
				240.0f);
		nBottom = (int) a.getDimension(R.styleable.ScaleView_bottom,
				40.0f);
		a.recycle();
		LogUtils.LogdTest("ScaleView : " + nRadius);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScaleView);
		nRadius = (int) a.getDimension(R.styleable.ScaleView_radius,
				240.0f);
		nBottom = (int) a.getDimension(R.styleable.ScaleView_bottom,
				40.0f);
		a.recycle();
		LogUtils.LogdTest("ScaleView def : " + nRadius);
	}

	@Override
	protected void onFinishInflate() {
		LogUtils.LogdTest("onFinishInflate");
		flNeedle = (FrameLayout) this.findViewById(R.id.fl_needle);
		tvTitle = (TextView)this.findViewById(R.id.tv_title);
		tvInfo = (TextView)this.findViewById(R.id.tv_info);
		
		prevLevelBtn = (Button)findViewById(R.id.btn_prev);
		prevLevelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The selected position is kept on the AppContext instance rather than in this
				// view, and it stops at 0.
				if( AppContext.getInstance().nLevelMasterIndex > 0 ){
					--AppContext.getInstance().nLevelMasterIndex;
					selectLevelMaster(AppContext.getInstance().nLevelMasterIndex);
					invalidate();
				}
			}
		});
		
		nextLevelBtn = (Button)findViewById(R.id.btn_next);
		nextLevelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// lmiList must already be set by initData; the index stops at the last entry.
				if( AppContext.getInstance().nLevelMasterIndex < (lmiList.size() - 1) ){
					++AppContext.getInstance().nLevelMasterIndex;
					selectLevelMaster(AppContext.getInstance().nLevelMasterIndex);
					invalidate();
				}
			}
		});

		super.onFinishInflate();
	}

	private Button prevLevelBtn,nextLevelBtn;
	
	private List<LevelMasterInfo> lmiList;
	private LevelMasterInfo selectedLmi;
	public void initData(List<LevelMasterInfo> lmiList, int index){
		this.lmiList = lmiList;
		selectLevelMaster(index);
	}
	
	public LevelMasterInfo getSelectedLmi(){
		return this.selectedLmi;
	}
	
	public void selectLevelMaster(int index){
		if( null != lmiList && lmiList.size() > 0 ){
			
			// An out-of-range index falls back to the first entry, so index 5 with 3 levels shows
			// level 0.
			if( index < 0 || index >= lmiList.size() ){
				index = 0;
			}
			
			// INVISIBLE hides a button but keeps its space, so the layout does not shift as the
			// ends are reached.
			if( lmiList.size() == 1 ){
				prevLevelBtn.setVisibility(View.INVISIBLE);
				nextLevelBtn.setVisibility(View.INVISIBLE);
			}else{
				if( index == 0 ){
					prevLevelBtn.setVisibility(View.INVISIBLE);
					nextLevelBtn.setVisibility(View.VISIBLE);
				}else if( index == lmiList.size()-1 ){
					prevLevelBtn.setVisibility(View.VISIBLE);
					nextLevelBtn.setVisibility(View.INVISIBLE);
				}else{
					prevLevelBtn.setVisibility(View.VISIBLE);
					nextLevelBtn.setVisibility(View.VISIBLE);
				}
			}
			
			selectedLmi = lmiList.get(index);
			// Every level is drawn with 10 sections, and the title joins the level name and the
			// language name with no separator.
			this.initScale(selectedLmi.nTotalNum, 10);
			this.setInfo(selectedLmi.strLevelName+selectedLmi.strLangName, selectedLmi.nMasterNum);
			
			
		}
		else{
			// With a null or empty list there is no selection, the total of 0 creates no labels,
			// and the needle rests at 0.
			selectedLmi = null;
			prevLevelBtn.setVisibility(View.INVISIBLE);
			nextLevelBtn.setVisibility(View.INVISIBLE);
			this.initScale(0, 10);
			this.setInfo("未设置级别", 0);
		}
	}
	
	// 初始化刻度尺值
	public void initScale(int nTotal, int nScale) {

		// Earlier labels are removed first so that repeated calls replace the labels instead of
		// adding more.
		if (listScaleText != null) {
			for (TextView tv : listScaleText) {
				removeView(tv);
			}
		}

		listScaleText = new ArrayList<TextView>();

		nTotalCount = nTotal;
		nTotalSec = nScale;
		
		if( nTotalCount > 0 ){
			for (int i = 0; i <= nTotalSec; i++) {
				TextView tv = new TextView(getContext());
				// Count = nTotalCount / nTotalSec * nIndex
				tv.setText("" + (nTotalCount / nTotalSec * i));
				tv.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				addView(tv);
				listScaleText.add(tv);
			}
		}
	}

	public void setInfo(String title, int cur) {
		this.strTitle = title;
		this.nCurCount = cur;

		tvTitle.setText(strTitle);
		// A negative count empties the info line.
		if( nCurCount > -1 )
			tvInfo.setText("已掌握:" + nCurCount);
		else
			tvInfo.setText("");

		// Asks for a new layout pass, which places the labels again and replays the needle
		// animation.
		this.requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int nCenterX = (right - left) / 2;
		// The arc's center is the horizontal middle of the view, nBottom pixels above its bottom
		// edge.
		int nCenterY = bottom - top - nBottom;

		if (listScaleText != null ) {
			
			if( nTotalCount > 0 ){
				// 确定每个refView的位置
				for (int i = 0; i <= nTotalSec; i++) {
	
					TextView tv = listScaleText.get(i);
	
					// The angle step uses integer division, so 10 sections give 18-degree steps; a
					// count that does not divide 180 evenly leaves the last label short of the
					// right end.
					int nAngle = 180 / nTotalSec * i;
					Point p = getRelativePoint(nCenterX, nCenterY, nRadius, nAngle);
	
					// Each label is centered on its point, using the size it got from the previous
					// measure.
					tv.layout(p.x - tv.getWidth() / 2, p.y - tv.getHeight() / 2, p.x
							+ tv.getWidth() / 2, p.y + tv.getHeight() / 2);
	
				}
				// The needle frame's right edge sits on the horizontal center, and its top and
				// bottom stay unchanged.
				int nLeft = (right - left) / 2 - flNeedle.getWidth();
				int nRight = nLeft + flNeedle.getWidth();
	
				flNeedle.layout(nLeft, flNeedle.getTop(), nRight,
						flNeedle.getBottom());
	
				showAnimation(flNeedle);
				
			}
			else{
				int nLeft = (right - left) / 2 - flNeedle.getWidth();
				int nRight = nLeft + flNeedle.getWidth();
	
				flNeedle.layout(nLeft, flNeedle.getTop(), nRight,
						flNeedle.getBottom());
	
				showAnimation(flNeedle);
			}
		}
	}

	/**
	 * 执行显示指针动画
	 * 
	 * @param fl
	 */
	private void showAnimation(FrameLayout fl) {

		// The angle is the count's share of 180 degrees; for example, 3170 of 6340 gives 90
		// degrees, which points straight up.
		float fDegree = nTotalCount > 0 ? nCurCount * 180.0f / nTotalCount : 0;
		float fBias = 30;
		float nDegree1 = fDegree + fBias >= 180 ? 180 : fDegree + fBias;
		float nDegree2 = fDegree - fBias <= 0 ? 0 : fDegree - fBias;

		// The rotation pivots on the frame's right edge at half its height, which onLayout places
		// on the gauge center.
		RotateAnimation mAnimation = new RotateAnimation(0, fDegree,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setFillAfter(true);
		// A 10 ms animation with fillAfter makes the needle jump to its angle and stay there,
		// starting again from 0 on each layout pass.
		mAnimation.setDuration(10);
		fl.startAnimation(mAnimation);
	}

	// 转半圆
	public Point getRelativePoint(int xCenter, int yCenter,
			int nRadius, int nAngle) {
		// Adding 180 puts angle 0 at the left end and 180 at the right end. Screen y grows
		// downward, so 90 degrees, where the sine of 270 is -1, lands above the center.
		nAngle = nAngle + 180;
		Point p = new Point();
		p.x = (int) (xCenter + nRadius * Math.cos(Math.toRadians(nAngle)));
		p.y = (int) (yCenter + nRadius * Math.sin(Math.toRadians(nAngle)));
		return p;
	}
}
