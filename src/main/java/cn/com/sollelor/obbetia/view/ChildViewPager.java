/*
 * ViewPager that answers IScrollable queries: a left scroll is refused on the first page, a right
 * scroll is refused only at index 2, and every other case reports true.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.com.sollelor.obbetia.ui.IScrollable;

public class ChildViewPager extends ViewPager implements IScrollable {

	private int mScrollableItem = -1;
	private float xLast; 

	public ChildViewPager(Context context) {
		super(context);
	}
	
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isScrollable(Direction direction) {
		boolean isscrol = true;
		
		if(Direction.LEFT == direction) {
			if(getCurrentItem() == 0 ) {
				isscrol = false;
			}
			
		} else if(Direction.RIGHT == direction) {
			if(getCurrentItem() == 2) {
				isscrol = false;
			}
		}
		
		return isscrol;
	}
	
	@Override
	public int getScrollableCurrent() {
		// Always reports 0, whatever page is current.
		return 0;
	}
	
	public void setScrollableItem(int item) {
		mScrollableItem = item;
	}

}
