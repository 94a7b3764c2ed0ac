/*
 * FragmentActivity base with the same weak-reference handler scheme as AbsActivity, plus a hook
 * that lets other code notify the activity of a change. Messages sent through the send helpers
 * reach handleActivityMessage on the thread that ran onCreate. onDestroy removes any messages
 * still queued, so none arrive after destruction. notifyParentChange passes a value on to
 * handleChangeFromChild, which subclasses override.
 */
package cn.com.sollelor.obbetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.com.sollelor.obbetia.app.ConfigHelper;

import java.lang.ref.WeakReference;

public class AbsFragmentActivity extends FragmentActivity {
	private static final String TAG = "AbsFragmentActivity";
	protected ConfigHelper mConfigHelper;
	private Handler mHandler;
	
	/**
	 * Starts at -1, and this class never changes it.
	 */
	protected int currentItem = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfigHelper =  ConfigHelper.getAppConfig(this);
		mHandler = new ActivityHandler(this);
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// A null token removes every pending callback and message for this handler.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	protected void handleChangeFromChild(int value) {}
	
	/**
	 * Final, so subclasses change the behaviour only through handleChangeFromChild. Any Exception
	 * that method throws is swallowed, so the caller never sees it.
	 */
	public final void notifyParentChange(int value) {
		try {
			handleChangeFromChild(value);
		} catch(Exception e) {
		}
		
	}

	protected void sendActivityEmptyMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	protected void sendActivityEmptyMessageDelayed(int what, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	protected void sendActivityMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	protected void sendActivityMessageDelayed(Message msg, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, delayMillis);
		}
	}
	/**
	 * 子类重写这个方法处理{@link Handler#handleMessage(Message)}.
	 */
	protected void handleActivityMessage(Message msg) {

	}
	
	
	private static class ActivityHandler extends Handler {
		private WeakReference<AbsFragmentActivity> mActivityWeakRef = null;

		public ActivityHandler(AbsFragmentActivity activity) {
			mActivityWeakRef = new WeakReference<AbsFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AbsFragmentActivity activity = mActivityWeakRef.get();
			if (activity != null) {
				activity.handleActivityMessage(msg);
			}
		}
	}
}
