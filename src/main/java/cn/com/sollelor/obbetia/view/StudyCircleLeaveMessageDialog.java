/*
 * Dialog that collects a message for one feed item and submits it. onCreate inflates the layout
 * and wires both buttons to onClick. Confirm sends the trimmed text with feed_id and the constant
 * 2 through UserFeedInteractionFunction, which receives the callback given to the constructor;
 * cancel dismisses. show widens the window after it is displayed.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.function.UserFeedInteractionFunction;
import cn.com.sollelor.obbetia.task.IResultCallback;

public class StudyCircleLeaveMessageDialog extends Dialog implements View.OnClickListener {
	
	private EditText et_message = null;
	
	public Button btnConfirm = null;
	public Button btnCancel = null;
	
	private Context mContext = null;
	private long feed_id;
	private IResultCallback callback;
	
	public StudyCircleLeaveMessageDialog(Context context, long feed_id, IResultCallback callback) {
		super(context, R.style.MyDialogStyle);
		mContext = context;
		this.feed_id = feed_id;
		this.callback = callback;
	}
	
	@Override
    public void show() {
        super.show();
        // Attributes are changed only after super.show so the window is already set up; the width
        // becomes the device width minus the fui_margin dimension.
        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
        int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
        lp1.width =  AppContext.getDeviceWidth() - nHMargin1;
        getWindow().setAttributes(lp1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_leave_message, null);
		et_message = (EditText) rootView.findViewById(R.id.et_message);
		
		btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		setContentView(rootView);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm:
			String content = et_message.getText().toString();
			// Blank or whitespace-only input shows a toast and sends nothing; neither confirm path
			// dismisses the dialog.
			if(content == null || "".equals(content.trim())){
				Toast.makeText(mContext, "请输入留言信息!", Toast.LENGTH_SHORT).show();
			}else{
				// A new function object is created for each submit, bound to the callback given at
				// construction.
				UserFeedInteractionFunction mInteractionFunction = new UserFeedInteractionFunction(mContext, callback);
				mInteractionFunction.commint(feed_id, 2,
						content.trim());
			}
			break;
		case R.id.btn_cancel:
			this.dismiss();
			break;
		}
	}

}
