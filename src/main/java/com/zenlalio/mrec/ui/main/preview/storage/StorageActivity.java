/*
 * Shows the recording file browser. A RadioGroup of category tabs picks a file category, a
 * RecyclerView backed by FileInfoAdapter lists it, and a bottom bar runs delete, upload, remark
 * edit, share, recovery and select-all on the adapter's selected rows. Button handlers ask
 * StoragePresenter about the selection and hand it the work. The presenter reports back through
 * the StorageView callbacks, while EventBus events redraw rows on upload progress and reload the
 * current tab when data changes. currentType is the shared state that ties the chosen tab to every
 * action, reload and the search screen.
 */
package com.zenlalio.mrec.ui.main.preview.storage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.main.preview.storage.search.StorageSearchDataActivity;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.FileInfoAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件管理
 */
public class StorageActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener,
		RadioGroup.OnCheckedChangeListener, StorageView, FileInfoAdapter.FileInfoActionListener {
	private RadioGroup menuGroup = null;
	private ImageView indicatorIv = null;
	private RecyclerView recyclerView = null;
	private StoragePresenter<StorageView> presenter;
	/**
	 * Width of one tab, a sixth of the screen width; computed on the first tab change and reused
	 * to place the indicator.
	 */
	private float tabWidth = 0;
	private FileInfoAdapter adapter = null;
	private LinearLayout uploadLayout = null;
	private LinearLayout modifyLayout = null;
	private LinearLayout deleteLayout = null;
	private LinearLayout shareLayout = null;
	private LinearLayout recoveryLayout = null;
	private LinearLayout selectAllLayout = null;
	// 0 image, 1 video, 2 audio, 3 important, 4 mark, 5 recycle
	private int currentType = 0;
	/**
	 * Built on the first call to showRemarkDialog and then reused; its two EditTexts and hint view
	 * are the fields below.
	 */
	private AlertDialog remarkDialog = null;
	private EditText titleEdit = null;
	private EditText contentEdit = null;
	private TextView remarkHintView = null;
	private TextView searchView = null;
	/**
	 * Horizontal position the indicator was last animated to; each tab animation starts here, so
	 * the indicator slides from where it sits.
	 */
	private float indicatorOffset = 0;
	/**
	 * Rows being edited by the remark dialog. It is kept in a field because the dialog's confirm
	 * listener is created once and must see the positions of the latest call.
	 */
	private ArrayList<Integer> selectedPositions;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, StorageActivity.class);
		return intent;
	}

	/**
	 * Order matters. onLoadData creates the adapter, and the presenter is attached before
	 * initView, which fills the adapter from presenter.getAllFiles(). Both happen before
	 * onRegisterListener, which wires the adapter's listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.setImmersive(this, R.layout.activity_storage, R.color.main_blue, R.color.white, false, false);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		presenter = new StoragePresenter<>();
		presenter.attachView(this);
		onLoadData();
		initView(null);
		onRegisterListener();
	}

	/**
	 * Clears the selection without a refresh, detaches the presenter, closes the picture preview
	 * and posts MSG_EXIT_RECYCLE so recycle mode ends with the screen. It then unregisters from
	 * EventBus before calling super.
	 */
	@Override
	protected void onDestroy() {
		LogHelper.logError("onDestroy.");
		if (remarkDialog != null) {
			remarkDialog.dismiss();
		}
		if (adapter != null) {
			adapter.selectAll(false, false);
		}
		presenter.detachView();
		PicturePreviewManager.getInstance().dismiss();
		EventPoster.post(this, EventbusMessage.MSG_EXIT_RECYCLE, null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Only creates the adapter; initView and onRegisterListener assume it is already set.
	 */
	@Override
	public void onLoadData() {
		adapter = new FileInfoAdapter(this);
	}

	@Override
	public void initView(View view) {
		recyclerView = (RecyclerView) findViewById(R.id.ft_storage_recycler);
		menuGroup = (RadioGroup) findViewById(R.id.storage_menu_rg);
		indicatorIv = (ImageView) findViewById(R.id.instructionsIv);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
		uploadLayout = (LinearLayout) findViewById(R.id.upload_ll);
		modifyLayout = (LinearLayout) findViewById(R.id.modify_ll);
		shareLayout = (LinearLayout) findViewById(R.id.share_ll);
		recoveryLayout = (LinearLayout) findViewById(R.id.recovery_ll);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_ll);
		searchView = (TextView) findViewById(R.id.search_tv);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		ListDividerDecoration decoration = new ListDividerDecoration(this);
		recyclerView.addItemDecoration(decoration);
		adapter.setItems(presenter.getAllFiles());
		// Change animations are turned off just after this. Frequent notifyItemChanged calls, such
		// as upload progress from onFtpEvent, then redraw rows in place instead of cross-fading
		// them.
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		setTitleStyle(1);
		setTitleRes(R.string.playback);
	}

	@Override
	public void onRegisterListener() {
		if (menuGroup != null) {
			menuGroup.setOnCheckedChangeListener(this);
		}
		if (deleteLayout != null) {
			deleteLayout.findViewById(R.id.delete_iv).setOnClickListener(this);
		}
		if (uploadLayout != null) {
			uploadLayout.findViewById(R.id.upload_iv).setOnClickListener(this);
		}
		if (modifyLayout != null) {
			modifyLayout.findViewById(R.id.modify_iv).setOnClickListener(this);
		}
		if (shareLayout != null) {
			shareLayout.findViewById(R.id.share_iv).setOnClickListener(this);
		}
		if (recoveryLayout != null) {
			recoveryLayout.findViewById(R.id.recovery_iv).setOnClickListener(this);
		}
		if (selectAllLayout != null) {
			selectAllLayout.findViewById(R.id.select_all_iv).setOnClickListener(this);
		}
		if (searchView != null) {
			searchView.setOnClickListener(this);
		}
		if (adapter != null) {
			adapter.setListener(this);
		}
	}

	@Override
	public void onUploadFinished(int count) {
		adapter.selectAll(false, true);
		if (count > 0) {
			ToastHelper.showToastBottom(count + getString(R.string.file_upload));
		}
	}

	@Override
	public void removeItem(StorageFileInfo item) {
		int index = adapter.getItems().indexOf(item);
		LogHelper.logError("cancel pos:" + index);
		if (index >= 0) {
			adapter.notifyItemChanged(index);
		}
	}

	@Override
	public void onFilesDeleted() {
		adapter.setItems(Constants.getFilesByType(currentType));
		adapter.selectAll(false, true);
		ToastHelper.showToastRes(R.string.file_delete);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (tabWidth <= 0) {
			tabWidth = ScreenUtils.getScreenWidth(this) / 6;
		}
		// The recycle tab swaps modify, upload and share for recovery and select-all and posts
		// MSG_ENTER_RECYCLE. Every other tab restores the normal bar and posts MSG_EXIT_RECYCLE.
		if (checkedId == R.id.recycleRb) {
			modifyLayout.setVisibility(View.GONE);
			uploadLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			recoveryLayout.setVisibility(View.VISIBLE);
			selectAllLayout.setVisibility(View.VISIBLE);
			EventPoster.post(this, EventbusMessage.MSG_ENTER_RECYCLE, null);
		} else {
			modifyLayout.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			recoveryLayout.setVisibility(View.GONE);
			selectAllLayout.setVisibility(View.GONE);
			EventPoster.post(this, EventbusMessage.MSG_EXIT_RECYCLE, null);
		}
		// Each case sets currentType to the tab's index, which is also its indicator slot. It
		// animates from indicatorOffset and keeps the end position through setFillAfter.
		switch (checkedId) {
			case R.id.imageRb: {
				currentType = 0;
				Animation tranImg = new TranslateAnimation(indicatorOffset, 0, 0, 0);
				indicatorOffset = 0;
				tranImg.setDuration(200);
				tranImg.setFillAfter(true);
				tranImg.setAnimationListener(this);
				indicatorIv.startAnimation(tranImg);
				adapter.setItems(presenter.getAllFiles());
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.videoRb: {
				currentType = 1;
				Animation tranLocal = new TranslateAnimation(indicatorOffset, tabWidth * currentType, 0, 0);
				indicatorOffset = tabWidth * currentType;
				tranLocal.setDuration(200);//设置动画持续时间
				tranLocal.setFillAfter(true);
				tranLocal.setAnimationListener(this);
				indicatorIv.startAnimation(tranLocal);
				adapter.setItems(presenter.getLocalFiles());
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.audioRb: {
				currentType = 2;
				Animation tranCloud = new TranslateAnimation(indicatorOffset, tabWidth * currentType, 0, 0);
				indicatorOffset = tabWidth * currentType;
				tranCloud.setDuration(200);//设置动画持续时间
				tranCloud.setFillAfter(true);
				tranCloud.setAnimationListener(this);
				indicatorIv.startAnimation(tranCloud);
				adapter.setItems(presenter.getCloudFiles());
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.impRb: {
				currentType = 3;
				Animation tranImp = new TranslateAnimation(indicatorOffset, tabWidth * currentType, 0, 0);
				indicatorOffset = tabWidth * currentType;
				tranImp.setDuration(200);//设置动画持续时间
				tranImp.setFillAfter(true);
				tranImp.setAnimationListener(this);
				indicatorIv.startAnimation(tranImp);
				// The list is replaced only when the presenter returns non-null; otherwise the
				// previous tab's rows stay on screen.
				ArrayList<StorageFileInfo> fileInfos = presenter.getRecycledFiles();
				if (null != fileInfos) {
					adapter.setItems(fileInfos);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.recycleRb: {
				currentType = 5;
				Animation tranRecycle = new TranslateAnimation(indicatorOffset, tabWidth * currentType, 0, 0);
				indicatorOffset = tabWidth * currentType;
				tranRecycle.setDuration(200);//设置动画持续时间
				tranRecycle.setFillAfter(true);
				tranRecycle.setAnimationListener(this);
				indicatorIv.startAnimation(tranRecycle);
				ArrayList<StorageFileInfo> fileInfos = presenter.getStarredFiles();
				if (null != fileInfos) {
					adapter.setItems(fileInfos);
					// Unlike the other tabs, the refresh here comes from selectAll(false, true),
					// which also clears the selection.
					adapter.selectAll(false, true);
				}
				break;
			}
			case R.id.markRb: {
				currentType = 4;
				Animation tranMark = new TranslateAnimation(indicatorOffset, tabWidth * currentType, 0, 0);
				indicatorOffset = tabWidth * currentType;
				tranMark.setDuration(200);//设置动画持续时间
				tranMark.setFillAfter(true);
				tranMark.setAnimationListener(this);
				indicatorIv.startAnimation(tranMark);
				ArrayList<StorageFileInfo> fileInfos = presenter.getSharedFiles();
				if (null != fileInfos) {
					adapter.setItems(fileInfos);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				LogHelper.logError("other radioButton!! please implment!!!");
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_all_iv: {
				// Works as a toggle: it selects every row if any row is unselected and otherwise
				// clears all. An empty list is left alone.
				if (adapter.getItems().isEmpty()) {
					break;
				}
				boolean hasUnselect = presenter.hasUnselectedFiles(adapter.getItems());
				adapter.selectAll(hasUnselect, true);
				break;
			}
			case R.id.recovery_iv: {
				// When the presenter returns true, the list reloads from the recycle files. In
				// both cases the selection is cleared afterwards.
				if (!presenter.deselectFiles(true, adapter.getItems())) {
					ToastHelper.showToastRes(R.string.please_select_content);
				} else {
					adapter.setItems(Constants.getRecycleFiles());
					ToastHelper.showToastRes(R.string.file_recovery);
				}
				adapter.selectAll(false, true);
				break;
			}
			case R.id.delete_iv: {
				ArrayList<StorageFileInfo> fileInfoList = adapter.getItems();
				if (adapter.isSelectable() && !presenter.hasSelectedFiles(fileInfoList)) {
					ToastHelper.showToastRes(R.string.please_select_content);
					break;
				}
				// 回收站删除
				if (currentType == 5) {
					// In the recycle tab the presenter's deselectFiles(false, ...) handles the tap
					// with no confirm dialog. On success the list reloads from the recycle files,
					// and the method returns after clearing the selection.
					if (!presenter.deselectFiles(false, adapter.getItems())) {
						ToastHelper.showToastRes(R.string.please_select_content);
					} else {
						adapter.setItems(Constants.getRecycleFiles());
						ToastHelper.showToastRes(R.string.file_delete);
					}
					adapter.selectAll(false, true);
					return;
				}
				// Outside the recycle tab, the selected files are passed to the presenter's
				// confirm dialog.
				ArrayList<StorageFileInfo> selectedList = presenter.getSelectedFiles(adapter.getItems());
				if (selectedList.isEmpty()) {
					adapter.setSelectable(true);
					adapter.selectAll(false, true);
					break;
				}
				presenter.showDeleteDialog(selectedList);
				break;
			}
			case R.id.upload_iv: {
				// Checks run in order: web parameters configured, at least one selected file, then
				// network. Unlike delete, an empty selection only prompts and does not turn on
				// selection mode.
				if (!presenter.isWebConfigured()) {
					ToastHelper.showToastRes(R.string.paramgeting);
					return;
				}
				ArrayList<StorageFileInfo> selectedList = presenter.copySelectedFiles(adapter.getItems());
				if (selectedList.isEmpty()) {
					ToastHelper.showToastRes(R.string.please_select_content);
					break;
				}
				if (!NetworkUtils.isNetworkAvailable(this)) {
					ToastHelper.showToastRes(R.string.net_error);
					return;
				}
				presenter.showUploadDialog(this, selectedList);
				break;
			}
			case R.id.modify_iv: {
				ArrayList<StorageFileInfo> fileInfoList = adapter.getItems();
				if (adapter.isSelectable() && !presenter.hasSelectedFiles(fileInfoList)) {
					ToastHelper.showToastRes(R.string.please_select_content);
					break;
				}
				// The recycle tab has no remark editing, so the tap is ignored after the selection
				// check.
				if (currentType == 5) {
					return;
				}
				ArrayList<Integer> indices = presenter.getSelectedIndices(fileInfoList);
				if (indices.isEmpty()) {
					adapter.setSelectable(true);
					adapter.selectAll(false, true);
					break;
				}
				showRemarkDialog(fileInfoList, indices);
				break;
			}
			case R.id.share_iv: {
				ArrayList<StorageFileInfo> fileInfoList = adapter.getItems();
				//共享没有选择,请选择文件内容
				if (adapter.isSelectable() && !presenter.hasSelectedFiles(fileInfoList)) {
					ToastHelper.showToastRes(R.string.please_select_content);
					break;
				}
				ArrayList<StorageFileInfo> fileInfos = presenter.copySelectedFiles(fileInfoList);
				if (fileInfos.isEmpty()) {
					adapter.setSelectable(true);
					adapter.selectAll(false, true);
					break;
				}
				// Only a single file can be shared.
				if (fileInfos.size() > 1) {
					ToastHelper.showToastRes(R.string.select_only_one);
					return;
				}
				ArrayList<String> shareFileList = new ArrayList<>();
				String path = fileInfos.get(0).getFilePath();
				// A path under /sdcard/ is rewritten to the device's external storage directory
				// before the Uri is built. For example, /sdcard/rec/a.mp4 becomes that directory
				// followed by /rec/a.mp4.
				if (path.startsWith("/sdcard/")) {
					path = path.replace("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
					shareFileList.add(path);
				} else {
					shareFileList.add(path);
				}
				shareFiles(shareFileList);
				break;
			}
			case R.id.search_tv: {
				Intent intent = StorageSearchDataActivity.createIntent(this);
				// The search screen receives currentType under the "type" extra.
				intent.putExtra("type", currentType);
				startActivity(intent);
				break;
			}
			default:
				LogHelper.logError("other view");
				break;
		}
	}

	@SuppressLint("WrongConstant")
	public void showRemarkDialog(final ArrayList<StorageFileInfo> fileInfoList, final ArrayList<Integer> positions) {
		selectedPositions = positions;
		String contentStr = (positions.size() <= 1 && null != fileInfoList.get(positions.get(0)).getRemarkContent()) ?
				fileInfoList.get(positions.get(0)).getRemarkContent() : "";
		String titleStr = (positions.size() <= 1 && null != fileInfoList.get(positions.get(0)).getRemarkName()) ?
				fileInfoList.get(positions.get(0)).getRemarkName() : "";
		// The dialog is built once. Later calls only refill the fields, set the hint and show it
		// again.
		if (remarkDialog == null) {
			remarkDialog = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = LayoutInflater.from(this);
			// The dialog is shown before its window content is replaced, because AlertDialog
			// installs its own layout when first shown and would overwrite an earlier
			// setContentView.
			remarkDialog.show();
			// Touches outside the dialog do not close it, but the back key does.
			remarkDialog.setCanceledOnTouchOutside(false);
			remarkDialog.setCancelable(true);
			Window window = remarkDialog.getWindow();
			View view = inflater.inflate(R.layout.remarks_dialog, null);
			contentEdit = (EditText) view.findViewById(R.id.content_et);
			titleEdit = (EditText) view.findViewById(R.id.title_et);
			Button cancelBt = (Button) view.findViewById(R.id.cancel_bt);
			Button sureBt = (Button) view.findViewById(R.id.sure_bt);
			remarkHintView = (TextView) view.findViewById(R.id.remars_hint_tv);
			if (positions.size() > 1) {
				remarkHintView.setVisibility(View.VISIBLE);
			} else {
				remarkHintView.setVisibility(View.GONE);
			}
			contentEdit.setText(contentStr);
			titleEdit.setText(titleStr);
			contentEdit.setSelection(contentStr.length());
			titleEdit.setSelection(titleStr.length());
			cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					remarkDialog.dismiss();
				}
			});
			// This listener is created only on the first call and then reused. It therefore reads
			// selectedPositions and adapter.getItems() rather than this call's arguments.
			sureBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String remarkName = StringUtils.trim(titleEdit.getText().toString());
					String remarkContent = contentEdit.getText().toString().trim();
					// Content without a title is refused with a hint, and the dialog stays open.
					// An empty title with empty content is accepted.
					if (!StringUtils.isEmpty(remarkContent) && StringUtils.isEmpty(remarkName)) {
						ToastHelper.showToastRes(R.string.remarkhint);
						return;
					}
					presenter.saveRemarks(adapter.getItems(), selectedPositions, remarkName, remarkContent);
					// In other tabs only the edited rows are redrawn. The mark tab (4) instead
					// reloads its list from Constants and refreshes it.
					if (currentType != 4) {
						adapter.selectAll(false, false);
						for (int i = 0; i < selectedPositions.size(); i++) {
							adapter.notifyItemChanged(selectedPositions.get(i));
						}
					} else {
						adapter.setItems(Constants.getFilesByType(currentType));
						adapter.selectAll(false, true);
					}
					remarkDialog.dismiss();
				}
			});
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts in this AlertDialog bring up the
			// soft keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// For example, a 1080-pixel screen gives a 900-pixel-wide dialog.
			lp.width = ScreenUtils.getScreenWidth(this) * 5 / 6; // 宽度
			window.setAttributes(lp);
			window.setContentView(view);
			// A transparent background, so only the inflated layout is drawn.
			window.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			contentEdit.setText(contentStr);
			titleEdit.setText(titleStr);
			contentEdit.setSelection(contentStr.length());
			titleEdit.setSelection(titleStr.length());
			if (positions.size() > 1) {
				remarkHintView.setVisibility(View.VISIBLE);
			} else {
				remarkHintView.setVisibility(View.GONE);
			}
			remarkDialog.show();
		}
	}

	@Override
	public void onImageClick(StorageFileInfo item) {
		if (item != null && item.isExist()) {
			if (item.getFileType() == 1 || item.getFileType() == 2) {
				Intent intent = VideoPalyActivity.createIntent(getBaseContext());
				intent.putExtra("data", adapter.getItems());
				intent.putExtra("type", adapter.getItems().indexOf(item));
				startActivity(intent);
			} else if (item.getFileType() == 0) {
				PicturePreviewManager.getInstance().show(this, adapter.getItems().indexOf(item), adapter.getItems(), false);
			}
		} else {
			ToastHelper.showToastRes(R.string.file_isnot_exists);
		}
	}

	@Override
	public void onUploadClick(StorageFileInfo item) {
		presenter.cancelUpload(this, item);
	}

	@Override
	public void onItemClick(StorageFileInfo item, int position) {
		if (currentType == 5) {
			return;
		}
		ArrayList<Integer> positions = new ArrayList<>();
		positions.add(position);
		showRemarkDialog(adapter.getItems(), positions);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventbus(MessageEvent event) {
		if (event.getMessage() == EventbusMessage.MSG_EXIT) {
			LogHelper.logError("exit");
		}
		if (event.getData() != null && !event.getData().equals(this)) {
			LogHelper.logDebug("drop message: " + event.getMessage());
			return;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFtpEvent(StorageFileEntry fileEntry) {
		LogHelper.logError("ftp:" + fileEntry.storageInfo.getPercent());
		for (int i = 0; i < adapter.getItems().size(); i++) {
			if (adapter.getItems().get(i).getFilePath().equals(fileEntry.storageInfo.getFilePath())) {
				adapter.notifyItemChanged(i);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onDataChanged(StorageEvent event) {
		LogHelper.logError("onDataChanged:" + currentType);
		switch (currentType) {
			case 2:
				adapter.setItems(Constants.getAudioFiles());
				adapter.notifyDataSetChanged();
				break;
			case 1:
				adapter.setItems(Constants.getVideoFiles());
				adapter.notifyDataSetChanged();
				break;
			case 0:
				adapter.setItems(Constants.getImageFiles());
				adapter.notifyDataSetChanged();
				break;
			case 4:
				adapter.setItems(Constants.getMarkedFiles());
				adapter.notifyDataSetChanged();
				break;
			case 5:
				adapter.setItems(Constants.getRecycleFiles());
				adapter.notifyDataSetChanged();
				break;
			case 3:
				adapter.setItems(Constants.getImportFiles());
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		LogHelper.logError("onbackpress");
		super.onBackPressed();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public void shareFiles(ArrayList<String> shareFileList) {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		String path = shareFileList.get(0);
		if (path.toLowerCase().endsWith(".mp4")) {
			share_intent.setType("video/*");//此处可发送多种文件
		} else if (path.toLowerCase().endsWith(".wav")) {
			share_intent.setType("audio/*");//此处可发送多种文件
		} else if (path.toLowerCase().endsWith(".jpg")) {
			share_intent.setType("image/*");//此处可发送多种文件
		}
		share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(share_intent);
	}
}
