/*
 * Shows a reminder dialog with a fixed title and a notice text. Callers get the confirm and cancel
 * buttons as public fields and attach their own listeners after the dialog is created.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * 复习提醒的对话框
 * */
public class ReviewNoticeDialog extends Dialog {
	private TextView tvTitle = null;
	private TextView tvNotice = null;
	/**
	 * Null until onCreate runs, so listeners can be attached only after the dialog has been
	 * created, for example after show().
	 */
	public Button btnConfirm = null;
	public Button btnCancel = null;
	private int nPrepareNum = 0;
	private boolean bFinish = false;
	private Context mContext = null;

	public ReviewNoticeDialog(Context context,int nHardNum) {
		super(context,R.style.MyDialogStyle);
		this.mContext = context;
		// Stores the count passed to the constructor.
		nPrepareNum = nHardNum;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View dialogView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_review_notice, null);
		tvTitle = (TextView)dialogView.findViewById(R.id.tv_title);		
		tvNotice = (TextView)dialogView.findViewById(R.id.tv_notice);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		
		
		tvTitle.setText("\u00b8\u00b4\u00cf\u00b0\u00cc\u00e1\u00ca\u00be");
		
		this.setContentView(dialogView);
		
		bFinish = true;
	}
	
	/**
	 * tvNotice is assigned in onCreate, so calling this before the dialog is created throws a
	 * NullPointerException.
	 */
	public void setNotice(String strNotice){
		tvNotice.setText(strNotice);
	}
}
