/*
 * Full-screen viewer for the image in the "path" extra. One matrix accumulates every pinch scale
 * and drag offset and is applied to an ImageView in MATRIX mode. A touch that ends without
 * dragging or scaling closes the screen.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看一张图片(网址或本地文件), 双指缩放, 单指拖动, 点击关闭.
 */
public class TouchActivity extends Activity {
	private final Matrix matrix = new Matrix();
	private float lastX, lastY, downX, downY;
	private boolean moved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageView image = new ImageView(this);
		image.setBackgroundColor(0xff000000);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(image);
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			ImageLoader.getInstance().displayImage(path.startsWith("/") ? "file://" + path : path, image);
		}
		final ScaleGestureDetector scale = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Scaling is about the gesture's focus point, so the spot between the
						// fingers stays in place.
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						image.setImageMatrix(matrix);
						// Marks the gesture as moved so that lifting the fingers after a pinch
						// does not close the viewer.
						moved = true;
						return true;
					}
				});
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector sees every event first so that isInProgress is current for
				// the move check.
				scale.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					moved = false;
					downX = lastX = event.getX();
					downY = lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Drags only with one finger and while no pinch is running; lastX and lastY
					// are still updated below so the next drag step does not jump.
					if (event.getPointerCount() == 1 && !scale.isInProgress()) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						image.setImageMatrix(matrix);
						// A finger that ends 5 px across and 4 px down from its start sums to 9,
						// over 8, so the touch counts as a drag.
						moved |= Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 8;
					}
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (!moved) {
						finish();
					}
					break;
				}
				// Consuming every event is what lets the view receive the later MOVE and UP
				// events.
				return true;
			}
		});
	}
}
