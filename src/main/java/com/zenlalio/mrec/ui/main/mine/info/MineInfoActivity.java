/*
 * Shows the signed-in user's profile. From it the user can change the name and the avatar, or open
 * the landline, mailbox and QR code screens. onLoadData finds the contact whose mobile equals the
 * presenter's username, initView fills the rows from that contact and a presenter-supplied list,
 * and onRegisterListener wires row taps to onClick. The avatar row opens a camera-or-gallery
 * dialog, and the result comes back through onActivityResult, which hands a file path to
 * presenter.uploadHeadIcon. The outcome arrives as a MSG_UPDATE_HEAD_ICON bus event, which closes
 * the progress dialog and then saves or reports the avatar.
 */
package com.zenlalio.mrec.ui.main.mine.info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.BuildConfig;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.info.landlin.LandLineSetActivity;
import com.zenlalio.mrec.ui.main.mine.info.mailbox.MailboxSetActivity;
import com.zenlalio.mrec.ui.main.mine.info.myqrcode.MyQrcodeActivity;
import com.zenlalio.mrec.ui.main.mine.info.nickname.SetNicknameActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的信息
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener, MineInfoView {

    // presenter
    UserInfoPresenter<MineInfoView> presenter;

    // 用户id
    private RelativeLayout userIdLayout = null;
    /**
     * Shows the nickname first; initView then overwrites it with the username's tail when a
     * username exists.
     */
    private TextView userIdText = null;
    // 我的二维码
    private RelativeLayout qrcodeLayout = null;
    /**
     * Hidden when the presenter reports no user icon, which also removes the only way to open the
     * photo dialog.
     */
    private RelativeLayout headIconLayout = null;
    // 座机号
    private RelativeLayout landlineLayout = null;
    // 电子邮箱
    private RelativeLayout mailboxLayout = null;

    // 头像
    private ImageView avatarImage = null;
    // 名字
    private TextView nameText = null;
    private RelativeLayout nameLayout = null;
    // 当前联系人
    private ArrayList<ContactsBean.DataBeanX.DataBean> contacts = null;
    /**
     * Refreshed in onActivityResult after the nickname screen returns RESULT_OK.
     */
    private ContactsBean.DataBeanX.DataBean currentContact = null;
    private TextView unitText = null;
    private TextView departmentText = null;
    private TextView phoneText = null;

    // 选择头像弹出框
    private AlertDialog.Builder dialogBuilder;
    /**
     * Rebuilt on every showPhotoDialog call; onClick dismisses it after a camera, gallery or
     * cancel choice.
     */
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private View dialogView;
    private TextView photographText;
    private TextView photoText;
    private TextView cancelText;

    // 请求码
    private final int requestNone = 0;
    private final int requestCapture = 1000; // 需要跟onActivityResult里面的匹配
    /**
     * The nickname screen uses the literal request code 0 instead of a field.
     */
    private final int requestPick = 1001;

    /**
     * Holds the last avatar path set in onActivityResult: the capture file or head.jpg.
     */
    private String iconPath = null;

    /**
     * 创建intent
     */
    public static Intent newIntent(Context c) {
        Intent intent = new Intent(c, MineInfoActivity.class);
        return intent;
    }

    /**
     * 初始化
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SystemUtils.setImmersive(this, R.layout.activity_mine_info, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new UserInfoPresenter<>();
        presenter.attachView(this);

        // onLoadData must run first because initView reads currentContact and contacts.
        // onRegisterListener must run last because it needs the rows that initView looks up.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    /**
     * 得到所需的数据
     */
    @Override public void onLoadData() {
        super.onLoadData();

        // Finds the contact whose mobile equals the logged-in username. If none matches,
        // currentContact stays null and contacts stays null.
        ArrayList<ContactsBean.DataBeanX.DataBean> localContacts = ContactsStore.getInstance().contacts;
        // The first matching contact wins; later contacts with the same mobile are never seen.
        for (ContactsBean.DataBeanX.DataBean contact: localContacts) {
            if (contact.getUser_mobile() == null || presenter.getUsername() == null) {
                continue;
            }

            if (!contact.getUser_mobile().equals(presenter.getUsername())) {
                continue;
            }

            currentContact = contact;
            break;
        }

        if (currentContact != null) {
            // initView treats the first entry of this list as the unit and the last entry as the
            // department.
            contacts = presenter.getAncestors(ContactsStore.getInstance().contacts, currentContact);
        }
    }

    /**
     * 选择弹出框
     */
    public void showPhotoDialog() {
        dialogBuilder = new AlertDialog.Builder(this);

        // 获取布局
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_select_photo, null);
        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();

        dialog.show();

        // The three options are looked up on the dialog's own view, not on the activity, and all
        // of them share this activity's onClick.
        photographText = (TextView)dialogView.findViewById(R.id.photograph);
        photoText = (TextView)dialogView.findViewById(R.id.photo);
        cancelText = (TextView)dialogView.findViewById(R.id.cancel);

        photographText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    @Override public void initView(View v) {
        super.initView(v);

        // 我的信息
        setTitleStyle(1);
        setTitleRes(R.string.mine);

        // 用户id
        userIdText = (TextView) findViewById(R.id.mi_userid_tv);
        // Placeholder text, replaced below when a username is known.
        userIdText.setText(presenter.getNickname());

        userIdLayout = (RelativeLayout) findViewById(R.id.userid_rl);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.myQrcode_rl);
        headIconLayout = (RelativeLayout) findViewById(R.id.head_icon_rl);

        landlineLayout = (RelativeLayout) findViewById(R.id.landline_rl);
        mailboxLayout = (RelativeLayout) findViewById(R.id.mailbox_rl);

        nameLayout = (RelativeLayout) findViewById(R.id.name_rl);
        nameText = (TextView) findViewById(R.id.mi_name_tv);
        // 单位
        unitText = (TextView) findViewById(R.id.mi_unit_tv);
        // 部门号
        departmentText = (TextView) findViewById(R.id.mi_department_tv);
        // 电话号码
        phoneText = (TextView) findViewById(R.id.mi_phone_tv);
        // 头像
        avatarImage = (ImageView) findViewById(R.id.mi_avatar_iv);

        if (!presenter.hasUserIcon()) {
            headIconLayout.setVisibility(View.GONE);
        } else {
            presenter.loadAvatar(this, avatarImage);
        }

        // 显示名字
        if (currentContact != null) {
            nameText.setText(currentContact.getFull_name());
        }

        // 显示id
        if (null != presenter.getUsername()) {
            // Only the last six characters are shown; for example, a username of 1234567890
            // becomes 567890, and shorter names show in full.
            if (presenter.getUsername().length() >= 6) {
                userIdText.setText(presenter.getUsername().substring(presenter.getUsername().length() - 6));
            } else {
                userIdText.setText(presenter.getUsername());
            }
        }

        // 单位
        if (null != contacts && contacts.size() >= 1) {
            // Needs at least one entry; a single entry fills the unit only.
            unitText.setText(contacts.get(0).getName());
        }

        // 部门号
        if (null != contacts && contacts.size() > 1) {
            // Requires two or more entries, so a lone entry is not also shown as the department.
            departmentText.setText(contacts.get(contacts.size() -1).getName());
        }

        // 手机号
        if (null != phoneText && null != presenter.getUsername()) {
            // The full username is shown here as the phone number, unlike the six-character id
            // above.
            phoneText.setText(presenter.getUsername());
        }
    }

    /**
     * 注册监听消息
     */
    @Override public void onRegisterListener() {
        super.onRegisterListener();

        // 名字
        if (null != nameLayout) {
            nameLayout.setOnClickListener(this);
        }

        if (null != qrcodeLayout) {
            qrcodeLayout.setOnClickListener(this);
        }

        // 头像
        if (null != headIconLayout) {
            headIconLayout.setOnClickListener(this);
        }

        if (null != landlineLayout) {
            landlineLayout.setOnClickListener(this);
        }

        if (null != mailboxLayout) {
            mailboxLayout.setOnClickListener(this);
        }
    }

    @Override protected void onDestroy() {

        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * The photograph, photo and cancel ids come from the dialog's views; the other ids come from
     * the activity's rows.
     */
    @Override public void onClick(View v) {

        // 根据id分发事件
        switch (v.getId()) {
            // 拍照
            case R.id.photograph: {
                // 权限检测
                if (ContextCompat.checkSelfPermission(MineInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(MineInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // Permissions are requested here when the camera one is missing, or, below
                    // Android 10, the storage one. 6 and 7 are the request codes
                    // passed with these requests.
                    ActivityCompat.requestPermissions(MineInfoActivity.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                } else {
                    try {
                        launchCamera();
                    } catch (IOException e) {
                        // A failure while creating the output file is only printed, and the camera
                        // does not open.
                        e.printStackTrace();
                    }
                }
                // The dialog closes whether the camera started or permissions were requested
                // instead.
                dialog.dismiss();
                break;
            }

            // 相册
            case R.id.photo: {
                // 权限检测
                if (ContextCompat.checkSelfPermission(MineInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Browsing the gallery needs only the storage permission.
                    ActivityCompat.requestPermissions(MineInfoActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                } else {
                    openGallery();
                }
                dialog.dismiss();
                break;
            }

            // 取消
            case R.id.cancel: {
                dialog.dismiss();
                break;
            }

            // 名字
            case R.id.name_rl: {
                // Without a matched contact there is no account to pass, so the tap does nothing.
                if (null == currentContact) {
                    break;
                }
                Intent nameIntent = SetNicknameActivity.newIntent(this);
                nameIntent.putExtra("account", currentContact.getUser_mobile());
                // Request code 0 is the value onActivityResult checks before reloading the name
                // from ContactsStore.
                startActivityForResult(nameIntent, 0);
                break;
            }

            case R.id.head_icon_rl: {
                showPhotoDialog();
                break;
            }

            // 座机号
            case R.id.landline_rl: {
                startActivity(LandLineSetActivity.createIntent(this));
                break;
            }

            // 电子邮箱
            case R.id.mailbox_rl: {
                startActivity(MailboxSetActivity.createIntent(this));
                break;
            }

            // 二维码
            case R.id.myQrcode_rl: {
                startActivity(MyQrcodeActivity.newIntent(this));
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * 打开相机
     */
    private void launchCamera() throws IOException {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The camera writes into this emptied file, so getIconPath must return the same path for
        // the upload.
        File file = createIconFile("UserIcon.png");
        Uri photoURI;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            photoURI = Uri.fromFile(file);
        } else {
            LogHelper.logError("getPackageName(): " + getPackageName() + ", file: " + file + ", BuildConfig.APPLICATION_ID : " + BuildConfig.APPLICATION_ID);
            // The authority is the package name plus .fileProvider. FileProvider throws
            // IllegalArgumentException if no provider declares that authority or if the file lies
            // outside its configured paths.
            photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // requestCapture routes the result to the capture branch of onActivityResult.
        startActivityForResult(intent, requestCapture);
    }

    /**
     * 创建头像文件
     * @param fileName 文件名
     * @return 文件句柄
     * @throws IOException IO异常
     */
    private File createIconFile(String fileName) throws IOException {

        // This local variable shadows the iconPath field; the directory is the app root directory
        // from Constants.
        String iconPath = Constants.getRootDir() + "/";

        // 确定存放头像的文件夹
        File iconDir = new File(iconPath);
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }

        // 实例化文件句柄
        File iconFile = new File(iconPath, fileName);
        // 删除文件
        if (iconFile.exists()) {
            // Any earlier file is deleted and a new empty one is created, so each capture starts
            // from a zero-length file.
            iconFile.delete();
        }
        // 创建文件
        if (!iconFile.exists()) {
            iconFile.createNewFile();
        }

        return iconFile;
    }

    /**
     * 调用相片
     */
    private void openGallery() {
        // Picks from external-storage images; the chosen item's URI returns as the result intent's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestPick);
    }

    /**
     * 从uri解码图片，失败时返回null
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        try {
            // Any failure, such as an unreadable URI, is caught and turned into a null return.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                    .openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Decodes at full resolution with no sampling options; BitmapFactory returns null if
            // the data is not an image.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request code 0 comes only from the nickname screen. Its reload block is checked separately
     * from the photo branches, which key on requestCapture and requestPick.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 重新加载名字
        if (0 == requestCode && Activity.RESULT_OK == resultCode) {
            // 重新查找
            ArrayList<ContactsBean.DataBeanX.DataBean> contacts = ContactsStore.getInstance().contacts;
            // Matches on the old contact's mobile to pick up the edited entry from ContactsStore.
            for (ContactsBean.DataBeanX.DataBean contact: contacts) {
                if (contact.getUser_mobile() == null || currentContact.getUser_mobile() == null) {
                    continue;
                }

                if (!contact.getUser_mobile().equals(currentContact.getUser_mobile())) {
                    continue;
                }

                currentContact = contact;
                break;
            }

            // 显示名字
            if (null != currentContact) {
                nameText.setText(currentContact.getFull_name());
            }
        }

        // Any result other than RESULT_CANCELED counts as a capture, so the upload proceeds even
        // without RESULT_OK.
        if (requestCode == requestCapture && resultCode != Activity.RESULT_CANCELED) {

            // The progress dialog is shown first. It is dismissed here if storage is not mounted;
            // otherwise it closes when the upload event reaches onEventbus.
            DialogHelper.showProgressRes(this, R.string.uploading);

            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                DialogHelper.dismissProgress();
                return;
            }

            LogHelper.logError("state: " + state);
            iconPath = getIconPath();
            // 上传头像
            presenter.uploadHeadIcon(iconPath);

        } else if (requestCode == requestPick && Activity.RESULT_OK == resultCode && data != null) {

            try {
                LogHelper.logError("selectedImage: " + data.getData());

                Uri selectedImage = data.getData();
                // A null bitmap makes the compress call below throw, and the catch turns that into
                // a toast.
                Bitmap selectedBitmap = decodeBitmapFromUri(this, selectedImage);

                File headFile = new File(Constants.getRootDir(), "head.jpg");
                if (headFile.exists()) {
                    headFile.delete();
                }
                // From Android 10 the image is re-encoded as a JPEG at quality 100 into head.jpg,
                // and that copy is uploaded. Earlier versions upload the original file path, read
                // from the MediaStore DATA column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileOutputStream fos = new FileOutputStream(headFile);
                    try {
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    presenter.uploadHeadIcon(headFile.getAbsolutePath());
                } else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // managedQuery ties the cursor to this activity's lifecycle, so it is not
                    // closed here.
                    Cursor actualCursor = managedQuery(selectedImage, proj, null, null, null);
                    int actual_image_column_index = actualCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualCursor.moveToFirst();
                    String img_path = actualCursor.getString(actual_image_column_index);
                    presenter.uploadHeadIcon(img_path);
                }

                iconPath = headFile.getAbsolutePath();

                // Unlike the capture branch, the progress dialog appears after the upload call.
                DialogHelper.showProgressRes(this, R.string.uploading);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in decoding, writing or querying is shown to the user as a toast
                // of its text.
                ToastHelper.showToastBottom(e.toString());
            }
        }
    }

    private String getIconPath() {
        // Must equal the file that createIconFile made for the camera: the root directory plus
        // /UserIcon.png.
        String iconPath = Constants.getRootDir() + "/" + "UserIcon.png";
        return iconPath;
    }

    /**
     * eventbus接收消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventbus(MessageEvent msg) {

        // drop
        if (msg.getData() != null && !msg.getData().equals(this)) {

            // Events with null data, or with data equal to this activity, pass on to the switch.
            LogHelper.logDebug("drop message: " + msg.getMessage());

            return;
        }

        switch (msg.getMessage()) {
            // 更新头像
            case MSG_UPDATE_HEAD_ICON: {
                DialogHelper.dismissProgress();
                // The response sits under the "data" extra; failures also append the "result"
                // extra in parentheses.
                CommonBean commonBean = (CommonBean)msg.getExtras().get("data");
                if (commonBean != null) {
                    // Code "0" marks success; the returned file name is handed to
                    // presenter.saveAvatar together with avatarImage.
                    if (commonBean.getCode().equals("0")) {
                        String filename = commonBean.getData().getData().getFileName();
                        presenter.saveAvatar(this, filename, avatarImage);
                    } else {
                        HashMap map = (HashMap) msg.getExtras();

                        DialogHelper.dismissProgress();
                        // The toast reads as the error message followed by the result in
                        // parentheses, for example msg(result).
                        ToastHelper.showToastBottom(commonBean.getErrMsg() + "(" + (String) map.get("result") + ")");
                    }
                } else {
                    HashMap map = (HashMap) msg.getExtras();

                    DialogHelper.dismissProgress();
                    // Without a CommonBean, the toast is built from the "data" and "result" extras
                    // cast to strings.
                    ToastHelper.showToastBottom((String) map.get("data") + "(" + (String) map.get("result") + ")");
                }
                break;
            }

            default: {
                // Any other event that reaches this point is only logged.
                LogHelper.logError("unknow: " + msg.getMessage());
                break;
            }
        }
    }

}
