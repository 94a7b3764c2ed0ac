/*
 * Builds a login form as a LinearLayout by inflating layout_user_login and adding it as a
 * full-size child. Both constructors run initView. It looks up the register and forgot-password
 * texts, the account and password fields, the login button and two third-party login rows. It then
 * makes this view the click listener for the two texts, the button and the two rows.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

public class UserLoginView extends LinearLayout implements android.view.View.OnClickListener {
    private static final String TAG = "UserLoginView";
    private TextView tv_register_account;
    private TextView tv_forget_password;
    private EditText et_user_account;
    private EditText et_user_password;
    private Button   btn_login;
    private LinearLayout linear_login_sina;
    private LinearLayout linear_login_qq;

    public UserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserLoginView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root layout params are not applied; addView
        // below supplies MATCH_PARENT for both dimensions instead.
        View view = inflater.inflate(R.layout.layout_user_login, null);
        
        tv_register_account = (TextView) view.findViewById(R.id.tv_register_account);
        tv_forget_password = (TextView) view.findViewById(R.id.tv_forget_password);
        tv_register_account.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        
        et_user_account = (EditText) view.findViewById(R.id.et_user_account);
        et_user_password = (EditText) view.findViewById(R.id.et_user_password);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        
        linear_login_sina = (LinearLayout) view.findViewById(R.id.linear_login_sina);
        linear_login_sina.setOnClickListener(this);
        
        linear_login_qq = (LinearLayout) view.findViewById(R.id.linear_login_qq);
        linear_login_qq.setOnClickListener(this);
        
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // All five registered clickables deliver their clicks here, and the view id tells them
        // apart.
        int id = v.getId();
    }
}
