/*
 * Registers a new account. The form collects an email username, password, nickname, sex, birthday,
 * study stage and education. Spinner positions and the picked birthday are cached in string fields
 * by their listeners, and the text fields are read when the register button is clicked. After
 * checks on the inputs and the network, register sends the fields as JSON through a CommonTask,
 * which calls back onPrepareTask and then onPostResult. On a res of 0, the login type, username
 * and password go back to the calling activity as RESULT_OK and the screen closes.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.function.LoginFunction;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.CommonTask;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.EncryptUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends AbsActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, IResultCallback {
    private static final String TAG = "UserRegisterActivity";

    private EditText et_register_account;
    private EditText et_register_password;
    private EditText et_user_nickname;

    private RadioButton rbtn_sex_boy;
    private RadioButton rbtn_sex_girl;

    private TextView tv_user_birthday;
    private Spinner spinner_user_stage;
    private Spinner spinner_user_education;

    /**
     * Values cached for the request and the result intent. userBirthday stays "" until a date is
     * picked, so a registration can carry an empty birthday.
     */
    private String username = "", password = "", nickname = "",
            userBirthday = "", userStage = "", userEducation = "";

    /**
     * Returned to the caller as the "type" extra after a successful registration.
     */
    private int loginType = LoginFunction.LOGIN_TYPE_OFFICIAL;

    @Override
    protected void initView() {
        setContentView(R.layout.screen_user_register);

        Button btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        rbtn_sex_boy = (RadioButton) findViewById(R.id.rbtn_sex_boy);
        rbtn_sex_girl = (RadioButton) findViewById(R.id.rbtn_sex_girl);

        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        LinearLayout linear_birthday_layout = (LinearLayout) this
                .findViewById(R.id.linear_birthday_layout);
        linear_birthday_layout.setOnClickListener(this);

        et_register_account = (EditText) findViewById(R.id.et_register_account);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_user_nickname = (EditText) findViewById(R.id.et_user_nickname);

        spinner_user_stage = (Spinner) findViewById(R.id.spinner_user_stage);
        spinner_user_education = (Spinner) findViewById(R.id.spinner_user_education);

        ArrayAdapter<CharSequence> stageAdapter = ArrayAdapter
                .createFromResource(this, R.array.register_user_stage,
                        R.layout.spinner_common_item);

        ArrayAdapter<CharSequence> educationAdapter = ArrayAdapter
                .createFromResource(this, R.array.register_user_education,
                        R.layout.spinner_common_item);

        spinner_user_stage.setAdapter(stageAdapter);
        spinner_user_education.setAdapter(educationAdapter);

        // Android also reports a spinner's initial selection to this listener, so userStage and
        // userEducation normally hold "0" before the user touches them.
        spinner_user_stage.setOnItemSelectedListener(this);
        spinner_user_education.setOnItemSelectedListener(this);

        CheckBox cbox_show_password = (CheckBox) this
                .findViewById(R.id.cbox_show_password);
        cbox_show_password
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {

                        // Changes only the input type, switching between visible and masked
                        // password text. The typed text is kept.
                        if (isChecked) {
                            et_register_password
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            et_register_password
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });

    }

    private void register(String username, String password, String nickname) {
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            // The password goes through EncryptUtil before it is sent. The plain value stays in
            // the password field and is later returned in the result intent.
            json.put("password", EncryptUtil.encrypt(password));
            json.put("nickname", nickname);
            json.put("hardware_id",
                    AppHelper.getDeviceId(getApplicationContext()));
            // Sex is sent as an int: 1 when boy is checked, otherwise 0.
            json.put("sex", rbtn_sex_boy.isChecked() ? 1 : 0);
            json.put("birthday", userBirthday);
            json.put("stage", userStage);
            json.put("education", userEducation);

            // The task reports to this activity through IResultCallback. It calls onPrepareTask
            // before the request and onPostResult with the parsed Result.
            CommonTask<Result> task = new CommonTask<Result>(this,
                    TaskMark.USER_REGISTER_TASK_MARK, this, Result.class);
            task.execute(URLs.getUrlUserRegister(), json.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.linear_birthday_layout:
            showDialog(1);
            break;
        case R.id.btn_register:
            // Trimmed values are stored in the fields because onPostResult returns username and
            // password to the caller. Checks run in order: empty account or password, empty
            // nickname, email format, network.
            username = et_register_account.getText().toString().trim();
            password = et_register_password.getText().toString().trim();
            nickname = et_user_nickname.getText().toString().trim();

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast(R.string.username_or_password_empty);
            } else {
                if (TextUtils.isEmpty(nickname)) {
                    showToast(R.string.nickname_empty);
                } else {

                    if (isValidEmail(username)) {

                        if (AppHelper.isNetworkConnected(this)) {
                            register(username, password, nickname);
                        } else {
                            showToast("亲！您好像没连网哦");
                        }
                    } else {
                        showToast("请输入有效的邮箱地址");
                    }
                }
            }

            break;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            // The picker always opens at 2011, month index 3 (April), day 22, even after a date
            // has been chosen.
            int year = 2011;
            int monthOfYear = 3;
            int dayOfMonth = 22;

            dialog = new DatePickerDialog(this, onDateSetListener, year,
                    monthOfYear, dayOfMonth);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is 0-based in the callback. For example, 1999, 0, 5 becomes "1999-1-5", which
            // is both cached and shown.
            userBirthday = new StringBuilder().append(year).append("-")
                    .append(month + 1).append("-").append(day).toString();
            tv_user_birthday.setText(userBirthday);
        }
    };

    public boolean isValidEmail(String email) {
        boolean flag = false;
        if (!TextUtils.isEmpty(email)) {
            try {
                // The local part must start with a letter or digit and has at least two
                // characters. Later characters may each be preceded by one '-', '|' or '.'. The
                // domain needs one or more labels ending in '.', each optionally containing one
                // hyphenated part, then a top-level part of two or more letters. A one-character
                // local part fails, and so does an empty or null input.
                String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(email);
                flag = matcher.matches();
            } catch (Exception e) {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The item position is stored as a string, chosen by the spinner's view id.
        switch (parent.getId()) {
        case R.id.spinner_user_stage:
            userStage = String.valueOf(position);
            break;

        case R.id.spinner_user_education:
            userEducation = String.valueOf(position);
            break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Falls back to "0", the same value as the first position.
        switch (parent.getId()) {
        case R.id.spinner_user_stage:
            userStage = "0";
            break;

        case R.id.spinner_user_education:
            userEducation = "0";
            break;

        }
    }

    @Override
    public void onPostResult(TaskMark taskMark, Result result) {

        cancelInProgress();

        int res = result.getRes();

        // A res of 0 hands the login type and the entered credentials back to the caller. Any
        // other code shows the server message and keeps the form open for another try.
        if (res == 0) {
            showToast("注册成功");

            Intent intent = new Intent();
            intent.putExtra("type", loginType);
            intent.putExtra("username", username);
            intent.putExtra("password", password);

            setResult(Activity.RESULT_OK, intent);

            finish();
        } else {

            showToast(result.getMsg());
        }

    }

    @Override
    public void onPrepareTask(TaskMark taskMark) {
        // Shown when the task starts and dismissed at the top of onPostResult.
        showInProgress("提交注册信息中", false, true);
    }

}
