/*
 * Shows a themed dialog with a search field and a button, and hands the trimmed query to a
 * registered listener. onCreate sets the window background, builds the views, and makes the dialog
 * cancelable by the back key or a touch outside it. The listener can be set at any time before the
 * button is pressed.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.view.ToastHelper;

public class SearchDialog extends Dialog {
	private Context context;
	/**
	 * Stays null until onCreate has inflated the layout.
	 */
	public EditText searchEditText = null;
	private OnSearchListener listener;

	public SearchDialog(Context context) {
		this(context, R.style.SearchDialogTheme);
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareDialog();

		Window dialogWindow = this.getWindow();
		if (null != dialogWindow) {
			dialogWindow.setBackgroundDrawableResource(R.drawable.shape_bg_login_dialog);
		}
		initViews();
		setCancelable(true);
		setCanceledOnTouchOutside(true);

	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.search_dialog, null);
		searchEditText = (EditText) layout.findViewById(R.id.et_search);
		Button btSearch = (Button) layout.findViewById(R.id.bt_search);
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty input shows an error toast and keeps the dialog open. Text made only of
				// spaces passes this check and reaches the listener as an empty string.
				if (TextUtils.isEmpty(searchEditText.getText())) {
					ToastHelper.showToastRes(R.string.search_input_err);
					return;
				}
				// The dialog is dismissed before the callback runs. With no listener set, pressing
				// the button only closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onSearch(searchEditText.getText().toString().trim());
				}
			}
		});
		setContentView(layout);
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public interface OnSearchListener {
		void onSearch(String text);
	}

	private void prepareDialog() {
	}
}
