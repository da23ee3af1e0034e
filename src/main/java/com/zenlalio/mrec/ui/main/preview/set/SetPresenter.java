/*
 * Backs the settings screen by turning stored option indexes into display text and showing a
 * radio-button dialog for each option. It saves the chosen index into the shared ParamStore
 * parameter object and posts the new text back to the view through EventPoster. Options are
 * identified by codes 1 to 5 (snapshot resolution, video resolution, burst count, video quality,
 * segment time), and the same code drives showOptionDialog, saveParam and getOptionText. Watermark
 * text, the user-name suffix and the GPS-off state are also forwarded to Ylrecord native calls,
 * with text encoded as GB2312 bytes. Text lookups and dialogs cast the attached view to Activity,
 * so they must only be called while a view is attached.
 */
package com.zenlalio.mrec.ui.main.preview.set;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ylmp4.Ylrecord;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.widget.CustomDialog;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SetPresenter <V extends SetView> extends Presenter<V> {

    /**
     * Replaced on every showOptionDialog call. The radio listener dismisses whatever dialog this
     * field holds when it fires.
     */
    private CustomDialog dialog;
    /**
     * Index chosen in the open dialog. It starts from the stored value and is overwritten by the
     * radio listener, and there is one per presenter, so only one dialog's state is kept at a
     * time.
     */
    private int selectedIndex = 0;
    /**
     * Message kind for the open dialog. It serves both as the event type and as the key of the
     * text in the extras map.
     */
    private EventbusMessage pendingMessage;

    public void onSnapClicked() {
        showOptionDialog(1);
    }

    public void onVideoResClicked() {
        // Video resolution cannot be changed during a call, so a toast is shown instead of the
        // dialog.
        if (SystemUtils.isInCall())
            ToastHelper.showToastRes(R.string.call_hint);
        else
            showOptionDialog(2);
    }

    public void onBurstClicked() {
        showOptionDialog(3);
    }

    public void onVideoRateClicked() {
        showOptionDialog(4);
    }

    public void onPtimeClicked() {
        showOptionDialog(5);
    }

    /**
     * Reads the stored index for the option and maps it to text. For example, option 4 with
     * mVideoQuality 1 gives the middle string. An unknown option keeps index 0, and getOptionText
     * then returns null.
     */
    public String getOptionValueText(int option) {
        // This local shadows the field, so building row labels never disturbs the state of an open
        // dialog.
        int selectedIndex = 0;
        LocalParam localParam = ParamStore.getInstance().getParam();
        switch (option) {
            case 1:
                selectedIndex = localParam.mSnapRes;
                break;
            case 2:
                selectedIndex = localParam.mVideoRes;
                break;
            case 3:
                selectedIndex = localParam.mBurstCnt;
                break;
            case 4:
                selectedIndex = localParam.mVideoQuality;
                break;
            case 5:
                selectedIndex = localParam.mVideoPacktime;
                break;
        }
        String str = getOptionText(ParamStore.getInstance().getParam(),
                option, selectedIndex);
        return str;
    }

    public void setGps(boolean param) {
        // Turning GPS off clears the location info in the native layer with a null buffer and
        // length 0. Turning it on only stores the flag.
        if(!param) {
            Ylrecord.getInstance().nativeSetLocationInfo(null, 0);
        }
        ParamStore.getInstance().getParam().mGps = param ? 1 : 0;
        ParamStore.getInstance().save();
    }

    private void showOptionDialog(final int option) {
        dialog = new CustomDialog(24, (Activity) getView());
        // The dialog is half the screen width and a quarter of the screen height, or a third for
        // option 5, which lists five choices. On a 1080x1920 screen that gives 540x480, or 540x640
        // for option 5.
        int width = ScreenUtils.getScreenWidth((Activity) getView()) / 2;
        int heightDivisor = option != 5 ? 4 : 3;
        int height = ScreenUtils.getScreenHeight((Activity) getView()) / heightDivisor;
        dialog.setDialogSize(width, height);
        LayoutInflater inflater = LayoutInflater.from((Activity) getView());
        View view = inflater.inflate(R.layout.dialog_set, null);
        final RadioGroup radioGroup = view.findViewById(R.id.set_rg);
        final LocalParam localParam = ParamStore.getInstance().getParam();
        RadioButton rb1 = view.findViewById(R.id.set_rb1);
        RadioButton rb2 = view.findViewById(R.id.set_rb2);
        RadioButton rb3 = view.findViewById(R.id.set_rb3);
        RadioButton rb4 = view.findViewById(R.id.set_rb4);
        RadioButton rb5 = view.findViewById(R.id.set_rb5);
        // This clear and the setChecked calls below happen before the listener is attached at the
        // end, so they do not count as user choices.
        radioGroup.clearCheck();

        this.selectedIndex= 0;
        switch (option) {
            case 1:
                // Option 1 lists the first two supported picture sizes, formatted with megapixels
                // and aspect. The list must hold at least two entries.
                rb1.setText(formatResolution(localParam.yCameraParamBack.mSupportedPictureSizes.get(0)));
                rb2.setText(formatResolution(localParam.yCameraParamBack.mSupportedPictureSizes.get(1)));
                rb3.setVisibility(View.GONE);
                this.selectedIndex = localParam.mSnapRes;
                this.pendingMessage = EventbusMessage.MSG_SET_SNARES;
                break;
            case 2:
                rb1.setText(resolutionLabel(localParam.yCameraParamBack.mSupportPreviewSizes.get(0)));
                rb2.setText(resolutionLabel(localParam.yCameraParamBack.mSupportPreviewSizes.get(1)));
                // A third video choice appears only when more than two preview sizes exist.
                if (localParam.yCameraParamBack.mSupportPreviewSizes.size() > 2) {
                    rb3.setText(resolutionLabel(localParam.yCameraParamBack.mSupportPreviewSizes.get(2)));
                } else {
                    rb3.setVisibility(View.GONE);
                }
                this.selectedIndex = localParam.mVideoRes;
                this.pendingMessage = EventbusMessage.MSG_SET_VIDEORES;
                break;
            case 3:
                rb1.setText(R.string.pcs1);
                rb2.setText(R.string.pcs3);
                rb3.setVisibility(View.GONE);
                this.selectedIndex = localParam.mBurstCnt;
                this.pendingMessage = EventbusMessage.MSG_SET_BURST;
                break;
            case 4:
                rb1.setText(R.string.high);
                rb2.setText(R.string.middle);
                rb3.setText(R.string.low);
                this.selectedIndex = localParam.mVideoQuality;
                this.pendingMessage = EventbusMessage.MSG_SET_VIDQUALITY;
                break;
            case 5:
                rb1.setText(R.string.ptime_20s);
                rb2.setText(R.string.ptime_40s);
                rb3.setText(R.string.ptime_1min);
                rb4.setText(R.string.ptime_3min);
                rb5.setText(R.string.ptime_5min);
                // Only option 5 makes rb4 and rb5 visible. Other options leave them as the layout
                // defines them.
                rb4.setVisibility(View.VISIBLE);
                rb5.setVisibility(View.VISIBLE);
                this.selectedIndex = localParam.mVideoPacktime;
                this.pendingMessage = EventbusMessage.MSG_SET_VIDPACKTIME;
                break;
            default:
                break;
        }
        // Checks and highlights the stored choice. Any index above 3 falls through to rb5.
        if (this.selectedIndex == 0) {
            rb1.setChecked(true);
            rb1.setTextColor(((Activity) getView()).getResources().getColor(R.color.main_blue));
        } else if (this.selectedIndex== 1) {
            rb2.setChecked(true);
            rb2.setTextColor(((Activity) getView()).getResources().getColor(R.color.main_blue));
        } else if (this.selectedIndex== 2) {
            rb3.setChecked(true);
            rb3.setTextColor(((Activity) getView()).getResources().getColor(R.color.main_blue));
        } else if (this.selectedIndex== 3) {
            rb4.setTextColor(((Activity) getView()).getResources().getColor(R.color.main_blue));
            rb4.setChecked(true);
        } else {
            rb5.setTextColor(((Activity) getView()).getResources().getColor(R.color.main_blue));
            rb5.setChecked(true);
        }
        // Keeps the stored index so the listener can tell a real change from re-picking the
        // current choice.
        final int param1 = this.selectedIndex;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.set_rb1:
                        SetPresenter.this.selectedIndex = 0;
                        break;
                    case R.id.set_rb2:
                        SetPresenter.this.selectedIndex = 1;
                        break;
                    case R.id.set_rb3:
                        SetPresenter.this.selectedIndex = 2;
                        break;
                    case R.id.set_rb4:
                        SetPresenter.this.selectedIndex= 3;
                        break;
                    case R.id.set_rb5:
                        SetPresenter.this.selectedIndex = 4;
                        break;
                }
                // On a real change with a view still attached, the new text is posted under
                // pendingMessage and the index is saved. The dialog is dismissed either way. For
                // example, with quality stored as 0, tapping set_rb3 sets the index to 2, posts
                // the low string and sets mVideoQuality to 2.
                if (param1 != SetPresenter.this.selectedIndex && SetPresenter.this.getView() != null) {
                    Map<EventbusMessage, Object> map = new HashMap();
                    map.put(SetPresenter.this.pendingMessage, getOptionText(ParamStore.getInstance().getParam(), option, SetPresenter.this.selectedIndex));
                    EventPoster.post(SetPresenter.this.getView(), SetPresenter.this.pendingMessage, map);
                    saveParam(localParam, option, SetPresenter.this.selectedIndex);
                }
                SetPresenter.this.dialog.dismiss();
            }
        });
        this.dialog.setContentView(view);
        // Back or an outside touch closes the dialog without changing anything.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
    }

    /**
     * Writes the index into the field for the option and saves. An unknown option changes no field
     * but still triggers a save.
     */
    private void saveParam(LocalParam localParam, int option, int selectedIndex) {
        switch (option) {
            case 1:
                localParam.mSnapRes = selectedIndex;
                break;
            case 2:
                localParam.mVideoRes = selectedIndex;
                break;
            case 3:
                localParam.mBurstCnt = selectedIndex;
                break;
            case 4:
                localParam.mVideoQuality = selectedIndex;
                break;
            case 5:
                localParam.mVideoPacktime = selectedIndex;
                break;
        }
        ParamStore.getInstance().save();
    }

    /**
     * Option 1 returns the raw size string, while the dialog shows formatResolution text. Option 2
     * goes through resolutionLabel, options 3 to 5 use fixed string tables, and any other option
     * gives null.
     */
    private String getOptionText(LocalParam localParam, int option, int selectedIndex) {
        switch (option) {
            case 1:
                return localParam.yCameraParamBack.mSupportedPictureSizes.get(selectedIndex);
            case 2:
                return resolutionLabel(localParam.yCameraParamBack.mSupportPreviewSizes.get(selectedIndex));
            case 3:
                return burstText(selectedIndex);
            case 4:
                return qualityText(selectedIndex);
            case 5:
                return ptimeText(selectedIndex);
            default:
                return null;
        }
    }

    /**
     * Indexes 0 to 4 match the five radio buttons of option 5. Any other index gives null.
     */
    private String ptimeText(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                return ((Activity) getView()).getString(R.string.ptime_20s);
            case 1:
                return ((Activity) getView()).getString(R.string.ptime_40s);
            case 2:
                return ((Activity) getView()).getString(R.string.ptime_1min);
            case 3:
                return ((Activity) getView()).getString(R.string.ptime_3min);
            case 4:
                return ((Activity) getView()).getString(R.string.ptime_5min);
            default:
                return null;
        }
    }

    /**
     * Index 0 maps to pcs1, and every other index maps to pcs3.
     */
    private String burstText(int selectedIndex) {
        if (selectedIndex == 0)
            return ((Activity) getView()).getString(R.string.pcs1);
        else if (selectedIndex == 1)
            return ((Activity) getView()).getString(R.string.pcs3);
        else
            return ((Activity) getView()).getString(R.string.pcs3);
    }

    /**
     * Index 0 is high, 1 is middle, and anything else is low.
     */
    private String qualityText(int selectedIndex) {
        if (selectedIndex == 0)
            return ((Activity) getView()).getString(R.string.high);
        else if (selectedIndex == 1)
            return ((Activity) getView()).getString(R.string.middle);
        else
            return ((Activity) getView()).getString(R.string.low);
    }

    /**
     * Builds a label from a WIDTHXHEIGHT string: rounded megapixels, the raw size and an aspect
     * tag. Input that is null, lacks "X" or fails to parse gives a fixed zero label.
     */
    private String formatResolution(String resolution) {
        if (resolution == null || !resolution.contains("X")) {
            return "0M  0X0  0:0";
        }
        String[] strArr = resolution.split("X");
        if (strArr == null || strArr.length < 2) {
            return "0M  0X0  0:0";
        }
        try {
            int width = Integer.valueOf(strArr[0]);
            int height = Integer.valueOf(strArr[1]);
            // The ratio is height per sixteenth of width, using integer division of width by 16.
            // For 4000X3000: 4000/16 = 250 and 3000/250 = 12.0, tagged (4:3); megapixels 12.0 +
            // 0.5 truncates to 12, so the result is "12M  4000X3000(4:3)". For 1920X1080 the ratio
            // is 9, giving (16:9).
            float ratio = (float) height / (width / 16);
            String label = "";
            int i = (int) (((width * height) / 1000000.0f) + 0.5f);
            label = label + i + "M  " + resolution;
            if(ratio <= 8) label = label + "(2:1)";
            else if(ratio> 8 && ratio < 12) label = label + "(16:9)";
            else if(ratio >= 12 && ratio < 15) label = label + "(4:3)";
            else label = label +"(1:1)";
            return label;
        } catch (Exception e) {
            return "0M  0X0  0:0";
        }
    }

    /**
     * Only 1920X1080 and 1280X720 get their own labels. Every other size is labelled 480P.
     */
    private String resolutionLabel(String resolution) {
        if (resolution.equals("1920X1080"))
            return "1080P";
        else if (resolution.equals("1280X720"))
            return "720P";

        return "480P";
    }

    /**
     * Saves and forwards the watermark only when it differs from the stored value or none is
     * stored. Non-empty text goes to nativeSetDevInfo as GB2312 bytes, and empty text clears it
     * with null and 0. After that, the number suffix is sent again on every call, or cleared when
     * its flag is off.
     */
    public void setWatermark(String text) {
        LocalParam localParam = ParamStore.getInstance().getParam();

        if (localParam.mWatermark == null || !localParam.mWatermark.equals(text)) {
            localParam.mWatermark = text;
            ParamStore.getInstance().save();

                if (!StringUtils.isEmpty(localParam.mWatermark)) {
                    try {
                        byte[] bytes = localParam.mWatermark.getBytes("gb2312");
                        Ylrecord.getInstance().nativeSetDevInfo(bytes, bytes.length);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    Ylrecord.getInstance().nativeSetDevInfo(null, 0);
                }
        }
        if(ParamStore.getInstance().getParam().mPnumWatermark > 0) {
            byte[] bytes = null;
            String data = getPnumSuffix();
            try {
                if(data != null)
                    bytes = data.getBytes("gb2312");
                // A null suffix is sent as a null buffer of length 0.
                Ylrecord.getInstance().nativeSetPnum(bytes, bytes != null ?bytes.length : 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            Ylrecord.getInstance().nativeSetPnum(null,0);
        }
    }

    /**
     * Returns the whole user name if it has six or fewer characters, otherwise its last six; null
     * if none is stored. For example, a ten-character name keeps the characters at indexes 4 to 9.
     */
    public String getPnumSuffix() {
        final String username = ParamStore.getInstance().getParam().mUsername;
        if (username == null)
            return null;
        String data;
        if(username.length() <= 6)
            data= username;
        else {
            data = username.substring(username.length()-6);
        }
        return data;
    }

    /**
     * Clears the native number when the flag is off or no suffix exists. Otherwise it sends the
     * suffix as GB2312 bytes.
     */
    public void setPnumWatermark(boolean param) {
        String data = getPnumSuffix();
        if(!param || data == null || data.isEmpty()) {
            Ylrecord.getInstance().nativeSetPnum(null,0);
        }
        else if(param && data != null && !data.isEmpty()){
            try {
                byte[] bytes = data.getBytes("gb2312");
                Ylrecord.getInstance().nativeSetPnum(bytes, bytes.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true unconditionally, so the activity always shows the colour row.
     */
    public boolean isColorCorrectSupported() {
        return true;
    }
}
