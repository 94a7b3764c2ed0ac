package cn.com.sollelor.obbetia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob that slides to the right when checked.
 * A tap toggles it and reports through the OnCheckedChangeListener, like any CompoundButton; a
 * disabled switch is drawn faded.
 */
public class SwitchCheckButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/** Knob position, 0 at the left (off) to 1 at the right (on). */
	private float knob;
	private ValueAnimator animator;

	public SwitchCheckButton(Context context) {
		this(context, null);
	}

	public SwitchCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		knob = isChecked() ? 1 : 0;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		float target = checked ? 1 : 0;
		if (animator != null) {
			animator.cancel();
		}
		if (getWindowToken() == null) {
			knob = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(knob, target);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				knob = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2;
		int alpha = isEnabled() ? 255 : 100;

		paint.setColor(knob > 0.5f ? Color.rgb(0x3c, 0xb0, 0x4a) : Color.rgb(0xb4, 0xb4, 0xb4));
		paint.setAlpha(alpha);
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// The mark sits in the half of the track the knob has left.
		float knobX = left + radius + (w - 2 * radius) * knob;
		if (isChecked()) {
			rect.set(left, top, knobX - radius, top + h);
		} else {
			rect.set(knobX + radius, top, left + w, top + h);
		}
		drawMark(canvas, rect, isChecked(), paint);

		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		canvas.drawCircle(knobX, top + radius, radius - 2, paint);
	}

	/**
	 * Draws the state mark ("开" or "关") inside area.
	 */
	protected void drawMark(Canvas canvas, RectF area, boolean checked, Paint paint) {
		int alpha = paint.getAlpha();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		paint.setTextSize(area.height() * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(checked ? "开" : "关", area.centerX(),
				area.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
