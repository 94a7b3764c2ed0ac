/*
 * Activity whose initView only sets the player stage layout.
 */
package cn.com.sollelor.obbetia.activity;

import cn.com.sollelor.obbetia.R;

public class PlayerStageActivity extends AbsActivity {
    private static final String TAG = "PlayerStageActivity";

	@Override
	protected void initView() {
		setContentView(R.layout.screen_player_stage);
	}
}
