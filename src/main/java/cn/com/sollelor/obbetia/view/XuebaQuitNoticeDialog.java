/*
 * Shows a quit warning dialog with a fixed title and notice text supplied by the caller; onCreate
 * inflates dialog_review_notice. Callers wire the public confirm and cancel buttons and set the
 * notice.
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

public class XuebaQuitNoticeDialog extends Dialog {
    private TextView tvTitle = null;
    private TextView tvNotice = null;

    /**
     * Assigned in onCreate, so these stay null until the dialog is first created.
     */
    public Button btnConfirm = null;
    public Button btnCancel = null;

    private int nTrainMode = 0;
    @SuppressWarnings("unused")
    private Context mContext = null;

    public XuebaQuitNoticeDialog(Context context, int nMode) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        nTrainMode = nMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.dialog_review_notice, null);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
        btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        String strTitle = "退出提示";
        tvTitle.setText(strTitle);

        setContentView(rootView);
    }

    /**
     * tvNotice is assigned in onCreate, so call this only after the dialog has been created, for
     * example after show.
     */
    public void setNotice(String strNotice) {
        tvNotice.setText(strNotice);
    }
}
