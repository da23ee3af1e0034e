/*
 * Crops the input to the target size, then paints the crop through a bitmap shader into a round
 * rectangle of the same size. Pixels outside the rounded corners stay transparent. The corner
 * radius is fixed in pixels when the object is built, and the same radius is used for every image.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Runs TransformationUtils.centerCrop on the input, then draws the result inside a rectangle with rounded
 * corners.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

	/**
	 * Corner radius in pixels, derived from the system display density. At density 2.0 the default
	 * of 4 dp gives 8.
	 */
	private float radius = 0f;

	/**
	 * 默认圆角为4dp
	 */
	public RoundedCornersTransformation() {
		this(4);
	}

	/**
	 * @param radiusDp
	 *            根据圆角的dp值，转换成像素值
	 */
	public RoundedCornersTransformation(int radiusDp) {
		// 计算 View 的边框圆角半径（DP转成像素）
		radius = (Resources.getSystem().getDisplayMetrics().density * radiusDp);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
			int outHeight) {
		Bitmap centerCorp = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return roundCorners(pool, centerCorp);
	}

	private Bitmap roundCorners(BitmapPool pool, Bitmap resource) {
		// A null crop is passed through as null.
		if (resource == null)
			return null;

		// The pool may return null, and in that case a fresh bitmap of the same size is created.
		Bitmap output = pool.get(resource.getWidth(), resource.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (output == null) {
			output = Bitmap.createBitmap(resource.getWidth(),
					resource.getHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		// The rectangle drawn below is exactly the bitmap's size, so the shader places each source
		// pixel at its own position and the CLAMP edges are never reached.
		paint.setShader(new BitmapShader(resource, BitmapShader.TileMode.CLAMP,
				BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, resource.getWidth(),
				resource.getHeight());
		canvas.drawRoundRect(rectF, radius, radius, paint);
		return output;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
	}
}
