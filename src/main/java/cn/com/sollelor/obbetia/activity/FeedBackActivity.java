/*
 * Keeps an unsent feedback draft across visits: onCreate puts the text saved under the
 * "feedback_content" key of ConfigHelper back into the edit box, and both the cancel button and
 * the back key save the box's current text under that same key.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.ConfigHelper;

public class FeedBackActivity extends Activity {
	private EditText et_feedback = null;
	private ConfigHelper appConfig;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_feedback);
		appConfig = ConfigHelper.getAppConfig(this);
		TextView title_name = (TextView) this.findViewById(R.id.tv_title_name);
		title_name.setText(R.string.setting_feedback);
		et_feedback = (EditText) this.findViewById(R.id.et_feedback);
		String content=appConfig.get("feedback_content", "");
		et_feedback.append(content);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_feedback:
			saveFeedbackContent();
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saving after super.onBackPressed still works, because finishing the activity does not
		// clear the edit box.
		saveFeedbackContent();		
	}

	private void saveFeedbackContent() {
		// Trimmed, so a draft made only of spaces is stored as an empty string.
		String content = et_feedback.getText().toString().trim();
		appConfig.set("feedback_content", content);
	}
}
