/*
 * Click listener that closes the AlertDialog stored in the given MainPresenter's package-visible
 * dialog field, keeping only that presenter.
 */
package com.zenlalio.mrec.ui.main;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    MainPresenter presenter;

    // 构 造，创建对象的时候定义presenter。
    public DismissDialogListener(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        presenter.dialog.dismiss();
    }

}
