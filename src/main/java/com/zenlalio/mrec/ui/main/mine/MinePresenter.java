/*
 * Supplies MineFragment with account data from the ParamStore login parameters and from
 * ContactsStore, and carries out the account actions behind its buttons. A contact is matched to
 * the user when its mobile equals the stored username. That contact gives the avatar URL, which
 * Glide loads into a circular ImageView, and the nickname printed under the share QR code.
 * loadUserAvatar and logout both write into the shared parameter object, but only logout saves it.
 * The share image is a QR code of a download link, framed, captioned and written as a JPEG under
 * the app root directory.
 */
package com.zenlalio.mrec.ui.main.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;

public class MinePresenter<V extends MineView> extends Presenter<V> {

    public MinePresenter() {
    }

    public boolean loadUserAvatar(Context context, ImageView imageView) {
        for (ContactsBean.DataBeanX.DataBean contactsBeanX : ContactsStore.getInstance().contacts) {
            // A matching contact copies its avatar into the in-memory parameters without saving
            // them. If no contact matches, any earlier stored icon is still used.
            if (contactsBeanX.getUser_mobile()!=null && contactsBeanX.getUser_mobile().equals(ParamStore.getInstance().getParam().mUsername)){
                ParamStore.getInstance().getParam().mThreeUserIcon = contactsBeanX.getUser_avatar();
                break;
            }
        }
        String icon = ParamStore.getInstance().getParam().mThreeUserIcon;
        // A null or empty icon returns false, and the caller then hides the image view.
        if (icon == null || icon.length() == 0) {
            return false;
        }

        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.drawable.account_online)
                .error(R.drawable.account_online)
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .fallback(R.drawable.account_online)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // Glide loads the image asynchronously, so true means only that the request was started.
        // The placeholder, error and fallback drawables are all the online account icon, the
        // result is cropped to a circle, and a 10% thumbnail shows first.
        Glide.with(context)
                .load(icon)
                .apply(myOptions)
                .thumbnail(0.1f)
                .into(imageView);
        return true;
    }

    public String getUsername() {
        return ParamStore.getInstance().getParam().mUsername;
    }

    /**
     * Marks the login type as -1, clears the password and saves. The username is kept.
     */
    public void logout() {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mLoginType = -1;
        param.mPassword = "";
        ParamStore.getInstance().save();
    }

    public boolean isThirdPartyUser() {
        // reports true only for a third-party icon or login type 0
        if (ParamStore.getInstance().getParam().mThreeUserIcon != null) {
            return true;
        }

        if (ParamStore.getInstance().getParam().mLoginType == 0) {
            return true;
        }

        return false;
    }

    public boolean isAdmin() {
        // The stored identity is compared with the position of ADMIN in the IDENTITY enum.
        return (ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.ADMIN.ordinal());
    }


    /**
     * Draws the bitmap with a 40-pixel margin on every side into a new square ARGB image.
     * Transparent areas are filled with white, and str is drawn centered under the picture.
     */
    public static Bitmap addTextToBitmap(Bitmap bitmap, String str, int textSize, int textColor) {

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        // 计算出所需文字的宽和高
        int textWidth = (int) Math.ceil(textPaint.measureText(str));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));

        // 创建比原图宽 80 像素的正方形图片
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth() + 80, bitmap.getWidth() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        // 抗锯齿
        Paint p = new Paint();
        p.setAntiAlias(true);
        // 先画输入二维码图片
        canvas.drawBitmap(bitmap, 40f, 40f, p);
        // 再铺白色背景并画文字
        p.setColor(Color.WHITE);
        // With DST_ATOP, the white rectangle shows only where the canvas is still transparent. The
        // margins turn white and the QR pixels stay as drawn.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawRect(0, 0, outBitmap.getWidth(), outBitmap.getHeight(), p);
        // x uses integer division. For a 480-pixel image and a 150-pixel-wide caption, x is
        // (480-150)/2 = 165. The baseline sits half a text height above the bottom edge.
        canvas.drawText(str, (outBitmap.getWidth() - textWidth) / 2, outBitmap.getHeight() - textHeight / 2, textPaint);

        return outBitmap;
    }

    public String createShareImage() {
        LocalParam param = ParamStore.getInstance().getParam();

        // The link carries the customer id, the customer credential and the current time in
        // milliseconds, so each image encodes a different link.
        String data = "http://download.example/apk/mrec_download.html?customerid="+param.mCustomerId+"&secret="+param.mCustomerSecret+"&time=" + System.currentTimeMillis();
        LogHelper.logError("data: customerid="+param.mCustomerId);

        try {
            String filePath;
            String nick = "";
            // The caption is the full name of the contact that matches the username. Without a
            // match it stays empty, and the username is used further down.
            for (ContactsBean.DataBeanX.DataBean contactsBeanX : ContactsStore.getInstance().contacts) {

                if (contactsBeanX.getUser_mobile()!=null && getUsername()!=null  && contactsBeanX.getUser_mobile().equals(getUsername())){
                    nick = contactsBeanX.getFull_name();
                    break;
                }
            }


            // A 400 by 400 QR code of the link becomes a 480 by 480 image captioned in 25-pixel
            // black text.
            Bitmap bitmap = addTextToBitmap(com.google.zxing.encoding.EncodingUtils.createQRCode(data, 400, 400), nick.length() == 0 ? param.mUsername : nick, 25, Color.BLACK);
            filePath = Constants.getRootDir() + "/share_app_" + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);
            File rootDir = new File(Constants.getRootDir());
            // Every earlier file whose name starts with share_app_ is deleted before the new one
            // is written, so only the newest share image is kept.
            if (rootDir.exists() && rootDir.isDirectory()) {
                File[] files = rootDir.listFiles();
                for (File temp_file : files) {
                    if (temp_file.getName().startsWith("share_app_")) {
                        temp_file.delete();
                    }
                }
            }
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out;
            out = new FileOutputStream(file);
            try {
                // The image is written as a JPEG at quality 100. The stream is closed in finally
                // even if compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
