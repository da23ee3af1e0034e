package com.zenlalio.mrec.ui.main.preview;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * Operations a preview screen exposes for its title, messages, loading state and errors.
 */
public interface PreviewView extends BaseView {

    void showMessage(int dataPos, int filePos, String path);

    void showTitle(String text);

    void showError(String desc);

    void hideLoading();

    void onRetry();

    void close();

}
