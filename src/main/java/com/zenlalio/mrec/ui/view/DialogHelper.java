/*
 * Builds the app's standard dialogs from static methods: two spinner progress dialogs kept in
 * static fields, a plain OK alert, ask dialogs inflated from dialog_ask, and a one-field input
 * dialog inflated from dialog_input_one_data. The custom dialogs share one pattern: show the
 * AlertDialog first, then replace its window content, size it to five sixths of the screen width
 * and make the window background transparent. Their buttons report through DialogCallback by
 * calling onConfirm or onCancel, then onClick with the matching AlertDialog button constant, and
 * dismiss the dialog afterwards. A second call to a progress method while its dialog is up only
 * changes the message.
 */
package com.zenlalio.mrec.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.ScreenUtils;

import java.util.ArrayList;

public class DialogHelper {

    /*
    * 显示等待框
    */
    private static ProgressDialog progressDialog;

    /**
     * Resolves a string resource and shows it as the progress message; a resid of 0 or below gives
     * a null message, so a newly built dialog shows the spinner with no text.
     */
    public static void showProgressRes(Context context, int resid) {
        String message = resid > 0 ? context.getString(resid) : null;
        showProgress(context, message);
    }

    /**
     * Creates and shows the non-cancelable spinner on the first call; while one is already held,
     * only its message is replaced, so context is used only when a new dialog is built.
     */
    public static void showProgress(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only if it still points at this dialog, so dismissing an
                    // older instance cannot drop a newer one.
                    if (progressDialog == dialog) {
                        progressDialog = null;
                    }
                }
            });
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
            progressDialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches leave the spinner up; dismissProgress closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            progressDialog.setMessage(message);
        }
    }

    /**
     * Separate spinner with a Cancel button, held the same way as progressDialog, so the two can
     * be up at the same time.
     */
    private static ProgressDialog cancelableProgressDialog;

    /*
    * 显示可取消的等待框
    */
    public static void showProgressWithCancel(Context context,
                                              String message, final DialogCallback callback) {
        // Shows a non-cancelable spinner whose way out, besides dismissCancelableProgress, is its
        // Cancel button; later calls while it is up only swap the message.
        if (cancelableProgressDialog == null) {
            cancelableProgressDialog = new ProgressDialog(context);
            cancelableProgressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (cancelableProgressDialog == dialog) {
                                cancelableProgressDialog = null;
                            }
                        }
                    });
            // The Cancel button sits in the positive slot, so callers get onCancel followed by
            // onClick with BUTTON_POSITIVE, not BUTTON_NEGATIVE.
            cancelableProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onCancel();
                                callback.onClick(null, AlertDialog.BUTTON_POSITIVE);
                            }
                            // Dismissing fires the dismiss listener above, which clears the field
                            // for the next call.
                            cancelableProgressDialog.dismiss();
                        }
                    });

            if (message != null) {
                cancelableProgressDialog.setMessage(message);
            }
            cancelableProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            cancelableProgressDialog.setCanceledOnTouchOutside(false);
            cancelableProgressDialog.setCancelable(false);
            cancelableProgressDialog.show();
            // Width is set after show and written back with setAttributes; on a 1080-pixel-wide
            // screen, 1080 * 5 / 6 = 900 pixels, with the multiply done first so integer division
            // loses less.
            Window window = cancelableProgressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
            window.setAttributes(params);
        } else {
            cancelableProgressDialog.setMessage(message);
        }
    }

    /*---------------------------------警告框------------------------------------*/
    public static void showAlertRes(Context context,int resid) {
        // A resid of 0 or below gives a null message instead of a resource lookup.
        String message = resid > 0 ? context.getString(resid) : null;
        showAlert(context, message);
    }

    /**
     * Framework-built alert with a single OK button and no callback; the back key also closes it.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setMessage(message);
        localBuilder.setCancelable(true);
        localBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        localBuilder.create().show();
    }

    /**
     * Single-button variant: showAskDialog hides the cancel button, so a tap can only reach
     * onConfirm, and closing by back or outside touch calls neither callback method.
     */
    public static void showConfirm(Context context, String message, final DialogCallback callback) {
        showAskDialog(context, message, context.getString(R.string.ok), callback);
    }

    /**
     * Shows dialog_ask with only the confirm button, labelled btTitle, centred at five sixths of
     * the screen width.
     */
    public static void showAskDialog(Context context, String message, String btTitle, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show comes before setContentView on the window because AlertDialog installs its own
        // content when it is first shown, which would replace a view set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        View view = inflater.inflate(R.layout.dialog_ask, null);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);
        Button sureButton = (Button) view.findViewById(R.id.sure_bt);
        TextView tvAskHint = (TextView) view.findViewById(R.id.tv_ask_hint);
        tvAskHint.setText(message);
        sureButton.setText(btTitle);
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setContentView(view);
        // Color 0 is fully transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the button only dismisses; otherwise onConfirm runs before
                // onClick, and both run before the dismiss.
                if (callback != null) {
                    callback.onConfirm();
                    callback.onClick(null, AlertDialog.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onClick(null, AlertDialog.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-button ask dialog labelled with the app's OK and Cancel strings.
     */
    public static void showAskDefault(Context context, String message, final DialogCallback callback) {
        showAskDialogWithButtons(context, message, context.getString(R.string.ok), context.getString(R.string.cancel), callback);
    }

    /**
     * Like showAskDialog but with both buttons visible and caller-chosen labels; back, outside
     * touch and either button close it, and only the buttons reach the callback.
     */
    public static void showAskDialogWithButtons(Context context, String message, String posButtonTitle
            , String negButtonTitle, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        View view = inflater.inflate(R.layout.dialog_ask, null);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);
        Button sureButton = (Button) view.findViewById(R.id.sure_bt);
        TextView tvAskHint = (TextView) view.findViewById(R.id.tv_ask_hint);
        tvAskHint.setText(message);
        sureButton.setText(posButtonTitle);
        cancelButton.setText(negButtonTitle);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        window.setAttributes(params);
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm();
                    callback.onClick(null, AlertDialog.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative path mirrors the positive one: onCancel, then onClick with
                // BUTTON_NEGATIVE and a null list.
                if (callback != null) {
                    callback.onCancel();
                    callback.onClick(null, AlertDialog.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-button dialog that only its buttons can close, since back and outside touches are turned
     * off; message goes into the title view and rich into the body.
     */
    public static void showAskDialogRich(Context context, String message, SpannableString rich
            , String posButtonTitle, String negButtonTitle, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        View view = inflater.inflate(R.layout.dialog_ask, null);
        TextView titleTv = (TextView)view.findViewById(R.id.title);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);
        Button sureButton = (Button) view.findViewById(R.id.sure_bt);
        TextView tvAskHint = (TextView) view.findViewById(R.id.tv_ask_hint);
        tvAskHint.setText(rich);
        // LinkMovementMethod makes clickable spans inside rich respond to taps; without it they
        // are drawn but ignore touches.
        tvAskHint.setMovementMethod(LinkMovementMethod.getInstance());
        sureButton.setText(posButtonTitle);
        cancelButton.setText(negButtonTitle);
        titleTv.setText(message);
        // Only this method makes the title view visible; the other ask dialogs leave it as the
        // layout defines it.
        titleTv.setVisibility(View.VISIBLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        window.setAttributes(params);
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm();
                    callback.onClick(null, AlertDialog.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onClick(null, AlertDialog.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Receiver for button taps in the dialogs above; only onConfirm and onCancel must be
     * implemented, since onClick defaults to doing nothing. Ask and progress dialogs pass a null
     * list, the input dialog passes a one-element list holding the field's text, and status is an
     * AlertDialog button constant.
     */
    public interface DialogCallback {
        /*
              * 确定
              */
        void onConfirm();

        /*
         * 取消
         */
        void onCancel();

        /*
         * 点击
         */
        default void onClick(ArrayList<String> content, int status) {

        }
    }

    /**
     * Input dialog with OK and Cancel labels; it passes TYPE_NULL, so the field ends up as plain
     * text.
     */
    public static void showInputDialogDefault(Context context, String title, final String content
            , String hint, final DialogCallback callback) {
        showInputDialog(context, title, content, hint, InputType.TYPE_NULL, context.getString(R.string.ok),
                context.getString(R.string.cancel), callback);
    }

    /**
     * Shows dialog_input_one_data with a title and one field prefilled with content and showing
     * hint; both buttons hand the field's current text to the callback.
     */
    public static void showInputDialog(Context context, String title, final String content
            , String hint, int inputType, String posButtonTitle
            , String negButtonTitle, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        View contentDialog = inflater.inflate(R.layout.dialog_input_one_data, null);
        Button cancelButton = (Button) contentDialog.findViewById(R.id.cancel_bt);
        Button sureButton = (Button) contentDialog.findViewById(R.id.sure_bt);
        TextView tv = (TextView) contentDialog.findViewById(R.id.title_tv);
        final EditText et = (EditText) contentDialog.findViewById(R.id.content_et);

        tv.setText(title);
        sureButton.setText(posButtonTitle);
        cancelButton.setText(negButtonTitle);
        // Null or empty content leaves the field blank; otherwise the cursor goes to the end, so
        // content "abc" puts it at index 3.
        if (content != null && content.length() > 0) {
            et.setText(content);
            et.setSelection(content.length());
        }
        if (hint != null && hint.length() > 0) {
            et.setHint(hint);
        }

        // TYPE_NULL, which showInputDialogDefault passes, becomes TYPE_CLASS_TEXT; any other value
        // is applied as given.
        if (inputType != InputType.TYPE_NULL) {
            et.setInputType(inputType);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // AlertDialog sets this flag when its own content has no text editor, which keeps the soft
        // keyboard away; clearing it lets the EditText in the custom layout bring up the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        window.setAttributes(params);
        window.setContentView(contentDialog);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(et.getText().toString());
                    callback.onClick(list, AlertDialog.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel still delivers the typed text, with BUTTON_NEGATIVE, after onCancel.
                if (callback != null) {
                    callback.onCancel();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(et.getText().toString());
                    callback.onClick(list, AlertDialog.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Closes the plain spinner if one is held and clears the field; with none held it does
     * nothing.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Same as dismissProgress but for the cancelable spinner; its Cancel button callback does not
     * run.
     */
    public static void dismissCancelableProgress() {
        if (cancelableProgressDialog != null) {
            cancelableProgressDialog.cancel();
            cancelableProgressDialog.hide();
            cancelableProgressDialog = null;
        }
    }

}
