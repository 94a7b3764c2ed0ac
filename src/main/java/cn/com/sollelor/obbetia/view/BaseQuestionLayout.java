/*
 * RelativeLayout subclass with no behaviour of its own; its three constructors pass the usual code
 * and XML-inflation arguments unchanged to RelativeLayout.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseQuestionLayout extends RelativeLayout {

	public BaseQuestionLayout(Context context) {
		super(context);
	}
	
	public BaseQuestionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseQuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}
	
	
}
