/*
 * Quit prompt dialog: onCreate inflates the layout, fixes the title text and keeps the message
 * view for setNotice. The public confirm and cancel buttons are left for the caller to attach
 * listeners to. setNotice must be called after onCreate has run, because tvNotice is assigned
 * there.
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

public class DialogQuitNotice extends Dialog {
	private TextView tvTitle = null;
	private TextView tvNotice = null;
	public Button btnConfirm = null;
	public Button btnCancel = null;

	public DialogQuitNotice(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_quit_pk_notice, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvNotice = (TextView) view.findViewById(R.id.tv_notice);
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		tvTitle.setText("退出PK提示");

		setContentView(view);
	}

	public void setNotice(String strNotice) {
		tvNotice.setText(strNotice);
	}
}
