// Replacement for ExoPlayer 1.x's AspectRatioFrameLayout (1.x is not served): a FrameLayout that
// shrinks one side of its measured size so that it follows the given width/height ratio.
package com.google.android.exoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
	private float videoAspectRatio;

	public AspectRatioFrameLayout(Context context) {
		super(context);
	}

	public void setAspectRatio(float widthHeightRatio) {
		if (videoAspectRatio != widthHeightRatio) {
			videoAspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (videoAspectRatio <= 0 || width == 0 || height == 0) {
			return;
		}
		if ((float) width / height > videoAspectRatio) {
			width = Math.round(height * videoAspectRatio);
		} else {
			height = Math.round(width / videoAspectRatio);
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
