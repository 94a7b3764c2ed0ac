/*
 * Draws a bar chart of counts per date: the axes, tick marks and y-scale labels are painted on the
 * canvas, while each bar and its date caption are child views placed during layout. setChartData
 * takes the list, rebuilds the children through updateView, and asks for a redraw and a new
 * layout. onMeasure sizes the view, onLayout places the children and onDraw paints the axes.
 * onLayout and drawAxis work out the same geometry from the margin fields and the same count per
 * gridline step from the largest count, shared through nCellValue, so each bar's height matches
 * the labels beside it.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;

public class StatChart extends ViewGroup{
	private ArrayList<ChartData> mListChartData = new ArrayList<ChartData>();
	private Paint mPaint = null;
	private int leftMargin = 15;
	private int rightMargin = 15;
	private int topMargin = 15;
	private int bottomMargin = 15;
	/**
	 * Space kept for axis text; together with nSpaceText, nDotLen and the 15 px margins it puts
	 * the y axis at x = 47 and the x axis 47 px above the bottom edge.
	 */
	private int nTextHeight = 24;
	private Context mContext = null;
	private int nDotLen = 5;
	private int nSpaceText = 3;
	private int nChartMarLeft = 10; //图表左边距
	private int nChartMarRight = 10; //图表右边距
	/**
	 * Year/month caption at the top right; it is created once, but must be added again on each
	 * updateView because removeAllViews detaches it.
	 */
	private TextView tvIndicator = null;
	/**
	 * Width in px of each bar view set in onLayout.
	 */
	private int nPolarWidth = 20; //展示宽度
	/**
	 * Count that one of the five gridline steps stands for; both drawAxis and onLayout overwrite
	 * it, and it keeps its previous value when the largest count is above 5000, because no branch
	 * matches then.
	 */
	private int nCellValue = 20;
	
	public StatChart(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		setWillNotDraw(false);
		mContext = context;
		tvIndicator = new TextView(mContext);
		tvIndicator.setText("");
		tvIndicator.setTextSize(24);
	}

	public StatChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		setWillNotDraw(false);
		mContext = context;
		tvIndicator = new TextView(mContext);
		tvIndicator.setText("");
		tvIndicator.setTextSize(24);
	}

	public StatChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		setWillNotDraw(false);
		mContext = context;
		tvIndicator = new TextView(mContext);
		tvIndicator.setText("");
		tvIndicator.setTextSize(24);
	}
	
	/**
	 * Keeps a reference to the caller's list, so later changes to it show up on the next layout or
	 * draw; the child views are rebuilt at once.
	 */
	public void setChartData(ArrayList<ChartData> lstData){
		mListChartData = lstData;
		
		LogUtils.LogeTest("setChartData height:"+getMeasuredHeight()+" width:"+getMeasuredWidth());
		
		updateView();
		invalidate();
		requestLayout();
	}
	
	private void updateView(){
		// Each call makes new views for every entry, so the old bars and captions must be removed
		// first or they would stay attached.
		removeAllViews();
		if(mListChartData != null){
			for(int i=0;i<mListChartData.size();i++){
				ChartData cd = mListChartData.get(i);
				// The views are stored on the entry itself so that onLayout can find the caption
				// and bar that belong to the same data point.
				cd.tvDateNum = new TextView(getContext());
				cd.tvDateNum.setText(DateUtils.getSimpleTime(cd.dtPolar));
				cd.tvDateNum.setTextSize(18);
				LayoutParams lp = cd.tvDateNum.getLayoutParams();
				if(lp != null){
					lp.width = LayoutParams.WRAP_CONTENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					cd.tvDateNum.setLayoutParams(lp);
				}else{
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					cd.tvDateNum.setLayoutParams(lp);
				}
		
				
				// Bar for the count; onMeasure gives it a fixed 10x10 size, and onLayout then sets
				// its real bounds.
				cd.ivCount = new ImageView(getContext());
				cd.ivCount.setBackgroundColor(Color.BLACK);
				
				LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cd.ivCount.setLayoutParams(lp2);
				
				addView(cd.tvDateNum);
				addView(cd.ivCount);
			}
			
			if(mListChartData.size() > 0){
				ChartData cdStart = mListChartData.get(0);
				ChartData cdEnd = mListChartData.get(mListChartData.size()-1);
				int nStartMonth = cdStart.dtPolar.getMonth();
				int nEndMonth = cdEnd.dtPolar.getMonth();
				
				// Only the month fields are compared, so a range is shown whenever the first and
				// last entries differ in month; Date.getYear counts from 1900 and getMonth from
				// zero, hence the +1900 and +1 when formatting.
				if(nStartMonth != nEndMonth){
					tvIndicator.setText((cdStart.dtPolar.getYear()+1900)+"/"+(cdStart.dtPolar.getMonth()+1)+"-"+(cdEnd.dtPolar.getYear()+1900)+"/"+(cdEnd.dtPolar.getMonth()+1));
				}else{
					tvIndicator.setText((cdStart.dtPolar.getYear()+1900)+"/"+(cdStart.dtPolar.getMonth()+1));
				}
				
				addView(tvIndicator);
			}
		}
			
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAxis(canvas);
	}
	
	private void drawAxis(Canvas canvas){
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(3);
		// For a 500x500 view: xLen = yLen = 470, xBase = 47, yBase = 453, xRealLen = 470-47-20 =
		// 403 and yRealLen = 403; onLayout repeats these formulas, so the two must change
		// together.
		int xLen = getMeasuredWidth()-leftMargin-rightMargin;
		int yLen = getMeasuredHeight()-topMargin-bottomMargin;
		
		int xBase = leftMargin+nTextHeight+nSpaceText+nDotLen;
		int yBase = getMeasuredHeight()-bottomMargin-nTextHeight-nSpaceText-nDotLen;
		
		int xRealLen = xLen-xBase-20;
		int yRealLen = yLen-(bottomMargin+nTextHeight+nSpaceText+nDotLen)-20;
		
		Paint paintAxis = new Paint();
		paintAxis.setAntiAlias(true);
		paintAxis.setColor(Color.BLACK);
		paintAxis.setTextSize(24);
		
		//x轴
		canvas.drawLine(leftMargin, yBase, leftMargin+xLen, yBase, mPaint);
		canvas.drawLine(leftMargin+xLen, yBase, leftMargin+xLen-10, yBase+10, mPaint);
		canvas.drawLine(leftMargin+xLen, yBase, leftMargin+xLen-10, yBase-10, mPaint);
		// Axis label drawn just right of the top of the y axis.
		canvas.drawText("次数", xBase+20, topMargin+20, paintAxis);
		
		//每个周期的长度
		int nPolarLen = getPolarLen(mListChartData.size(), xRealLen);
		for(int i=0;i<mListChartData.size();i++){
			ChartData cd = mListChartData.get(i);
			if(cd.tvDateNum != null){
				int nCenter = getPolarCenter(i, nPolarLen);
				canvas.drawLine(nCenter, yBase, nCenter, yBase+5, mPaint);
			}
		}
		
		// y轴
		canvas.drawLine(xBase, topMargin, xBase, topMargin+yLen, mPaint);
		canvas.drawLine(xBase, topMargin, xBase-10, topMargin+10, mPaint);
		canvas.drawLine(xBase, topMargin, xBase+10, topMargin+10, mPaint);
		// Axis label drawn just above the right end of the x axis.
		canvas.drawText("日期", leftMargin+xLen-50, yBase-20, paintAxis);
		
		
		int nMaxCount = 0;
	
		
		for(int i=0;i<mListChartData.size();i++){
			ChartData cd = mListChartData.get(i);
			if(cd.nTrainCount > nMaxCount){
				nMaxCount = cd.nTrainCount;
			}
		}
		
		// Height of one of the five steps above the x axis; integer division drops the remainder,
		// so 403/5 = 80.
		int nCellHeight = yRealLen / 5;
		
		for(int i=0;i<5;i++){
			 canvas.drawLine(xBase, yBase-(i+1)*nCellHeight, xBase-5, yBase-(i+1)*nCellHeight, mPaint);
		}
		
		
		
		
		
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(18);
		
		//20, 40, 60, 80 ， 100， 120 .
		
		if(nMaxCount <= 100){
			nCellValue = 20;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }	 
		}else if(nMaxCount>100 && nMaxCount<=200){
			nCellValue = 40;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>200 && nMaxCount<=300){
			nCellValue = 60;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>300 && nMaxCount<=400){
			nCellValue = 80;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>400 && nMaxCount<=500){
			nCellValue = 100;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>500 && nMaxCount<=600){
			nCellValue = 120;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>600 && nMaxCount<=700){
			nCellValue = 140;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>700 && nMaxCount<=800){
			nCellValue = 160;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>800 && nMaxCount<=900){
			nCellValue = 180;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>900 && nMaxCount<=1000){
			nCellValue = 200;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>1000 && nMaxCount<=2000){
			nCellValue = 400;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>2000 && nMaxCount<=3000){
			nCellValue = 600;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>3000 && nMaxCount<=4000){
			nCellValue = 800;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}else if(nMaxCount>4000 && nMaxCount<=5000){
			nCellValue = 1000;
			for(int i=0;i<5;i++){
				int nValue = nCellValue * (i+1);
				 canvas.drawText(String.valueOf(nValue), xBase-40, yBase-(i+1)*nCellHeight+5, paintText);
			 }
		}
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size set by super is replaced right after by the size from measureHeight and
		// measureWidth.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        
		int measuredHeight = measureHeight(heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);

		for(int i = 0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v instanceof ImageView){
				// Bars get a fixed measure because onLayout sets their bounds directly; captions
				// are measured unspecified so that getMeasuredWidth gives their natural text width
				// for centring.
				int widthSpec = MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY );
	            int heihgtSpec = MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY );             
	            v.measure(widthSpec, heihgtSpec);
			}else{
				int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.UNSPECIFIED );
	            int heihgtSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED );             
	            v.measure(widthSpec, heihgtSpec);
			}
         
		}
	        
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With no entries, no captions or bars exist to place, and tvIndicator was not added.
		if(mListChartData == null || mListChartData.size() <= 0){
			return ;
		}
		
		int xLen = getMeasuredWidth()-leftMargin-rightMargin;
		int yLen = getMeasuredHeight()-topMargin-bottomMargin;
		
		int xBase = leftMargin+nTextHeight+nSpaceText+nDotLen;
		int yBase = getMeasuredHeight()-bottomMargin-nTextHeight-nSpaceText-nDotLen;
		
		int xRealLen = xLen-xBase-20;
		
		int yRealLen = yLen-(bottomMargin+nTextHeight+nSpaceText+nDotLen)-20;
		
		//每个周期的长度
		int nPolarLen = getPolarLen(mListChartData.size(), xRealLen);
		// Puts the indicator at the very top, with its right edge at xLen.
		tvIndicator.layout(xLen-tvIndicator.getMeasuredWidth(), 0, xLen, tvIndicator.getMeasuredHeight());
		
		int nMaxCount = 0;
		for(int i=0;i<mListChartData.size();i++){
			ChartData cd = mListChartData.get(i);
			if(cd.nTrainCount > nMaxCount){
				nMaxCount = cd.nTrainCount;
			}
		}
		
		// Same step selection as in drawAxis; it has to be worked out here too because layout can
		// run before draw, and bar heights depend on it.
		if(nMaxCount <= 100){
			nCellValue = 20;	 
		}else if(nMaxCount>100 && nMaxCount<=200){
			nCellValue = 40;
		}else if(nMaxCount>200 && nMaxCount<=300){
			nCellValue = 60;
		}else if(nMaxCount>300 && nMaxCount<=400){
			nCellValue = 80;
		}else if(nMaxCount>400 && nMaxCount<=500){
			nCellValue = 100;
		}else if(nMaxCount>500 && nMaxCount<=600){
			nCellValue = 120;
		}else if(nMaxCount>600 && nMaxCount<=700){
			nCellValue = 140;
		}else if(nMaxCount>700 && nMaxCount<=800){
			nCellValue = 160;
		}else if(nMaxCount>800 && nMaxCount<=900){
			nCellValue = 180;
		}else if(nMaxCount>900 && nMaxCount<=1000){
			nCellValue = 200;
		}else if(nMaxCount>1000 && nMaxCount<=2000){
			nCellValue = 400;
		}else if(nMaxCount>2000 && nMaxCount<=3000){
			nCellValue = 600;
		}else if(nMaxCount>3000 && nMaxCount<=4000){
			nCellValue = 800;
		}else if(nMaxCount>4000 && nMaxCount<=5000){
			nCellValue = 1000;
		}
		
		for(int i=0;i<mListChartData.size();i++){
			ChartData cd = mListChartData.get(i);
			if(cd.tvDateNum != null){
				int nCenter = getPolarCenter(i, nPolarLen);
				int nTextWidth = cd.tvDateNum.getMeasuredWidth();
				// Centres the caption under its slot: nCenter-nPolarLen/2 is the slot start,
				// shifted by half the width difference; centre 95, slot 76 and text 60 give 57+8 =
				// 65, so the caption spans 65 to 125.
				int nPos = nCenter-nPolarLen/2-(nTextWidth-nPolarLen)/2;
				cd.tvDateNum.layout(nPos, nSpaceText+yBase,
						nPos+cd.tvDateNum.getMeasuredWidth(), nSpaceText+yBase+cd.tvDateNum.getMeasuredHeight());
				
				
				int nCellHeight = yRealLen / 5;
				
				//居中显示
				int nPosIv = nCenter-nPolarWidth/2-(16-nPolarWidth)/2;
				// Multiplying before dividing keeps integer precision: count 50, step height 80
				// and nCellValue 20 give 200 px, and the bar grows up from the x axis.
				int nLen = cd.nTrainCount*nCellHeight/nCellValue;
				
				cd.ivCount.layout(nPosIv, yBase-nLen, nPosIv+nPolarWidth, yBase);
			}
		}
	}
	

	/**
	 * Returns 0 for a negative index or a slot width of zero or less; otherwise returns the centre
	 * of slot nIndex, starting 10 px right of the y axis.
	 */
	private int getPolarCenter(int nIndex, int nPolarLen){
		int nCenter = 0;
		
		if(nIndex < 0 || nPolarLen <= 0){
			return nCenter;
		}
		
		int xBase = leftMargin+nTextHeight+nSpaceText+nDotLen;
		
		nCenter = xBase + 10 + nPolarLen*nIndex + nPolarLen/2;
		
		return nCenter;
	}
	
	/**
	 * Splits the x length, less 20 px of chart margins, into nTotal equal integer slots; returns 0
	 * when there are no entries or no width, which avoids dividing by zero.
	 */
	private int getPolarLen(int nTotal, int nXLen){
		int nPolarLen = 0;
		
		if(nTotal <= 0 || nXLen <= 0){
			return nPolarLen;
		}
		
		nPolarLen = (nXLen-nChartMarLeft-nChartMarRight)/nTotal;
		
		return nPolarLen;
	}
	
	/**
	 * Uses the spec size for AT_MOST and EXACTLY, and falls back to 500 px for UNSPECIFIED.
	 */
	private int measureHeight(int measureSpec) {
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		
		return result;
	}
	
	/**
	 * Same rule as measureHeight, applied to the width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		
		return result;
	}
}
