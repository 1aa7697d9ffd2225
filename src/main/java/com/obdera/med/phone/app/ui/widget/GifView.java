package com.obdera.med.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放一段GIF动画(raw资源), 循环播放直到隐藏.
 */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		start = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		canvas.save();
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(50);
		}
	}
}
