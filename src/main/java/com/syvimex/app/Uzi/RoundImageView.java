package com.syvimex.app.Uzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvimex.app.R;

/**
 * 圆形头像 ImageView。属性（R.styleable.NetWorkImageView）：isShowRoundCorner 为 true 时改为圆角矩形，
 * 圆角半径 roundWidth / roundHeight。
 */
public class RoundImageView extends ImageView {
	private boolean roundCorner;
	private float roundWidth, roundHeight;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetWorkImageView);
			roundCorner = a.getBoolean(R.styleable.NetWorkImageView_isShowRoundCorner, false);
			roundWidth = a.getDimension(R.styleable.NetWorkImageView_roundWidth, 0);
			roundHeight = a.getDimension(R.styleable.NetWorkImageView_roundHeight, 0);
			a.recycle();
		}
	}

	/** 背景和图片都裁成圆形（或圆角矩形） */
	@Override
	public void draw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			super.draw(canvas);
			return;
		}
		path.reset();
		if (roundCorner) {
			rect.set(0, 0, w, h);
			path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		} else {
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
