/*
 * Shows a countdown as seconds and hundredths beside a clock animation, and tells an
 * ICountDownListener when it runs out. Two threads share the volatile startCount. A
 * java.util.Timer task subtracts 10 from it every 10 ms, while messages re-posted every 10 ms
 * through CommonView's handler redraw the text. stopCountDownTime cancels the timer and turns
 * pending messages into no-ops.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownBoardView extends CommonView {

	private final static String TAG = "CountdownBoardView";

	private final static int COUNT_DOWN_INTERVAL = 10;
	private final static int HALF_MINUTES_COUNT = 30;
	
	private int maxCountDownTime = HALF_MINUTES_COUNT;
	private TextView tv_count_down; // 倒计时文本
	private ImageView imv_count_down; // 闹钟动画
	private volatile long startCount = 0;
	private boolean isCountingDown = false;
	private ICountDownListener mCountDownListener;
	
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	
	/**
	 * 倒计时完成监听器
	 * 
	 */
	public interface ICountDownListener {
		
		/**
		 * 完成倒计时
		 */
		public abstract void onTimeOver();

	}
	
	public CountdownBoardView(Context context, ICountDownListener listener) {
		super(context);
		mCountDownListener = listener;
		// The remaining time is counted in milliseconds: maxCountDownTime seconds times 1000.
		startCount = maxCountDownTime * 1000;
	}

	public CountdownBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public CountdownBoardView(Context context, int maxTime, ICountDownListener listener) {
		super(context);
		maxCountDownTime = maxTime;
		mCountDownListener = listener;
		startCount = maxCountDownTime * 1000;
	}
	
	public CountdownBoardView(Context context, AttributeSet attrs, int maxTime, ICountDownListener listener) {
		super(context, attrs);
		maxCountDownTime = maxTime;
		mCountDownListener = listener;
		startCount = maxCountDownTime * 1000;
	}

	@Override
	protected void addView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		View v = LayoutInflater.from(context).inflate(R.layout.count_down_board, this, true);
		tv_count_down = (TextView) v.findViewById(R.id.tv_count_down);
		imv_count_down = (ImageView) v.findViewById(R.id.imv_count_down);
	}

	@Override
	protected void handleCommonViewMessage(Message msg) {
		super.handleCommonViewMessage(msg);
		switch(msg.what) {
		case R.id.msg_count_down: {
			if (isCountingDown) {
				
				// For example, startCount 12345 prints "012:34": 12 whole seconds, then 345 ms
				// divided down to 34 hundredths.
				String countDown = String.format("%03d:%02d", 
						startCount / 1000, 
						(startCount % 1000) / 10);
				
				if (startCount > 0) {
					tv_count_down.setText(countDown);
					sendChainEmptyMessage(R.id.msg_count_down, COUNT_DOWN_INTERVAL);
				} else {
					tv_count_down.setText(countDown);
					stopCountDownAnimation();
					if (mCountDownListener != null) {
						mCountDownListener.onTimeOver();
					}
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}
	
	public void setCountDownListener(ICountDownListener listener) {
		mCountDownListener = listener;
	}
	
	private void stopCountDownAnimation() {
		
		AnimationDrawable mAnimationDrawable = 
				(AnimationDrawable) imv_count_down.getDrawable();
		
	    // Only a running animation is stopped; clearing the image first makes the view reload the
	    // clock resource as a fresh drawable.
	    if (mAnimationDrawable.isRunning()) {
	    	mAnimationDrawable.stop();
	    	imv_count_down.setImageDrawable(null);
	    	imv_count_down.setImageResource(R.drawable.count_down_clock);
	    }
	}

	/**
	 * 开始倒计时
	 */
	public void startCountDownTime() {
		// 开始倒计时
		if (!isCountingDown) {
			// Copies maxCountDownTime as it stands; setMaxCountDownTime stores that limit in
			// milliseconds.
			startCount = maxCountDownTime;
			isCountingDown = true;
			
			sendChainEmptyMessage(R.id.msg_count_down, COUNT_DOWN_INTERVAL);
			
			AnimationDrawable mAnimationDrawable = 
					(AnimationDrawable) imv_count_down.getDrawable();
			
			mAnimationDrawable.start();

			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Each 10 ms tick subtracts 10, so a start that is not a multiple of 10
					// overshoots, as in 25, 15, 5, -5, which still prints as "000:00".
					if (startCount > 0) {
						startCount -= COUNT_DOWN_INTERVAL;
					} else {
						// At 0 or below the task posts a last update, replacing any pending one,
						// and cancels itself.
						sendChainEmptyMessage(R.id.msg_count_down, COUNT_DOWN_INTERVAL);
						cancel();
					}
				}
			};

			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, COUNT_DOWN_INTERVAL);
		}
	}

	/**
	 * 停止倒计时
	 */
	public void stopCountDownTime() {
		// Clearing the flag first makes any message still queued do nothing in
		// handleCommonViewMessage.
		isCountingDown = false;
		
		if(mTimerTask != null) {
			mTimerTask.cancel();
		}
		
		if(mTimer != null) {
			mTimer.cancel();
		}
		
		stopCountDownAnimation();
	}

	/**
	 * 设置最大倒计时
	 * 
	 * @param maxTime
	 *            以秒为单位
	 */
	public void setMaxCountDownTime(int maxTime) {
		// 秒转为毫秒
		maxCountDownTime = maxTime * 1000;
		// setMaxCountDownTime(30) stores 30000 as both the limit and the remaining time.
		startCount = maxTime * 1000;
		tv_count_down.setText(TimeDateUtils.getCountDownTime(startCount));
	}

	/**
	 * 获取消耗掉的时间
	 */
	public long getConsumeTime() {
		// After setMaxCountDownTime(30), 12000 ms remaining gives 18000 ms consumed.
		return maxCountDownTime - startCount;
	}

	/**
	 * 获取剩余时间
	 */
	public long getRemainTime() {
		return startCount;
	}

}
