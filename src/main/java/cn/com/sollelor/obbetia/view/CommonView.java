/*
 * Abstract LinearLayout base whose subclasses build their content in addView(Context) during
 * construction. It gives them a Handler, bound to the Looper of the thread that constructs the
 * view. Messages sent through sendChainEmptyMessage come back on that thread in
 * handleCommonViewMessage, which subclasses override.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public abstract class CommonView extends LinearLayout {
    
    private Handler mHandler = null;
    
    public CommonView(Context context) {
        super(context);
        // addView runs inside this constructor, before a subclass's field initializers and
        // constructor body, so a field assigned in addView must not also have an initializer.
        initView(context);
    }

    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        mHandler = new CommonViewHandler(this);
        addView(context);
    }
    
    protected void sendChainEmptyMessage(int what) {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
    
    protected void sendChainEmptyMessage(int what, long delayMillis) {
        if(mHandler != null) {
            // Dropping pending messages with the same what makes rescheduling replace an earlier
            // delayed one instead of adding another.
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
    
    protected abstract void addView(Context context);
    protected void handleCommonViewMessage(Message msg) {};
    
    private static final class CommonViewHandler extends Handler {
        /**
         * Holding the view weakly lets queued messages outlive a discarded view without keeping it
         * in memory; those messages are then ignored.
         */
        private WeakReference<CommonView> mCommonViewWrf;
        
        private CommonViewHandler(CommonView lsv) {
            mCommonViewWrf = new WeakReference<CommonView>(lsv);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            CommonView mCommonView = mCommonViewWrf.get();
            if(mCommonView != null) {
                mCommonView.handleCommonViewMessage(msg);
            }
        }
    }
    
}
