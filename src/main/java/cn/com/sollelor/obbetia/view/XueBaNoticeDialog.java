/*
 * Shows a warning before one of three training modes starts and lets the user choose to hide it in
 * future. onCreate picks the title, the notice text and the stored show flag for the mode given to
 * the constructor. It sets the switch to the inverse of that flag, then sets bFinish. After that,
 * each switch change is written back through ConfigHelper under the mode's key, as the inverse of
 * the checked state. Callers attach their own listeners to the public confirm and cancel buttons.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.utils.LogUtils;

public class XueBaNoticeDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    private TextView tvTitle = null;
    private TextView tvNotice = null;
    private SwitchCheckButton scbtnHide = null;

    /**
     * Null until onCreate runs when the dialog is first created, so listeners must be attached
     * after that.
     */
    public Button btnConfirm = null;
    public Button btnCancel = null;

    private int nTrainMode = 0;

    // Set once the dialog is built, so initial setChecked calls are not saved
    private boolean bFinish = false;
    private Context mContext = null;

    public XueBaNoticeDialog(Context context, int nMode) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        nTrainMode = nMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.dialog_xueba_notice, null);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
        btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        scbtnHide = (SwitchCheckButton) rootView.findViewById(R.id.scbtn_hide);
        scbtnHide.setOnCheckedChangeListener(this);

        String strNotice = "";
        boolean bShow = false;
        // A mode that matches no case reads no flag and leaves the title and notice as the layout
        // sets them.
        switch (nTrainMode) {
        case AppConstants.TRAIN_MODE_XUEMO: {
            // A missing key counts as true, so the first time the switch starts unchecked; a
            // checked switch means the dialog should be hidden.
            bShow = ConfigHelper.getAppConfig(mContext).getBoolean("SHOW_XUEMO_DLG", true);
            scbtnHide.setChecked(!bShow);

            tvTitle.setText("学魔模式提示");
            // The three notices differ in the question count they state: 30, 60 or 100.
            strNotice = "    学魔模式是一种初级闭关修练的方式，你将被强制训练30道题后方可出关。";
            strNotice += "如果没修满30道出关，将接受惩罚。\n    朋友，还请三思啊！";
            tvNotice.setText(strNotice);
        }
            break;
        case AppConstants.TRAIN_MODE_XUEBA: {
            bShow = ConfigHelper.getAppConfig(mContext).getBoolean("SHOW_XUEBA_DLG", true);
            scbtnHide.setChecked(!bShow);

            tvTitle.setText("学霸模式提示");
            strNotice = "    学霸模式是一种中级闭关修练的方式，你将被强制训练60道题后方可出关。";
            strNotice += "如果没修满60道出关，将接受惩罚。\n    成王成寇，你选吧！";
            tvNotice.setText(strNotice);
        }
            break;
        case AppConstants.TRAIN_MODE_XUESHENG: {
            bShow = ConfigHelper.getAppConfig(mContext).getBoolean("SHOW_XUESHENG_DLG", true);
            scbtnHide.setChecked(!bShow);

            tvTitle.setText("学神模式提示");
            strNotice = "    学神模式是一种极残忍的闭关修练的方式，你将被强制训练100道题后方可出关。";
            strNotice += "如果没修满100道出关，将接受惩罚。\n    少年，放弃吧，坚持100道真的很难的！";
            tvNotice.setText(strNotice);
        }
            break;
        }

        setContentView(rootView);
        bFinish = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made before onCreate finishes are ignored.
        if (bFinish) {
            switch (buttonView.getId()) {
            case R.id.scbtn_hide: {
                saveXuebaDlgOption(isChecked);
            }
                break;
            default:
                break;
            }
        }
    }

    private void saveXuebaDlgOption(boolean isChecked) {
        ConfigHelper mConfig = ConfigHelper.getAppConfig(mContext);

        // Uses the same keys that onCreate reads. For example, checking the switch in
        // TRAIN_MODE_XUEBA saves SHOW_XUEBA_DLG as false. A mode that matches no case saves
        // nothing.
        switch (nTrainMode) {
        case AppConstants.TRAIN_MODE_XUEMO: {
        	LogUtils.LogdTest("xuemo set:"+!isChecked);
            mConfig.saveKey("SHOW_XUEMO_DLG", (isChecked ? false : true));
        }
            break;
        case AppConstants.TRAIN_MODE_XUEBA: {
            mConfig.saveKey("SHOW_XUEBA_DLG", (isChecked ? false : true));
        }
            break;
        case AppConstants.TRAIN_MODE_XUESHENG: {
            mConfig.saveKey("SHOW_XUESHENG_DLG", (isChecked ? false : true));
        }
            break;
        }
    }
}
