/*
 * Builds a message dialog from an inflated layout and exposes its text field and two buttons as
 * public fields, so the caller attaches the click listeners and reads the typed text itself. The
 * views are assigned only in onCreate, so setTitle, setNotice and any use of the public fields
 * must come after the dialog has been created, normally by show().
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/***
 * PK结束后给对方的留言
 */
public class DialogPkEndLeaveMsg extends Dialog{
	private TextView tvTitle=null;
	private TextView tvNotice=null;
	public Button btnPostMsg=null;
	public Button btnPostNoMsg=null;
	/** 留言内容 **/
	public EditText etMsg=null;
	
	public DialogPkEndLeaveMsg(Context context) {
		super(context,R.style.MyDialogStyle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_pk_end_leavemsg, null);
		tvTitle=(TextView)view.findViewById(R.id.tv_title);
		tvNotice=(TextView)view.findViewById(R.id.tv_notice);
		etMsg=(EditText)view.findViewById(R.id.et_msg);
		btnPostMsg=(Button)view.findViewById(R.id.btn_confirm);
		btnPostNoMsg=(Button)view.findViewById(R.id.btn_cancel);
		
		setContentView(view);
	}
	public void setNotice(String strNotice){
		tvNotice.setText(strNotice);
	}
	/**
	 * Overloads Dialog's setTitle for a String argument and writes the layout's own title view
	 * rather than the window title.
	 */
	public void setTitle(String strTitle){
		tvTitle.setText(strTitle);
	}
}
