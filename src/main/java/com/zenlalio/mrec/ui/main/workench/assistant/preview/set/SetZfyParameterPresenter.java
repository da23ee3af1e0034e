/*
 * Bridges a parameter-setting view and the UdpManager singleton. getCurrentZfyParameters registers
 * this presenter as the params listener; after that, onParamsReceived and onSetResult hand results
 * to the view on the UI thread, and detachView unregisters it. startSetParams sends a new
 * parameter set on a worker thread, and saveZfyParameters and loadZfyParameters keep a JSON copy
 * in ParamStore. The remaining methods turn device codes and resolution labels into list positions
 * or bitrate arrays taken from string-array resources. The view must be an Activity, because every
 * callback casts it to one to reach runOnUiThread.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.set;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.ParamsListener;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.UdpManager;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.ZfyParameters;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.JsonUtils;

import java.util.Arrays;
import java.util.List;

public class SetZfyParameterPresenter<V extends SetZfyParameterView> extends Presenter<V> implements ParamsListener {

    @Override
    public void attachView(V view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        // Unregisters from UdpManager before the view is dropped; the callbacks below cast and
        // call getView, so they must not run against a detached presenter.
        UdpManager.getInstance().setParamsListener(null);
        super.detachView();
    }

    @Override
    public void onParamsReceived(final ZfyParameters parameters) {
        // The view is only touched through runOnUiThread, so this callback may be invoked from any
        // thread.
        LogHelper.logError("recv zfy params");

        ((Activity) getView()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().onParametersLoaded(parameters);
            }
        });
    }

    @Override
    public void onSetResult(final int result) {
        ((Activity) getView()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result code of 0 counts as success; the raw code is passed along too, so the
                // view can show which failure occurred.
                getView().onSetResult(result == 0, result);
            }
        });
    }

    /**
     * Returns true at once, before the send is attempted. A failed send is reported here as
     * onSetResult(false, 0); the outcome of a successful send is not reported by this method.
     */
    public boolean startSetParams(final ZfyParameters parameters, final boolean sei) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The send runs on its own thread, off the calling thread.
                final boolean set = UdpManager.getInstance().sendParameters(parameters);

                // When sei is set, a time query follows, but only after a successful send.
                if (set && sei) {
                    UdpManager.getInstance().sendTimeQuery();
                }

                if (!set) {
                    ((Activity) getView()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().onSetResult(set, 0);
                        }
                    });
                }
            }
        }).start();

        return true;
    }

    public boolean saveZfyParameters(ZfyParameters parameters) {
        if (parameters == null) {
            return false;
        }
        // Serializes the parameters with Gson into the shared param record, then persists the
        // whole record and returns whether save succeeded; null input returns false without
        // touching the store.
        ParamStore.getInstance().getParam().mZfyParameters = new Gson().toJson(parameters, ZfyParameters.class);
        return ParamStore.getInstance().save();
    }

    public ZfyParameters loadZfyParameters() {
        ZfyParameters parameters;
        try {
            String para = ParamStore.getInstance().getParam().mZfyParameters;
            // Missing or malformed JSON yields null without a parse attempt; any exception while
            // parsing is logged and also yields null, so callers must handle null.
            if (para == null || !JsonUtils.isValidJson(para)) {
                parameters = null;
            } else {
                parameters = new Gson().fromJson(ParamStore.getInstance().getParam().mZfyParameters, ZfyParameters.class);
            }
            return parameters;
        } catch (Exception e) {
            LogHelper.logErrorTrace("SetZfyParameterPresenter", e.toString());
        }
        return null;
    }

    /**
     * 根据录制分辨率，获取对应的码率列表
     */
    public String[] getBitrateArray(String resolution, Context context) {
        String[] bitrateArray;
        // resolution must not be null, since a switch on a null String throws
        // NullPointerException. "2K" shares bit_2560 with 2560X1440 and "4K" shares bit_3840 with
        // 3840X2160; any other label, for example "800X600", is logged and falls back to bit_720.
        switch (resolution) {
            case "352X288": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_352);
                break;
            }
            case "640X480": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_640);
                break;
            }

            case "720X480": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_720);
                break;
            }
            case "848X480": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_848);
                break;
            }
            case "1280X720": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_1280);
                break;
            }
            case "1920X1080": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_1920);
                break;
            }
            case "2K":
            case "2560X1440": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_2560);
                break;
            }
            case "4K":
            case "3840X2160": {
                bitrateArray = context.getResources().getStringArray(R.array.bit_3840);
                break;
            }

            default: {
                LogHelper.logErrorTrace("SetZfyParameterPresenter", "can not find talkbitrates!");
                bitrateArray = context.getResources().getStringArray(R.array.bit_720);
            }
            break;
        }
        return bitrateArray;
    }

    /**
     * 根据录制分辨率类型获取具体的列表索引
     */
    public int getVideoResolutionIndex(Context context, int resolution) {
        List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.video_resolution));
        // Code 1 and any unlisted code resolve to "1280X720"; codes 0, 2, 3 and 4 pick 1920X1080,
        // 720X480, 2K and 4K. If the chosen label is absent from video_resolution, indexOf gives
        // -1 and the index falls back to 2.
        int index = strings.indexOf("1280X720");
        switch (resolution) {
            case 0:
                index = strings.indexOf("1920X1080");
                break;
            case 2:
                index = strings.indexOf("720X480");
                break;
            case 3:
                index = strings.indexOf("2K");
                break;
            case 4:
                index = strings.indexOf("4K");
                break;
        }
        if (index < 0 || index >= strings.size()) {
            index = 2;
        }
        return index;
    }

    /**
     * 根据拍照分辨率类型获取具体的列表索引
     */
    public int getSnapResolutionIndex(Context context, int resolution) {
        List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.snap_resolution));
        // The code is itself the list position; anything outside the snap_resolution list, such as
        // -1, becomes 4.
        if (resolution < 0 || resolution >= strings.size()) {
            resolution = 4;
        }
        return resolution;
    }

    /**
     * 根据对讲分辨率类型获取具体的列表索引
     */
    public int getTalkResolutionIndex(Context context, int talkResolution) {
        List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.talk_resolution));
        // Codes 0 to 7 each name one talk_resolution label, e.g. 4 looks up "640X480"; other codes
        // use "720X480". A label missing from the list falls back to position 3.
        int index = strings.indexOf("720X480");
        switch (talkResolution) {
            case 0:
                index = strings.indexOf("1920X1080");
                break;
            case 1:
                index = strings.indexOf("1280X720");
                break;
            case 2:
                index = strings.indexOf("848X480");
                break;
            case 3:
                index = strings.indexOf("720X480");
                break;
            case 4:
                index = strings.indexOf("640X480");
                break;
            case 5:
                index = strings.indexOf("352X288");
                break;
            case 6:
                index = strings.indexOf("2K");
                break;
            case 7:
                index = strings.indexOf("4K");
                break;
        }
        if (index < 0) {
            index = 3;
        }
        return index;
    }

    /**
     * 对讲码率
     */
    public int getBitrateIndex(Context context, int index, String bit) {
        List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.talk_resolution));
        // index must be a valid position in talk_resolution, or get throws
        // IndexOutOfBoundsException. The label at that position picks the bitrate array, and the
        // position of bit in it is returned; an unknown label or an unknown bitrate gives 0.
        String res = strings.get(index);
        List<String> bits = null;
        switch (res) {
            case "352X288": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_352));
                break;
            }
            case "640X480": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_640));
                break;
            }
            case "720X480": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_720));
                break;
            }
            case "848X480": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_848));
                break;
            }
            case "1280X720": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_1280));
                break;
            }
            case "1920X1080": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_1920));
                break;
            }
            case "2K": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_2560));
                break;
            }
            case "4K": {
                bits = Arrays.asList(context.getResources().getStringArray(R.array.bit_3840));
                break;
            }
        }
        if (bits == null) {
            return 0;
        }
        int result = bits.indexOf(bit);
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * 获取对应的帧率索引
     */
    public int getFrameRateIndex(Context context, int frameRate) {
        // Collapses a frame rate into a list position: below 0 gives 0, 0 to 5 stay as they are, 6
        // to 8 give 6, 9 to 11 give 7, and anything higher gives 8; for example 10 gives 7.
        if (frameRate < 0) {
            frameRate = 0;
        } else if (frameRate <= 5) {
            // 0~5 保持不变
        } else if (frameRate <= 8) {
            frameRate = 6;
        } else if (frameRate <= 11) {
            frameRate = 7;
        } else {
            frameRate = 8;
        }
        return frameRate;
    }

    public int getIdentity(int id) {
        return id;
    }

    public int getZfyState() {
        return UdpManager.getInstance().getDeviceType();
    }

    public ZfyParameters getCurrentZfyParameters() {
        // Registers this presenter as the params listener and returns what that registration call
        // returns as the current parameters; the listener stays set until detachView.
        return UdpManager.getInstance().setParamsListener(this);
    }

    public int getTalkIndexReverse(int talkResolution) {
        // Codes above 1 shift down by 2, while 0 and 1 map to 7 and 6; for example 5 gives 3.
        if (talkResolution > 1) {
            return talkResolution - 2;
        }
        return 7 - talkResolution;
    }

    public int getTalkIndex(int talkResolution) {
        // Same shift as getTalkIndexReverse for codes above 1, but 0 and 1 map to 4 and 3 instead.
        if (talkResolution > 1) {
            return talkResolution - 2;
        }
        return 4 - talkResolution;
    }
}
