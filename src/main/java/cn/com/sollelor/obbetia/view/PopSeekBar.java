package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * SeekBar that shows its value in a small popup over the thumb while it is being dragged.
 */
public class PopSeekBar extends SeekBar {
	private final TextView tvValue;
	private final PopupWindow popup;

	public PopSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_seekbar_pop_window, null);
		tvValue = (TextView) view.findViewById(R.id.tv_pop_stress_value);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (isEnabled()) {
				showValue();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			popup.dismiss();
			break;
		}
		return handled;
	}

	private void showValue() {
		tvValue.setText(String.valueOf(getProgress()));
		View content = popup.getContentView();
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		int thumbX = getPaddingLeft() + (getMax() == 0 ? 0 : track * getProgress() / getMax());
		int x = thumbX - content.getMeasuredWidth() / 2;
		int y = -getHeight() - content.getMeasuredHeight();
		if (popup.isShowing()) {
			popup.update(this, x, y, -1, -1);
		} else {
			popup.showAsDropDown(this, x, y);
		}
	}
}
