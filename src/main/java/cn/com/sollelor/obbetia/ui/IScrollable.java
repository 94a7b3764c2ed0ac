/*
 * Contract for reporting a current scroll value and whether scrolling left or right is possible.
 */
package cn.com.sollelor.obbetia.ui;

public interface IScrollable {
	public enum Direction {
		LEFT, RIGHT
	}
	
	public int getScrollableCurrent();
	public boolean isScrollable(IScrollable.Direction direction);
}
