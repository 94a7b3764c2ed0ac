/*
 * Dialog for typing a message and submitting it through InteractionFunction as a LEAVE_MESSAGE
 * interaction between userid and fromid. The outcome goes to the caller's IResultCallback, not to
 * this dialog. show() widens the window to nearly the full device width.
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
import cn.com.sollelor.obbetia.function.InteractionFunction;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;

public class LeaveMessageDialog extends Dialog implements View.OnClickListener
{

	private EditText et_message = null;
	public  Button btnConfirm = null;
	public  Button btnCancel = null;
	
	/**
	 * Used for the dimension lookup, the toast and building InteractionFunction.
	 */
	private Context mContext = null;
	
	private String userid;
	private String fromid;
	
	/**
	 * Passed unchanged to each InteractionFunction created on confirm.
	 */
	private IResultCallback callback;
	
	
	public LeaveMessageDialog(Context context, String userid, String fromid, IResultCallback callback)
	{
		super(context, R.style.MyDialogStyle);
		mContext = context;
		
		this.userid = userid;
		this.fromid = fromid;
		this.callback = callback;
	}
	
	/**
	 * The width is changed after super.show(), to the device width minus fui_margin; for example,
	 * 1080 px with a 60 px margin gives 1020 px.
	 */
	@Override
	public void show()
	{
		super.show();
		
		WindowManager.LayoutParams lp1 = getWindow().getAttributes();
		int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
		lp1.width = AppContext.getDeviceWidth() - nHMargin1;
		getWindow().setAttributes(lp1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_confirm:
			{
				// Input that is empty or only whitespace shows a toast and sends nothing;
				// otherwise the trimmed text is what gets sent.
				String content = et_message.getText().toString();
				if (content == null || "".equals(content.trim()))
				{
					Toast.makeText(mContext, "请输入留言信息!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new InteractionFunction is built on every confirm tap, and this branch
					// does not dismiss the dialog.
					InteractionFunction mInteractionFunction = new InteractionFunction(mContext,
							TaskMark.LEAVE_MESSAGE_MARK, callback);
					
					mInteractionFunction.commint(InteractionFunction.INTERACTION_TYPE_LEAVE_MESSAGE, userid, fromid, content.trim());
				}
			}
			break;
			// Closes without sending anything.
			case R.id.btn_cancel:
				LeaveMessageDialog.this.dismiss();
			break;
			default:
				break;
		}
	}
}
