/*
 * Draws a loaded bitmap as a centered circle inside a square whose side is the smaller requested
 * dimension, with a solid ring of the border color around it, on a bitmap taken from the pool.
 * transform scales and clips the image. hashCode, equals and updateDiskCacheKey all take the
 * border width and color into account, so results with different borders are cached apart.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

	private float borderWidth;
	private int borderColor;
	/**
	 * Set to the runtime class name and mixed into both the hash and the disk cache key.
	 */
	private final String transformId;

	public CircleBorderTransformation(float borderWidth, int borderColor) {
		transformId = this.getClass().getName();
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
			int outHeight) {
		int diameter = Math.min(outWidth, outHeight);
		float radius = (diameter) / 2f;
		int sourceWidth = toTransform.getWidth();
		int sourceHeight = toTransform.getHeight();
		// The image is scaled to cover the inner circle, not to fit inside it. For diameter 100,
		// border 4 and a 200x100 source, max(92/200, 92/100) gives 0.92. The image becomes 184x92
		// with dx -42 and dy 4, and the sideways overflow is clipped.
		float scale = Math.max((diameter - 2 * borderWidth) / sourceWidth,
				(diameter - 2 * borderWidth) / sourceHeight);
		float scaledWidth = scale * sourceWidth;

		float scaledHeight = scale * sourceHeight;
		float dx = (diameter - scaledWidth) / 2;
		float dy = (diameter - scaledHeight) / 2;

		Bitmap result = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		paint.setColor(borderColor);
		RectF dstRect = new RectF(dx, dy, scaledWidth + dx, scaledHeight + dy);
		// An opaque disk of the inner radius is drawn first, because the SRC_IN mode set below
		// keeps bitmap pixels only where this disk already has coverage.
		canvas.drawCircle(radius, radius, radius - borderWidth, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(toTransform, null, dstRect, paint);

		Paint borderPaint = new Paint(Paint.DITHER_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.FILL);
		// DST_OVER paints the full-radius disk behind what is already drawn, so the border color
		// shows only in the ring of width borderWidth outside the image.
		borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawCircle(radius, radius, radius, borderPaint);
		return result;
	}

	@Override
	public int hashCode() {
		int hash = Util.hashCode(borderWidth);
		hash = Util.hashCode(borderColor, hash);
		hash = Util.hashCode(transformId.hashCode(), hash);
		return hash;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest digest) {
		digest.update(transformId.getBytes(CHARSET));
		// Eight bytes in all: four for the float width, then four for the int color.
		digest.update((ByteBuffer.allocate(8).putFloat(borderWidth)
				.putInt(borderColor)).array());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CircleBorderTransformation)) {
			return false;
		}
		CircleBorderTransformation other = (CircleBorderTransformation) o;
		return borderWidth == other.borderWidth && borderColor == other.borderColor;
	}

}
