/*
 * Turns the Weibo SDK's request callbacks into messages for an Android Handler. A success sends
 * the response string, and each kind of failure sends an empty message with its own code, so the
 * Handler's thread does the real work.
 */
package cn.com.sollelor.obbetia.function;

import android.os.Handler;
import android.os.Message;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboListener implements RequestListener {

	/**
	 * These are the values placed in Message.what, and the receiving Handler tells the three
	 * outcomes apart by them alone.
	 */
	public static final int WEIBO_COMPLETE = 201;
	public static final int WEIBO_ERROR_FLAG = 401;
	public static final int IO_ERROR_FLAG = 402;
	private Handler mHandler;

	public WeiboListener(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onComplete(String response) {
		sendMsg(WEIBO_COMPLETE,response);
	}

	@Override
	public void onError(WeiboException e) {
		mHandler.sendEmptyMessage(WEIBO_ERROR_FLAG);
	}

	@Override
	public void onIOException(IOException e) {
		mHandler.sendEmptyMessage(IO_ERROR_FLAG);
	}
	
	private void sendMsg(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;	
		mHandler.sendMessage(msg);
	}

}
