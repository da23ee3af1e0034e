/*
 * Shows the share image that MinePresenter.createShareImage produces, decoded from its file path
 * into the qrcode_iv view. The presenter is attached in onCreate before the image is made and
 * detached in onDestroy.
 */
package com.zenlalio.mrec.ui.main.mine.info.myqrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.mine.MinePresenter;
import com.zenlalio.mrec.ui.main.mine.MineView;
import com.zenlalio.mrec.utils.SystemUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 我的二维码：显示与分享相同的单位下载二维码
 */
public class MyQrcodeActivity extends BaseActivity implements MineView {

    MinePresenter<MineView> presenter;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyQrcodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_my_qrcode, R.color.main_blue, R.color.white, false, false);
        presenter = new MinePresenter<>();
        presenter.attachView(this);
        setTitleStyle(1);
        setTitleRes(R.string.my_qrcode);
        String filePath = presenter.createShareImage();
        // A null path leaves the image view empty, with the title already set.
        if (filePath == null) {
            return;
        }
        // try-with-resources closes the stream even when decoding fails. An error opening the file
        // is only printed, and the view stays empty.
        try (FileInputStream in = new FileInputStream(filePath)) {
            ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching pairs with attachView in onCreate and runs before the activity's own teardown.
        presenter.detachView();
        super.onDestroy();
    }
}
