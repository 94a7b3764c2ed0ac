/*
 * A RelativeLayout used as an answer row that always accepts the start of a touch, so it goes on
 * to receive the whole gesture. Beyond that it keeps its Context and Resources.
 */
package cn.com.sollelor.obbetia;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AnswerItem extends RelativeLayout {
    private Context mCtx = null;
    private Resources res = null;

    public AnswerItem(Context context) {
        super(context);
        mCtx = context;
        res = mCtx.getResources();

    }

    public AnswerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        res = mCtx.getResources();

    }

    /**
     * Unlike the other two constructors, this one leaves mCtx and res null.
     */
    public AnswerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int ac = event.getAction();
        switch (ac) {
            // Returning true for ACTION_DOWN makes this view the touch target, so the rest of the
            // gesture is routed here. Every other action falls through to RelativeLayout's default
            // handling.
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
