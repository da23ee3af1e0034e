/*
 * Decodes encoded image bytes into mutable bitmaps, saves bitmaps as JPEG files, and rotates a
 * bitmap and stamps up to four white text lines near its top-left corner. decodeBytes gives a
 * bitmap that can be handed straight to a Canvas, and rotateAndWatermark draws on the bitmap it
 * ends up with and returns it. saveBitmap recycles whatever bitmap it is given, so it must be the
 * last call made on that bitmap.
 */
package com.zenlalio.mrec.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    public static Bitmap decodeBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (bytes.length > 1024 * 1024 * 2.4) {// > 2.4M
            options.inSampleSize = 1;
        } else if (bytes.length > 1024 * 1024 * 1.5) {//> 1.5M
            options.inSampleSize = 1;
        } else if (bytes.length > 1024 * 1024) {//> 1M
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 1;
        }

        // Mutable so a Canvas can be built on the result; an immutable bitmap would make new
        // Canvas(bitmap) throw.
        options.inMutable = true;
        // Returns null when the bytes cannot be decoded as an image.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return bmp;
    }

    public static String saveBitmap(Bitmap bmp, String path) {
        if (bmp == null) {
            return null;
        }
        // Writes to a ".t" sibling first and renames it afterwards, so a file at path only appears
        // once the whole JPEG has been written; e.g. "a.jpg" is first written as "a.jpg.t".
        File file = new File(path + ".t");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            file.renameTo(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream here as well, so it is released even when compress or flush throws
            // before the close above.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // The bitmap is recycled on success and on failure alike, so callers must not use it
            // after this call.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        return path;
    }

    public static Bitmap rotateAndWatermark(Bitmap bitmap, String line1, String line2, String line3, String line4, int rotate) {
        if (bitmap != null) {
            // Only a non-zero angle makes a new bitmap. On success the old one is recycled; on any
            // exception the unrotated original is kept and watermarked.
            if (rotate != 0) {
                Matrix mt = new Matrix();
                try {
                    // A 90-degree turn pivots on the centre; any other angle pivots on the
                    // bottom-right corner.
                    mt.setRotate(rotate, rotate == 90 ? bitmap.getWidth() / 2 : bitmap.getWidth(), rotate == 90 ? bitmap.getHeight() / 2 : bitmap.getHeight());
                    Bitmap tempB = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
                    bitmap.recycle();
                    bitmap = tempB;
                } catch (Exception e) {
                }
            }
        }

        if (bitmap == null) {
            return null;
        }

        int height = 0;
        int h = 0;
        int space = 60;
        int textSize = 80;
        Rect rect;

        // Text size and margin grow with pixel count. For example, 1920x1080 = 2,073,600 is not
        // below 1920*1080 but is below twice that, so it gets 40 and 40. A 4000x3000 image
        // (12,000,000) passes every test and gets 80 and 80.
        int area = bitmap.getWidth() * bitmap.getHeight();
        if (area < 1280 * 720) {
            textSize = 20;
            space = 20;
        } else if (area < 1920 * 1080) {
            textSize = 36;
            space = 30;
        } else if (area < 1920 * 1080 * 2) {
            textSize = 40;
            space = 40;
        } else if (area < 1920 * 1080 * 3) {
            textSize = 60;
            space = 50;
        } else if (area < 1920 * 1080 * 4) {
            // This band keeps the initial margin of 60.
            textSize = 70;
        } else {
            textSize = 80;
            space = 80;
        }

        Canvas can = new Canvas(bitmap);//获取绘制在的画布
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//创建画笔
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        Log.e("yl-camera", space + "X" + space + "  textsize :" + textSize);

        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);//位图过滤
        // 文字依次绘制为 line1、line3、line2、line4
        if (line1 != null) {
            rect = new Rect();
            paint.getTextBounds(line1, 0, line1.length(), rect);
            can.drawText(line1, space, space, paint);
            height += rect.height();
        }

        if (line3 != null) {
            rect = new Rect();
            paint.getTextBounds(line3, 0, line3.length(), rect);
            can.drawText(line3, space, (int) (1.6 * height) + space, paint);
            h += rect.height();
        }

        // line3's height joins the running total only here, after it is drawn, so line2 lands
        // below both line1 and line3.
        height += h;
        h = 0;
        if (line2 != null) {
            rect = new Rect();
            paint.getTextBounds(line2, 0, line2.length(), rect);
            can.drawText(line2, space, (int) (1.6 * height) + space, paint);
            h = rect.height();
        }

        height += h;
        h = 0;
        if (line4 != null) {
            rect = new Rect();
            paint.getTextBounds(line4, 0, line4.length(), rect);
            can.drawText(line4, space, (int) (1.6 * height) + space, paint);
        }

        return bitmap;
    }
}
