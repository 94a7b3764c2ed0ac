/*
 * Provides a dialog for entering a name. It pre-fills the trimmed original name, and the confirm
 * button passes non-blank text to the caller's CallBack and closes the dialog. Blank text shows a
 * toast and keeps the dialog open, while cancel only closes it. show() widens the window after it
 * appears.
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

public class RenameDialog extends Dialog implements View.OnClickListener {
	private String oriname;
	private Button btnConfirm, btnCancel;
	private EditText et_name;
	private Context mContext;
	private CallBack callBack;

	public RenameDialog(Context context, final String name,
			CallBack callBack) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
		this.oriname = name;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_rename, null);
		// 初始化各对象
		et_name = (EditText) rootView.findViewById(R.id.et_name);
		btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		this.setContentView(rootView);
		init();

	}

	private void init(){
		if( null != oriname ){
			et_name.setText(oriname.trim());
			// Puts the cursor at the end of the pre-filled text.
			et_name.setSelection(et_name.getText().length());
		}
	}

	public void show() {
		super.show();
		// Window attributes are changed after super.show(), so the width applies to the window
		// that is now showing.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int nHMargin = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
		// The width is the device width minus one margin.
		lp.width = AppContext.getDeviceWidth() - nHMargin;
		getWindow().setAttributes(lp);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 确定
		case R.id.btn_confirm: 
			String content = et_name.getText().toString() ;
			// The blank check uses trimmed text, but the callback receives the text untrimmed,
			// with its spaces kept.
			if( null != content && !"".equals(content.trim()) )
				callBack.onCallBack( content );
			else{
				Toast.makeText( mContext, "请输入名称!", Toast.LENGTH_SHORT).show();
				// Returning here skips dismiss(), so the user can correct the input.
				return ;
			}
			break;
		// 取消
		case R.id.btn_cancel:
			break;
		}
		// Reached after a successful confirm or a cancel, and closes the dialog either way.
		dismiss();
	}
	
	public interface CallBack{
		public void onCallBack(String name) ;
	}

}
