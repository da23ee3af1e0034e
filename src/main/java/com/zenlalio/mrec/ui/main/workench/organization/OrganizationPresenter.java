/*
 * Builds the material for inviting members: a share URL made from the stored local params and the
 * current time, and a JPEG showing that URL as a QR code with a name drawn below it.
 * saveShareImage chains buildShareUrl, the QR encoder and drawNameWatermark, then deletes earlier
 * share_app_ files from the root directory. It writes a new time-stamped file and returns its
 * path, or null when any step throws. isAdmin compares the stored identity with the ADMIN ordinal.
 */
package com.zenlalio.mrec.ui.main.workench.organization;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;

public class OrganizationPresenter<V extends OrganizationView> extends Presenter<V> {

    /**
     * Draws src at offset 40 on a square canvas whose side is src's width plus 80. It fills the
     * transparent margin white with DST_ATOP so the drawn pixels stay, then centres the name near
     * the bottom. A 400 px code gives a 480 by 480 bitmap with the code spanning 40 to 440. sizeDp
     * is passed straight to setTextSize, which takes pixels.
     */
    public static Bitmap drawNameWatermark(Bitmap src, String name, int sizeDp, int color) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(sizeDp);
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        int textWidth = (int) Math.ceil(textPaint.measureText(name));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The height is the full distance from the font's top to its bottom, rounded up.
        int actualTextHeight = (int) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));

        Bitmap mutableBitmap = Bitmap.createBitmap(src.getWidth() + 80, src.getWidth() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(src, 40, 40, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawRect(0.0f, 0.0f, mutableBitmap.getWidth(), mutableBitmap.getHeight(), paint);
        // Integer division centres the text, so a 100 px wide name on the 480 px bitmap starts at
        // x 190. The baseline sits half a text height above the bottom edge.
        canvas.drawText(name, (mutableBitmap.getWidth() - textWidth) / 2, mutableBitmap.getHeight() - actualTextHeight / 2, textPaint);
        return mutableBitmap;
    }

    public String buildShareUrl() {
        String data = "";
        LocalParam localParam = ParamStore.getInstance().getParam();
        // The millisecond time makes each built URL differ.
        data = "http://download.example/apk/mrec_download.html?customerid=" + localParam.mCustomerId + "&secret=" + localParam.mCustomerSecret + "&time=" + System.currentTimeMillis();
        LogHelper.logError("data: customerid=" + localParam.mCustomerId);
        return data;
    }

    public String saveShareImage() {
        LocalParam localParam = ParamStore.getInstance().getParam();
        String data = buildShareUrl();
        try {
            String name = "";
            // The name comes from the contact whose mobile equals the stored username. With no
            // match it stays empty, and the username is drawn instead.
            for (ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
                if (null != contact.getUser_mobile() && null != ParamStore.getInstance().getParam().mUsername && contact.getUser_mobile().equals(ParamStore.getInstance().getParam().mUsername)) {
                    name = contact.getFull_name();
                    break;
                }
            }

            Bitmap mBitmap = drawNameWatermark(com.google.zxing.encoding.EncodingUtils.createQRCode(data, 400, 400), name.length() == 0 ? localParam.mUsername : name, 25, 0xFF000000);
            String savePath = Constants.getRootDir() + "/share_app_" + System.currentTimeMillis() + ".jpg";
            File filePath = new File(savePath);
            File mFile = new File(Constants.getRootDir());
            // remove previously generated share images
            if (mFile.exists() && mFile.isDirectory()) {
                File[] childFiles = mFile.listFiles();
                for (File childFile : childFiles) {
                    if (childFile.getName().startsWith("share_app_")) {
                        childFile.delete();
                    }
                }
            }

            // Creating the parent directories first lets the stream open when the root directory
            // does not exist yet.
            if (!filePath.exists()) {
                filePath.getParentFile().mkdirs();
                filePath.createNewFile();
            }
            FileOutputStream bos = new FileOutputStream(filePath);
            // The finally block closes the stream even when compress or flush throws. That
            // exception then reaches the outer catch, and null is returned.
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            return savePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isAdmin() {
        return (ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.ADMIN.ordinal());
    }
}
