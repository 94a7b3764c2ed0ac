package cn.com.sollelor.obbetia.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * Popup that shows a text beside an anchor view, built from a layout holding tv_topic_solution.
 * A touch outside it closes it.
 */
public class SpinnerQuickAction {

	public enum ShowDirection {
		/** Below the anchor, left edges aligned. */
		BOTTOM
	}

	private final View anchor;
	private final View rootView;
	private final PopupWindow window;

	public SpinnerQuickAction(View anchor, int layoutId) {
		this.anchor = anchor;
		rootView = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
		window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A popup only closes on an outside touch when it has a background.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void setText(CharSequence text) {
		((TextView) rootView.findViewById(R.id.tv_topic_solution)).setText(text);
	}

	public void show(ShowDirection direction) {
		window.showAsDropDown(anchor);
	}
}
