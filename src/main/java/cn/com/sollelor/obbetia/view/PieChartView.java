package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pie chart of named values, drawn clockwise from the top. Tapping a slice selects it (it moves
 * out from the centre) or, tapped again, deselects it; either way the listener hears about it.
 */
public class PieChartView extends View {
	private static final int[] COLORS = { Color.rgb(0x3c, 0x9b, 0xe8), Color.rgb(0xf2, 0x9b, 0x30),
			Color.rgb(0x5c, 0xb8, 0x5c), Color.rgb(0xd9, 0x53, 0x4f), Color.rgb(0x9b, 0x6b, 0xc8),
			Color.rgb(0x8c, 0x8c, 0x8c) };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private String[] names = new String[0];
	private float[] values = new float[0];
	private float total;
	private int selected = -1;
	private OnPieChartItemSelectedLinstener listener;

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * names and values are parallel; negative values count as 0.
	 */
	public void setItems(String[] names, float[] values) {
		this.names = names;
		this.values = values;
		total = 0;
		for (float v : values) {
			total += Math.max(v, 0);
		}
		selected = -1;
		invalidate();
	}

	public void setOnPieChartItemSelectedLinstener(OnPieChartItemSelectedLinstener listener) {
		this.listener = listener;
	}

	private float sweepOf(int i) {
		return total > 0 ? 360f * Math.max(values[i], 0) / total : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float start = -90;
		for (int i = 0; i < values.length; i++) {
			float sweep = sweepOf(i);
			float dx = 0, dy = 0;
			if (i == selected) {
				double mid = Math.toRadians(start + sweep / 2);
				dx = (float) Math.cos(mid) * radius * 0.1f;
				dy = (float) Math.sin(mid) * radius * 0.1f;
			}
			oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || total <= 0) {
			return true;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (dx * dx + dy * dy > radius * radius) {
			return true;
		}
		// Angle of the touch measured clockwise from the top, where the first slice starts.
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90;
		if (angle < 0) {
			angle += 360;
		}
		float start = 0;
		for (int i = 0; i < values.length; i++) {
			float sweep = sweepOf(i);
			if (angle < start + sweep) {
				selected = (selected == i) ? -1 : i;
				invalidate();
				if (listener != null) {
					listener.onPieChartItemSelected(this, i, names[i], values[i], sweep * 100f / 360f,
							selected == i, start - 90);
				}
				break;
			}
			start += sweep;
		}
		return true;
	}
}
