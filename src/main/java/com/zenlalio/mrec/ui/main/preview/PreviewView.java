/*
 * Operations a preview screen exposes: progress counts, title, errors, loading, retry and closing.
 */
package com.zenlalio.mrec.ui.main.preview;

import com.zenlalio.mrec.ui.base.BaseView;

public interface PreviewView extends BaseView {

    void showMessage(int total, int current, String percent);

    void showTitle(String text);

    void showError(String desc);

    void hideLoading();

    void onRetry();

    void close();

}
