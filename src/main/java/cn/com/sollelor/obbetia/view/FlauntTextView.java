/*
 * Shows an inflated layout as a separate panel window through WindowManager and lets the user drag
 * it with a finger. The constructor prepares the view and window parameters but adds nothing.
 * show() sets the size and adds the window, after which each touch move shifts the window offsets
 * and reapplies them.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.com.sollelor.obbetia.R;

/**
 * 
 * 类描述： 显示编辑在主画面上的显示
 */
public class FlauntTextView implements View.OnTouchListener {

    /**
     * Touch position at the last ACTION_DOWN, in the view's own coordinates.
     */
    private float lastX;
    private float lastY;
    private View mFlauntText;
    private WindowManager myWindowManager = null;
    private WindowManager.LayoutParams mWMParams ;
    
    public FlauntTextView(Context context) {
        myWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWMParams = new WindowManager.LayoutParams();
        mFlauntText = LayoutInflater.from(context).inflate(R.layout.layout_flaunt_show_flow, null);
        mFlauntText.setOnTouchListener(this);
        mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        mWMParams.format = PixelFormat.RGBA_8888;
        // Centred gravity makes mWMParams.x and y offsets from the screen centre, and onTouch
        // changes those offsets.
        mWMParams.gravity =  Gravity.CENTER | Gravity.CENTER_HORIZONTAL;

        // 窗口行为标志位组合（含不获取焦点、不拦截窗口外触摸）
        mWMParams.flags = 33320;
    }
    
    private void initView() {
        
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (MotionEvent.ACTION_DOWN == action) {
            this.lastX = x;
            this.lastY = y;
        } else if (MotionEvent.ACTION_MOVE == action) {
            // Adds the distance moved since the down point. For example, a down at x 40 followed
            // by a move event at x 55 shifts the window 15 pixels right.
            mWMParams.x += (int) (x - this.lastX);
            mWMParams.y += (int) (y - this.lastY);
            this.myWindowManager.updateViewLayout(v, mWMParams);
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
    
    public void show() {
        // The window always gets a fixed size of 300 by 300 pixels.
        mWMParams.width = 300;
        mWMParams.height = 300;
        myWindowManager.addView(mFlauntText, mWMParams);
    }
}
