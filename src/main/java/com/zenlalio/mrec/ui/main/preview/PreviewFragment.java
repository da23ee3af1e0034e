/*
 * Runs the camera preview screen: it wires the layout's buttons and touch gestures to a
 * PreviewPresenter and keeps the on-screen state in step with what the presenter reports. Video
 * and audio recording are tracked in two flags; the stop and start paths for each run through
 * handleClick. Those paths are reached from taps, from platform commands in onSipCommand, from the
 * low-storage check in showTitle and from close. EventBus delivers snap results, exit, lock,
 * location, call and transfer events, and registration spans onCreateView to onDestroyView. The
 * presenter is attached before views are bound and detached when the view is destroyed. Preview is
 * stopped on pause or hide and started again on resume or show.
 */
package com.zenlalio.mrec.ui.main.preview;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.cmdparser.CmdTag;
import com.zenlalio.mrec.comm.ylcamera.CameraController;
import com.zenlalio.mrec.comm.ylmp4.RecordConfig;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.call.CallIdleEvent;
import com.zenlalio.mrec.ui.main.preview.set.SetActivity;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.preview.YGLSurfaceView;
import com.zenlalio.mrec.ui.view.widget.CircleBorderTransformation;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;
import com.zenlalio.mrec.ysip.event.CallStateEvent;
import com.zenlalio.mrec.ysip.event.SipEvents;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the PreviewView the presenter calls back into, and as the click, touch and lock-box
 * listener for its own views.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		PreviewView {

	private ImageView storageIcon = null;
	private ImageView recordIcon = null;
	private ImageView audioIcon = null;
	private ImageView snapIcon = null;
	private ImageView recTypeIcon = null;
	private CheckBox presetCheckBox = null;
	private CheckBox cameraCheckBox = null;
	private CheckBox flashCheckBox = null;
	/**
	 * True between a successful video start and its stop; each stop path flips it back and resets
	 * the timer row, lock box and mark icon.
	 */
	private boolean recording = false;
	/**
	 * True while audio recording runs; the audio handler only flips it when
	 * presenter.toggleRecordSound reports success.
	 */
	private boolean audioRecording = false;
	private YGLSurfaceView surfaceView = null;
	private RecordConfig recordConfig = null;
	private TextView watermarkText = null;
	private TextView pnumWatermarkText = null;
	private TextView gpsText = null;
	private TextView focusText = null;
	private TextView recTimeText = null;
	private LinearLayout recTimeLayout = null;
	private LinearLayout controlLayout = null;
	private ImageView callDropIcon = null;
	private TextView callTimeText = null;
	private TextView callNameText = null;
	private CheckBox lockScreenCheckBox = null;
	private LinearLayout spaceLayout = null;
	private TextView lostSpaceText = null;
	private TextView lostRecTimeText = null;
	private RelativeLayout videoControlLayout;
	/**
	 * Counts showTitle calls so the space and remaining-time texts refresh every 120th call
	 * instead of on each one.
	 */
	private int frameCounter = 0;
	private TextView resolutionText = null;
	private ImageView uploadIcon;
	private TextView uploadSizeText;
	/**
	 * Mirrors the stored mAutoUpload flag, which onInit clears; upload progress is forwarded to
	 * the presenter only while this is true.
	 */
	private boolean autoUpload = false;

	/**
	 * While true, a tap on the record button starts local recording at once and showRecordPanel
	 * returns without showing the mode panel.
	 */
	private boolean recordPanelHidden = true;
	/**
	 * Whether the control bar was visible at ACTION_DOWN; ACTION_UP schedules the auto-hide only
	 * when the tap is what showed the bar.
	 */
	private boolean controlsShown = false;
	PreviewPresenter<PreviewView> presenter;

	/**
	 * 0 means single-finger handling; 1 means a pinch started with two pointers more than 10 px
	 * apart.
	 */
	private int pointerMode = 0;
	/**
	 * Y of the last single-finger step that changed zoom, so each further 10 px of drag gives one
	 * more zoom step.
	 */
	private float lastTouchY;
	/**
	 * Distance between the two pointers when the second one went down; pinch deltas are measured
	 * from it.
	 */
	private double initialPinchDistance;
	/**
	 * Pinch delta seen on the previous move event, reset to 0 on ACTION_UP so the next pinch
	 * starts from zero.
	 */
	private float lastPinchDelta = 0;
	private ImageView markIcon = null;

	/**
	 * Takes an empty arguments bundle; all state comes from ParamStore and the presenter.
	 */
	public static PreviewFragment newInstance() {
		Bundle args = new Bundle();
		PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order below matters: onInit starts the preview with recordConfig, initViews6 needs
		// the presenter for the surface, and onPrepare sets listeners on views found by
		// initViews6.
		View v = inflater.inflate(R.layout.fragment_preview, container, false);
		// The check avoids a second register call when the view is created again on the same
		// fragment instance.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// The presenter outlives a view rebuild and is only reattached to the new view here.
		if (presenter == null) {
			presenter = new PreviewPresenter<>();
		}
		presenter.attachView(this);
		onInit();
		initViews6(v);
		onPrepare();
		return v;
	}

	@Override
	protected void initViews(View view) {

	}

	/**
	 * Binds every view and sets their starting content. The storage row is hidden for any identity
	 * other than ADMIN. The storage icon shows the last recorded file when there is one.
	 */
	public void initViews6(View view) {
		if (ParamStore.getInstance().getParam().mIdentity != Constants.IDENTITY.ADMIN.ordinal()) {
			view.findViewById(R.id.rl_storage).setVisibility(View.GONE);
		}

		surfaceView = (YGLSurfaceView) view.findViewById(R.id.glsurface);
		surfaceView.setPresenter(presenter);
		storageIcon = (ImageView) view.findViewById(R.id.storage);
		recordIcon = (ImageView) view.findViewById(R.id.record);
		audioIcon = (ImageView) view.findViewById(R.id.audio);
		snapIcon = (ImageView) view.findViewById(R.id.snap);
		recTypeIcon = (ImageView) view.findViewById(R.id.rec_type_iv);
		presetCheckBox = (CheckBox) view.findViewById(R.id.pre_set_cb);
		cameraCheckBox = (CheckBox) view.findViewById(R.id.pre_camera);
		flashCheckBox = (CheckBox) view.findViewById(R.id.pre_flash_cb);
		watermarkText = (TextView) view.findViewById(R.id.pre_water_tv);
		pnumWatermarkText = (TextView) view.findViewById(R.id.pre_pnumwater_tv);
		gpsText = (TextView) view.findViewById(R.id.pre_gps_tv);
		focusText = (TextView) view.findViewById(R.id.pre_focus_tv);
		seekBar = (SeekBar) view.findViewById(R.id.pre_seekbar);
		recTimeText = (TextView) view.findViewById(R.id.pre_rectime_tv);
		controlLayout = (LinearLayout) view.findViewById(R.id.pre_control_ll);
		uploadSizeText = (TextView) view.findViewById(R.id.iv_pre_upload_size);

		callDropIcon = (ImageView) view.findViewById(R.id.pre_calldrop_iv);
		callTimeText = (TextView) view.findViewById(R.id.pre_call_timetv);
		callNameText = (TextView) view.findViewById(R.id.pre_call_name);
		lockScreenCheckBox = (CheckBox) view.findViewById(R.id.pre_lockscreen_cb);

		uploadIcon = (ImageView) view.findViewById(R.id.iv_pre_upload);
		spaceLayout = (LinearLayout) view.findViewById(R.id.pre_spacely);
		lostRecTimeText = (TextView) view.findViewById(R.id.pre_lost_rec_timetv);
		lostSpaceText = (TextView) view.findViewById(R.id.pre_lost_spacetv);
		resolutionText = (TextView) view.findViewById(R.id.pre_resolution);
		markIcon = (ImageView) view.findViewById(R.id.pre_mark_cb);

		watermarkText.setText(ParamStore.getInstance().getParam().mWatermark);
		pnumWatermarkText.setText(presenter.getUserTag());
		recTimeLayout = (LinearLayout) view.findViewById(R.id.pre_rectime_ll);

		String lastfileString = ParamStore.getInstance().getParam().mLastFile;
		// Picks the storage icon: a round bordered thumbnail of the last file when it exists and
		// its cached upload status is not 1, the audio icon for a .wav file, and the default icon
		// otherwise, including for a missing or empty path.
		if (lastfileString != null && lastfileString.length() > 0) {
			File file = new File(lastfileString);
			if (file.exists()) {
				if (StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, lastfileString).getUploadStatus() != 1) {
					if (!lastfileString.toLowerCase().endsWith(".wav")) {
						// Disk caching is turned off so a file rewritten at the same path is not
						// shown from an old cached thumbnail.
						RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.storage1).error(R.drawable.storage1).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleBorderTransformation(2, getResources().getColor(R.color.white)));
						Glide.with(this).load(lastfileString).apply(requestOptions).into(storageIcon);
					} else {
						storageIcon.setImageResource(R.drawable.bf_audio);
					}
				} else {
					storageIcon.setImageResource(R.drawable.storage1);
				}
			} else {
				storageIcon.setImageResource(R.drawable.storage1);
			}
		} else {
			storageIcon.setImageResource(R.drawable.storage1);
		}
		videoControlLayout = (RelativeLayout) view.findViewById(R.id.pre_rl_video_control);

		// The three mode boxes of the record panel all go to handleClick, which sets recordMode 0,
		// 2 or 1 before starting.
		view.findViewById(R.id.pre_reclocal_cb).setOnClickListener(this);
		view.findViewById(R.id.pre_recall_cb).setOnClickListener(this);
		view.findViewById(R.id.pre_reccloud_cb).setOnClickListener(this);
		// The zoom slider's range is taken from the presenter once here; the gesture code reloads
		// it if it is still 0 or below.
		seekBar.setMax(presenter.getMaxZoom());
	}

	@Override
	public void onInit() {
		// recordConfig is built once and then refreshed from stored params on every call, so
		// setting changes apply to the next preview.
		if (recordConfig == null) {
			recordConfig = new RecordConfig();
		}
		recordConfig.applyParam(ParamStore.getInstance().getParam());
		// Auto upload always starts off when the screen is created; the upload button turns it on.
		ParamStore.getInstance().getParam().mAutoUpload = (false);
		presenter.startPreview(recordConfig);
	}

	/**
	 * Registers this fragment as the listener for the controls and the surface, and fills the two
	 * info texts. The null checks cover only some views; the lines after them dereference theirs
	 * directly.
	 */
	@Override
	public void onPrepare() {
		if (null != storageIcon)
			storageIcon.setOnClickListener(this);
		if (null != presetCheckBox) {
			presetCheckBox.setOnClickListener(this);
		}
		if (null != cameraCheckBox) {
			cameraCheckBox.setOnClickListener(this);
		}
		if (null != recordIcon) {
			recordIcon.setOnClickListener(this);
		}
		if (null != audioIcon)
			audioIcon.setOnClickListener(this);
		if (null != snapIcon) {
			snapIcon.setOnClickListener(this);
		}
		// The lock box uses a checked-change listener instead of a click, so locking from
		// onSipCommand also runs onCheckedChanged.
		uploadIcon.setOnClickListener(this);
		flashCheckBox.setOnClickListener(this);
		surfaceView.setOnTouchListener(this);
		callDropIcon.setOnClickListener(this);
		lockScreenCheckBox.setOnCheckedChangeListener(this);
		markIcon.setOnClickListener(this);
		lostSpaceText.setText(getString(R.string.space_last) + presenter.getDeviceName());
		resolutionText.setText(getString(R.string.resolution) + presenter.getResolutionLabel());

	}

	/**
	 * Stops the camera preview whenever the fragment leaves the foreground; onResume or
	 * onHiddenChanged starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		presenter.stopPreview();
		LogHelper.logError("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.logError("onResume: " + isHidden());
		// A hidden fragment keeps the preview stopped; onHiddenChanged restarts it when shown.
		if (!isHidden()) {
			// A failed start is only logged; onCallDestroy tries startPreview again when a call
			// ends.
			if (!presenter.startPreview(recordConfig)) {
				LogHelper.logError("resume fail ,try later");
			}
			// Same storage-icon choice as in initViews6, except an empty path is not excluded
			// here, so it reaches the exists check.
			String lastfile = ParamStore.getInstance().getParam().mLastFile;
			if (lastfile != null && new File(lastfile).exists()) {
				if (StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, lastfile).getUploadStatus() != 1) {
					if (!lastfile.toLowerCase().endsWith(".wav")) {
						RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.storage1).error(R.drawable.storage1).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleBorderTransformation(2, getResources().getColor(R.color.white)));
						Glide.with(this).load(lastfile).apply(requestOptions).into(storageIcon);
					} else {
						storageIcon.setImageResource(R.drawable.bf_audio);
					}
				} else {
					storageIcon.setImageResource(R.drawable.storage1);
				}
			} else {
				storageIcon.setImageResource(R.drawable.storage1);
			}
		}
		// These refreshes run even when hidden, so settings changed in SetActivity show on return.
		lostRecTimeText.setText(getString(R.string.rec_lasttime) + presenter.getRemainingTime() + getActivity().getString(R.string.hour));
		resolutionText.setText(getString(R.string.resolution) + presenter.getResolutionLabel());
		watermarkText.setText(ParamStore.getInstance().getParam().mWatermark);
		// GPS and phone-number watermarks are shown only when their stored values are above 0.
		gpsText.setVisibility(ParamStore.getInstance().getParam().mGps > 0 ? View.VISIBLE : View.GONE);
		pnumWatermarkText.setVisibility(ParamStore.getInstance().getParam().mPnumWatermark > 0 ? View.VISIBLE : View.GONE);
		// getWatermarkStyle returns a View visibility value, used directly.
		watermarkText.setVisibility(presenter.getWatermarkStyle());
		focusText.setText("x" + presenter.getZoomValue());
	}

	@Override
	public void onStop() {
		LogHelper.logError("onStop");
		super.onStop();
		// A snap in progress leaves the button unclickable until MSG_SNAP arrives; here it is
		// restored so the button is usable after the screen returns.
		if (!snapIcon.isClickable()) {
			snapIcon.setImageResource(R.drawable.snap);
			snapIcon.setClickable(true);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops any running recording before the presenter is detached, since the presenter does
		// the stopping.
		if (recording) {
			presenter.toggleRecording(false);
			recording = !recording;
			recTimeLayout.setVisibility(View.GONE);
			recTimeText.setText("00:00");
			recordIcon.setImageResource(R.drawable.record);
		}
		if (audioRecording) {
			presenter.toggleRecordSound(false, false);
			audioRecording = false;
			recTimeLayout.setVisibility(View.GONE);
			recTimeText.setText("00:00");
			audioIcon.setImageResource(R.drawable.record_audiooff);
		}
		// Detach and unregister come before super so no presenter callback or event reaches views
		// that are being torn down.
		presenter.detachView();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// While the lock box is checked, every button click is ignored. onTouch blocks gestures in
		// the same way. The platform's commands go to handleClick, so they run while locked too.
		if (lockScreenCheckBox.isChecked()) {
			return;
		}
		handleClick(v);
	}

	/**
	 * Does the work of each button, keyed by view id. Toggle branches flip their flag only after
	 * the presenter call succeeds, and other handlers call this method to reuse a stop or start
	 * path.
	 */
	private void handleClick(View v) {
		switch (v.getId()) {
		case R.id.snap:
			snapIcon.setImageResource(R.drawable.snap1);
			// takeSnap returning true leaves the button disabled with the pressed image until the
			// MSG_SNAP event re-enables it; false restores nothing but the toast.
			if (presenter.takeSnap()) {
				snapIcon.setClickable(false);
			} else {
				ToastHelper.showToastRes(R.string.snap_fail);
			}
			break;
		case R.id.storage:
			startActivity(StorageActivity.newIntent(getBaseActivity()));
			break;
		// Settings cannot open while a snap is pending.
		case R.id.pre_set_cb:
			if (!snapIcon.isClickable()) {
				ToastHelper.showToastRes(R.string.snaping);
				return;
			}
			startActivity(SetActivity.createIntent(getBaseActivity()));
			break;
		// Only acts while recording: for video the result of toggleTorch, and for audio the result
		// of restartRecorder, picks the marked or unmarked icon and toast. With neither running
		// the tap does nothing.
		case R.id.pre_mark_cb:
			if (recording) {
				if (presenter.toggleTorch()) {
					ToastHelper.showToastRes(R.string.file_mark);
					markIcon.setImageResource(R.drawable.rec_mark);
				} else {
					markIcon.setImageResource(R.drawable.rec_unmark);
					ToastHelper.showToastRes(R.string.file_unmark);
				}
			} else if (audioRecording) {
				if (presenter.restartRecorder()) {
					ToastHelper.showToastRes(R.string.file_mark);
					markIcon.setImageResource(R.drawable.rec_mark);
				} else {
					markIcon.setImageResource(R.drawable.rec_unmark);
					ToastHelper.showToastRes(R.string.file_unmark);
				}
			}
			break;
		// Flips the stored auto-upload flag and its mirror. The hint is added only when enabling
		// and getNetworkType returns 0. Disabling leaves the size text visible.
		case R.id.iv_pre_upload:
			ParamStore.getInstance().getParam().mAutoUpload = (!ParamStore.getInstance().getParam().mAutoUpload);
			autoUpload = (ParamStore.getInstance().getParam().mAutoUpload);
			String text = autoUpload ? getString(R.string.auto_upload_now) : getString(R.string.auto_upload_stop);
			if (autoUpload) {
				if (NetworkUtils.getNetworkType(getActivity()) == 0) {
					text = text + "," + getString(R.string.traffic_hint);
				}
			}
			ToastHelper.showToastTop(text);
			uploadIcon.setBackgroundResource(autoUpload ? R.drawable.pre_upload1 : R.drawable.pre_upload);
			if (autoUpload)
				uploadSizeText.setVisibility(View.VISIBLE);
			break;
		case R.id.audio:
			// Video is stopped first through the record handler, so starting audio never runs
			// alongside video.
			if (recording) {
				handleClick(recordIcon);
			}
			// Toggles to the opposite of the current flag; the second argument is true here and
			// false in the forced stops elsewhere.
			if(presenter.toggleRecordSound(!audioRecording, true)) {
				audioRecording = !audioRecording;
				ToastHelper.showToastRes(audioRecording ? R.string.start_aud_rec : R.string.stop_aud_rec);
				audioIcon.setImageResource(audioRecording ? R.drawable.record_audio : R.drawable.record_audiooff);
				recTimeText.setText("00:00");
				recTimeLayout.setVisibility(audioRecording ? View.VISIBLE : View.GONE);

				if (audioRecording) {
					markIcon.setVisibility(View.VISIBLE);
					markIcon.setImageResource(R.drawable.rec_unmark);
				}else {
					markIcon.setVisibility(View.GONE);
					storageIcon.setImageResource(R.drawable.bf_audio);
					if (autoUpload) {
						presenter.refreshStorageProgress();
					}
				}
			}

			break;
		// The flash box calls toggleMirror.
		case R.id.pre_flash_cb:
			presenter.toggleMirror();
			break;
		case R.id.record:
			// A running audio recording is stopped through its own handler before the video branch
			// below runs.
			if (audioRecording) {
				handleClick(audioIcon);
			}
			if (recording) {
				// The stop path also calls toggleRecording with true; the flag is flipped without
				// checking the result.
				presenter.toggleRecording(true);
				recording = !recording;
				// Stopping unlocks the screen and hides the lock box and mark icon, which only
				// exist during a recording.
				lockScreenCheckBox.setChecked(false);
				lockScreenCheckBox.setVisibility(View.GONE);
				markIcon.setVisibility(View.GONE);
				recTimeLayout.setVisibility(View.GONE);
				recTimeText.setText("00:00");
				recordIcon.setImageResource(R.drawable.record);
				ToastHelper.showToastRes(R.string.rec_end);
				// Shows the new last file as a round thumbnail when the path exists on disk.
				String file = ParamStore.getInstance().getParam().mLastFile;
				if (file != null && new File(file).exists()) {
					RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
					Glide.with(this).load(file).apply(requestOptions).into(storageIcon);
				}
				// Upload progress refreshes only when auto upload is on and the mode was not 1.
				if (autoUpload && recordConfig.recordMode != 1) {
					presenter.refreshStorageProgress();
				}
			} else {
				// The else branch handles a start request, which depends on recordPanelHidden.
				if (recordPanelHidden) {
					recordConfig.recordMode = 0;
					startRecording();
				}
				showRecordPanel();
			}
			break;
		case R.id.pre_calldrop_iv:
			// Ends the SIP session and hides the drop button.
			presenter.stopSipSession();
			callDropIcon.setVisibility(View.INVISIBLE);
			break;
		// Modes: 0 local, 1 cloud, 2 both, matching the icon chosen in startRecording.
		case R.id.pre_reclocal_cb:
			recordConfig.recordMode = 0;
			startRecording();
			break;
		case R.id.pre_recall_cb:
			recordConfig.recordMode = 2;
			startRecording();
			break;
		case R.id.pre_reccloud_cb:
			recordConfig.recordMode = 1;
			startRecording();
			break;
		case R.id.pre_camera:
			// After a successful switch, zoom display resets to x1 and the flash box is disabled
			// for the front camera.
			if (presenter.switchCamera()) {
				focusText.setText("x1");
				seekBar.setProgress(0);
				focusText.setVisibility(View.INVISIBLE);
				seekBar.setVisibility(View.INVISIBLE);
				if (CameraController.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					flashCheckBox.setEnabled(false);
				} else {
					flashCheckBox.setEnabled(true);
				}
			}
			break;
		}
	}

	/**
	 * Shows the mode panel only when recordPanelHidden is false; otherwise it returns at once.
	 */
	private void showRecordPanel() {
		if (recordPanelHidden) {
			return;
		}
		videoControlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts video recording in recordConfig.recordMode after checks: free storage for every mode,
	 * plus network and RTMP config for modes other than 0. Each failed check toasts and returns
	 * with recording unchanged.
	 */
	private void startRecording() {
		videoControlLayout.setVisibility(View.GONE);
		if(!SystemUtils.hasEnoughStorage()) {
			ToastHelper.showToastRes(R.string.space_notenough);
			return;
		}
		if (recordConfig.recordMode != 0) {
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastHelper.showToastRes(R.string.net_error);
				return;
			}

			if (!presenter.hasRtmpConfig()) {
				ToastHelper.showToastRes(R.string.paramgeting);
				return;
			}
			// A non-wifi network name only adds a hint; recording still starts. A null name skips
			// the hint.
			String name = NetworkUtils.getNetworkTypeName(getActivity());
			if (name != null) {
				if (!name.equals("wifi")) {
					ToastHelper.showToastRes(R.string.cloud_mobile_data_hint);
				}
			}
		}
		// The flag and all recording-only controls change only when the presenter reports success.
		if (presenter.toggleRecording(true)) {
			recording = !recording;
			recTimeText.setText("00:00");
			recTimeLayout.setVisibility(View.VISIBLE);
			recordIcon.setImageResource(R.drawable.record_start);
			// A recordMode outside 0 to 2 leaves the type icon as it was.
			switch (recordConfig.recordMode) {
			case 0:
				recTypeIcon.setImageResource(R.drawable.rec_location0);
				break;
			case 1:
				recTypeIcon.setImageResource(R.drawable.rec_cloud0);
				break;
			case 2:
				recTypeIcon.setImageResource(R.drawable.rec_all0);
				break;
			}
			ToastHelper.showToastRes(R.string.rec_start);
			lockScreenCheckBox.setVisibility(View.VISIBLE);
			markIcon.setImageResource(R.drawable.rec_unmark);
			markIcon.setVisibility(View.VISIBLE);
		} else {
			ToastHelper.showToastRes(R.string.rec_fail);
		}
	}

	/**
	 * Handles app-wide messages on the main thread. MSG_EXIT is handled for every sender; any
	 * other message carrying a non-null data sender other than this fragment is dropped.
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventbus(MessageEvent event) {
		if (event.getMessage() == EventbusMessage.MSG_EXIT) {
			LogHelper.logError(" exit");
			// On exit the recording stops without the UI resets of the normal stop path.
			if (recording) {
				presenter.toggleRecording(false);
				recording = false;
				lockScreenCheckBox.setChecked(false);
				lockScreenCheckBox.setVisibility(View.GONE);
				markIcon.setVisibility(View.GONE);
			}
			LogHelper.logError(" message: end");
			// The surface is released once and nulled so a repeated exit message skips it.
			if (surfaceView != null) {
				surfaceView.release3();
				surfaceView = null;
			}
			return;
		}
		if (null != event.getData() && !event.getData().equals(this)) {
			LogHelper.logDebug("drop message: " + event.getMessage());
			return;
		}
		Map<String, Object> data = event.getExtras();
		switch (event.getMessage()) {
		case MSG_SNAP:
			snapIcon.setImageResource(R.drawable.snap);
			// Null extras mean the snap failed; otherwise the saved path under the MSG_SNAP key is
			// shown as a round thumbnail. In both cases the button becomes clickable again.
			if (data == null) {
				ToastHelper.showToastRes(R.string.snap_fail);
			} else {
				String snappath = (String) data.get(EventbusMessage.MSG_SNAP);
				ToastHelper.showToastRes(R.string.snap_suc);
				RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
				Glide.with(this).load(snappath).apply(requestOptions).into(storageIcon);
			}
			snapIcon.setClickable(true);
			break;
		}
	}

	/**
	 * Handles gestures on the preview surface and always consumes the event. Tapping toggles the
	 * control bar, a vertical drag zooms one step per 10 px, and a two-finger pinch zooms by the
	 * change in spread.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A locked screen swallows every touch after a toast, so no gesture reaches the controls.
		if (lockScreenCheckBox.isChecked()) {
			ToastHelper.showToastRes(R.string.screen_locked);
			return true;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The visibility at touch-down is saved for ACTION_UP, which schedules the auto-hide
			// only when this touch made the bar visible.
			controlsShown = controlLayout.getVisibility() == View.VISIBLE;
			if(!controlsShown) {
				spaceLayout.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
			} else {
				controlLayout.setVisibility(View.INVISIBLE);
			}
			if (videoControlLayout.getVisibility() == View.VISIBLE) {
				videoControlLayout.setVisibility(View.GONE);
			}
			// Pending hide and show timers are cancelled so they cannot act in the middle of a
			// gesture.
			presenter.cancelPendingHide();
			lastTouchY = event.getY();
			if (null != focusText) {
				focusText.setVisibility(View.VISIBLE);
				focusText.setTextColor(getActivity().getResources().getColor(R.color.white));
				presenter.cancelPendingShow();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// zooming is disabled on the front camera
			if (CameraController.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
			// Single finger: a move of over 10 px changes zoom by one step. Example: lastTouchY
			// 200 and cury 215 give 15, so zoom(false) runs and lastTouchY becomes 215; at 223
			// nothing happens until y passes 225.
			float cury = event.getY();
			if (event.getPointerCount() <= 1) {
				if ((cury - lastTouchY) > 10) {
					lastTouchY = cury;
					int zoom = presenter.zoom(false);
					focusText.setText("x" + zoom);
					// The slider range may still be 0 or below if it was loaded before the camera
					// was ready, so it is reloaded before use.
					if (seekBar.getMax() <= 0) {
						seekBar.setMax(presenter.getMaxZoom());
					}
					seekBar.setProgress(zoom);
					seekBar.setVisibility(View.VISIBLE);
				} else if ((lastTouchY - cury) > 10) {
					lastTouchY = cury;
					int zoom = presenter.zoom(true);
					focusText.setText("x" + zoom);
					if (seekBar.getMax() <= 0) {
						seekBar.setMax(presenter.getMaxZoom());
					}
					seekBar.setProgress(zoom);
					seekBar.setVisibility(View.VISIBLE);
				}
			} else {
				// Pinch only counts after POINTER_DOWN set mode 1. Example: start spread 100 and
				// now 130 give delta 30; with lastPinchDelta 0 the change is 30, over 10, and
				// growing, so zoom(true) runs.
				if (pointerMode == 1) {
					double distance = getPinchDistance(event);
					if (distance > 10) {
						float delta = (float)(distance - initialPinchDistance);
						if (Math.abs(delta - lastPinchDelta) > 10) {
							int zoom = delta > lastPinchDelta ? presenter.zoom(true) : presenter.zoom(false);
							focusText.setText("x" + zoom);
							if (seekBar.getMax() <= 0) {
								seekBar.setMax(presenter.getMaxZoom());
							}
							seekBar.setProgress(zoom);
							seekBar.setVisibility(View.VISIBLE);
						}
						// lastPinchDelta is updated on every move with spread over 10, so the 10
						// px threshold compares one event with the previous one.
						lastPinchDelta = delta;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing the last finger resets pinch state so the next gesture starts fresh.
			pointerMode = 0;
			lastPinchDelta = 0;
			if(!controlsShown) {
				presenter.scheduleHide();
			}
			// The slider hides and the zoom text turns gray; the presenter's scheduled show
			// handles it later.
			if (null != focusText) {
				seekBar.setVisibility(View.INVISIBLE);
				focusText.setTextColor(getActivity().getResources().getColor(R.color.gray1));
				presenter.scheduleShow();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinch mode starts only when the two fingers are more than 10 px apart.
			initialPinchDistance = getPinchDistance(event);
			if (initialPinchDistance > 10) {
				pointerMode = 1;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// getPointerCount still counts the pointer that is going up during this action.
			if (event.getPointerCount() <= 1) {
				pointerMode = 0;
			}
			break;
		}
		return true;
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry two pointers.
	 * Example: dx 30 and dy 40 give 50.
	 */
	private double getPinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Called with the elapsed-time text while recording; it also drives the periodic refresh
	 * below.
	 */
	@Override
	public void showTitle(String title) {
		recTimeText.setText(title);
		// Example: the 120th call has 120 % 120 == 0, refreshes the texts and resets the counter
		// to 0, so the next refresh comes 120 calls later.
		frameCounter++;
		// Every 120th call refreshes the remaining-space and remaining-time texts. If storage is
		// low while video is recording, the record button's handler runs, which goes through the
		// stop branch in handleClick.
		if (frameCounter % 120 == 0) {
			frameCounter = 0;
			lostSpaceText.setText(getString(R.string.space_last) + presenter.getDeviceName());
			lostRecTimeText.setText(getString(R.string.rec_lasttime) + presenter.getRemainingTime() + getActivity().getString(R.string.hour));
			if(!SystemUtils.hasEnoughStorage()) {
				ToastHelper.showToastRes(R.string.space_notenough);
				if(recording) {
					handleClick(recordIcon);
				}
			}
		}
	}

	@Override
	public void hideLoading() {
		// Hides the control bar when the presenter's hide fires.
		controlLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRetry() {
		// Hides the zoom text and slider when the presenter's delayed callback fires.
		focusText.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows upload progress. Example: total 10, current 3, percent "45%" gives "(45%)3/10"; a null
	 * percent gives "3/10".
	 */
	@Override
	public void showMessage(int total, int current, String percent) {
		uploadSizeText.setVisibility(View.VISIBLE);
		// With a percent the text shows it and the count in white. Without one it shows only
		// the count in blue.
		if (percent != null) {
			uploadSizeText.setTextColor(getActivity().getResources().getColor(R.color.white));
			uploadSizeText.setText("(" + percent + ")" + current + "/" + total);
		} else {
			uploadSizeText.setTextColor(getActivity().getResources().getColor(R.color.main_blue));
			uploadSizeText.setText(current + "/" + total);
		}
	}

	@Override
	public void showError(String error) {
		// The error text goes into the call-time view.
		callTimeText.setText(error);
	}

	/**
	 * POSTING delivers on the thread that posted the location, not necessarily the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onLocationEvent(BDLocation location) {
		String lat = String.format("%.6f", location.getLatitude());//Prevent
																	// automatic
																	// conversion
																	// of
																	// scientific
																	// counting
		String lon = String.format("%.6f", location.getLongitude());
		// Each coordinate loses its minus sign and gets a hemisphere prefix. Example: longitude
		// 151.2 and latitude -33.5 give "E 151.200000  S 33.500000".
		String lonold = "";
		String latold = "";
		if (lon.contains("-")) {
			lonold = "W ";
			lon = lon.replace("-", "");
		} else {
			lonold = "E ";
		}
		lon = lonold + lon;
		if (lat.contains("-")) {
			latold = "S ";
			lat = lat.replace("-", "");
		} else {
			latold = "N ";
		}
		lat = latold + lat;
		String val = lon + "  " + lat;
		gpsText.setText(val);
		// The presenter gets the coordinate text, whether the GPS text is showing, and city,
		// district and street joined without spaces.
		presenter.setLocation(val, gpsText.getVisibility() == View.VISIBLE, location.getCity() +
				location.getDistrict() + location.getStreet());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallState(CallStateEvent event) {
		// Event types 1 and 2 stop a running audio recording with the same resets as
		// onDestroyView.
		if (event.eventType == 1 || event.eventType == 2) {
			if (audioRecording) {
				presenter.toggleRecordSound(false, false);
				audioRecording = false;
				recTimeLayout.setVisibility(View.GONE);
				recTimeText.setText("00:00");
				audioIcon.setImageResource(R.drawable.record_audiooff);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSipCommand(SipEvents event) {
		// The platform's commands, carried out as this tab's own buttons do them.
		if (!event.type.equals("command")) {
			return;
		}
		// The first argument is cast to CmdTag, so a command event must carry one there.
		CmdTag tag = (CmdTag) event.args[0];
		// Each branch runs only when the command would change state, so a start while already
		// recording or a stop while idle is ignored.
		if ((tag == CmdTag.C_START_RECORD && !recording) || (tag == CmdTag.C_STOP_RECORD && recording)) {
			handleClick(recordIcon);
		} else if ((tag == CmdTag.C_START_RECORD_AUDIO && !audioRecording) || (tag == CmdTag.C_STOP_RECORD_AUDIO && audioRecording)) {
			handleClick(audioIcon);
		} else if (tag == CmdTag.C_TAKE_PICTURE && snapIcon.isClickable()) {
			handleClick(snapIcon);
		} else if (tag == CmdTag.C_SCREEN_LOCK || tag == CmdTag.C_SCREEN_UNLOCK) {
			lockScreenCheckBox.setChecked(tag == CmdTag.C_SCREEN_LOCK);
		}
	}

	/**
	 * Runs when a call ends: it restarts the preview if visible, unlocks the screen, and resolves
	 * any mismatch between the recording flag and the presenter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallDestroy(CallIdleEvent event) {
		// Uses the startPreview retry for a resume that failed during the call.
		if (!isHidden() && presenter.isPreviewActive()) {
			LogHelper.logError("later resume :" + presenter.startPreview(recordConfig));
		}
		if (lockScreenCheckBox.isChecked()) {
			lockScreenCheckBox.setChecked(false);
		}
		// When the presenter's state differs from the flag, the recording is stopped and the flag
		// flipped, with the same UI resets and storage-icon choice as elsewhere.
		if (!presenter.matchesRecording(recording)) {
			presenter.toggleRecording(false);
			recording = !recording;
			lockScreenCheckBox.setChecked(false);
			lockScreenCheckBox.setVisibility(View.GONE);
			markIcon.setVisibility(View.GONE);
			recTimeLayout.setVisibility(View.GONE);
			recTimeText.setText("00:00");
			recordIcon.setImageResource(R.drawable.record);
			ToastHelper.showToastRes(R.string.rec_end);
			String file = ParamStore.getInstance().getParam().mLastFile;
			if (file != null && new File(file).exists()) {
				if (StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, file).getUploadStatus() != 1) {
					if (!file.toLowerCase().endsWith(".wav")) {
						RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.storage1).error(R.drawable.storage1).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleBorderTransformation(2, getResources().getColor(R.color.white)));
						Glide.with(this).load(file).apply(requestOptions).into(storageIcon);
					} else {
						storageIcon.setImageResource(R.drawable.bf_audio);
					}
				} else {
					storageIcon.setImageResource(R.drawable.storage1);
				}
			} else {
				storageIcon.setImageResource(R.drawable.storage1);
			}
		}
		// With auto upload on, progress is refreshed after every call end, whether or not a
		// recording stopped.
		if (autoUpload) {
			presenter.refreshStorageProgress();
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LogHelper.logError("ischeck: " + isChecked);
		// Locking hides the controls and keeps the space info visible; both states are broadcast
		// as MSG_LOCK or MSG_UNLOCK with this fragment as sender.
		if (isChecked) {
			controlLayout.setVisibility(View.INVISIBLE);
			EventPoster.post(this, EventbusMessage.MSG_LOCK, null);
			spaceLayout.setVisibility(View.VISIBLE);

		} else {
			EventPoster.post(this, EventbusMessage.MSG_UNLOCK, null);
			controlLayout.setVisibility(View.VISIBLE);
			presenter.scheduleHide();
		}
	}

	/**
	 * Hiding the fragment stops the preview and resets a pending snap button; showing it restarts
	 * the preview and refreshes the zoom text.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		LogHelper.logError("-------------->" + hidden);
		if (hidden) {
			presenter.stopPreview();
			if (!snapIcon.isClickable()) {
				snapIcon.setImageResource(R.drawable.snap);
				snapIcon.setClickable(true);
			}
		} else {
			presenter.startPreview(recordConfig);
			focusText.setText("x" + presenter.getZoomValue());
		}

	}

	/**
	 * Called through PreviewView; stops video recording through the normal stop path so the UI is
	 * reset too.
	 */
	@Override
	public void close() {
		if (recording) {
			handleClick(recordIcon);
		}
	}

	/**
	 * Zoom slider: its range is the presenter's max zoom and its progress follows each zoom step
	 * from gestures.
	 */
	private SeekBar seekBar;

	/**
	 * Transfer progress is forwarded only while auto upload is on; the log line is written for
	 * every event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFtpEvent(StorageFileEntry entry) {
		LogHelper.logError("ftp:" + entry.storageInfo.getPercent());
		if (autoUpload) {
			presenter.onTransferProgress(entry);
		}
	}

}
