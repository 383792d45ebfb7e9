/*
 * Clips drawing to the largest circle centred in the view, e.g. a 100 by 80 view shows a circle of
 * radius 40.
 */
package com.fenrora.ou.fenrora_moke.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageViewNew extends ImageView {

	private final Path mPath = new Path();

	public CircleImageViewNew(Context context) {
		super(context);
	}

	public CircleImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to this draw pass only.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
