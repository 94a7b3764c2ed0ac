/*
 * Declares an activity subclass whose initView hook is empty.
 */
package cn.com.sollelor.obbetia.activity;

public class TopicManagerActivity extends AbsActivity{

	@Override
	protected void initView() {
		
	}
}
