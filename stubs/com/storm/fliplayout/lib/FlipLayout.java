// Stand-in for FlipLayout (com.storm.fliplayout.lib): a FrameLayout showing its first or second child, flipping on tap.
package com.storm.fliplayout.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Each tap turns the view edge-on, swaps which of the first two children shows, then turns it
 * back, telling any listener at start and end.
 */
public class FlipLayout extends FrameLayout {

	public interface OnFlipListener {
		void onClick(FlipLayout view);

		void onFlipStart(FlipLayout view);

		void onFlipEnd(FlipLayout view);
	}

	private static final int HALF_FLIP_MS = 150;

	private OnFlipListener listener;
	private boolean showingBack;

	public FlipLayout(Context context) {
		this(context, null);
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flip();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getBackView().setVisibility(View.GONE);
	}

	public void setOnFlipListener(OnFlipListener listener) {
		this.listener = listener;
	}

	public View getFrontView() {
		return getChildAt(0);
	}

	public View getBackView() {
		return getChildAt(1);
	}

	private void flip() {
		if (listener != null) {
			listener.onClick(this);
			listener.onFlipStart(this);
		}
		animate().rotationY(90).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				showingBack = !showingBack;
				getFrontView().setVisibility(showingBack ? View.GONE : View.VISIBLE);
				getBackView().setVisibility(showingBack ? View.VISIBLE : View.GONE);
				setRotationY(-90);
				animate().rotationY(0).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFlipEnd(FlipLayout.this);
						}
					}
				});
			}
		});
	}
}
