package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * SwitchCheckButton for turning sound on or off: its mark is a loudspeaker, with sound waves when
 * checked and struck through when not.
 */
public class SwitchCheckButtonVoice extends SwitchCheckButton {
	private final Path path = new Path();

	public SwitchCheckButtonVoice(Context context) {
		super(context);
	}

	public SwitchCheckButtonVoice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawMark(Canvas canvas, RectF area, boolean checked, Paint paint) {
		float s = area.height() * 0.25f;
		float cx = area.centerX() - s / 2;
		float cy = area.centerY();
		int alpha = paint.getAlpha();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		path.moveTo(cx - s, cy - s / 2);
		path.lineTo(cx - s / 3, cy - s / 2);
		path.lineTo(cx + s / 3, cy - s);
		path.lineTo(cx + s / 3, cy + s);
		path.lineTo(cx - s / 3, cy + s / 2);
		path.lineTo(cx - s, cy + s / 2);
		path.close();
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(s / 4);
		if (checked) {
			RectF arc = new RectF(cx - s / 3, cy - s, cx + s * 4 / 3, cy + s);
			canvas.drawArc(arc, -45, 90, false, paint);
		} else {
			canvas.drawLine(cx - s, cy + s, cx + s * 4 / 3, cy - s, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
