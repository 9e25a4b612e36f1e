// Stand-in for HoloCircularProgressBar (com.pascalwelsch): a View drawing a ring with its progress arc, marker and thumb.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress;
	private int wheelSize;
	private int progressColor = Color.rgb(0x33, 0xb5, 0xe5);
	private int progressBackgroundColor = Color.rgb(0xdd, 0xdd, 0xdd);
	private boolean thumbEnabled = true;
	private boolean markerEnabled = true;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes in attrs set none of this bar's options here, while the library reads its
		// colours, stroke width and toggles from XML.
		wheelSize = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setWheelSize(int wheelSize) {
		this.wheelSize = wheelSize;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		progressBackgroundColor = color;
		invalidate();
	}

	public void setThumbEnabled(boolean enabled) {
		thumbEnabled = enabled;
		invalidate();
	}

	public void setMarkerEnabled(boolean enabled) {
		markerEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - wheelSize;
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(wheelSize);
		paint.setColor(progressBackgroundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(progressColor);
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
		if (markerEnabled) {
			// The marker always sits at the top of the ring, while the library draws it at a
			// separately set marker progress.
			canvas.drawLine(cx, cy - radius - wheelSize, cx, cy - radius + wheelSize, paint);
		}
		if (thumbEnabled) {
			double angle = Math.toRadians(360 * progress - 90);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), wheelSize, paint);
		}
	}
}
