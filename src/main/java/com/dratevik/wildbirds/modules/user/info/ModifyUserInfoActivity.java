/*
 * Lets a logged-in user edit their avatar, nickname, gender, age and signature. Clicking a row
 * opens a dialog that only rewrites the text on screen. Nothing is sent until the save button:
 * requestSave then reads the texts back, validates them and sends one modify request, and its
 * result listener copies the saved values into the stored login info. The avatar takes its own
 * path: an album pick or camera capture goes through a crop activity into a temporary file, which
 * is shown at once and uploaded on a background thread, with results reaching the UI through
 * mHandler message codes. A local login broadcast either refreshes the page or closes it when
 * login is cancelled.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.ModifyUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgModifyUserInfoReq;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.ImageUtil;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.Calendar;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener
{
    private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().get("picasso");
    UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().get("user_info");
    /**
     * Temporary directory for album and camera images; getPhotoFile creates it on demand and
     * appends mPhotoFileName to it.
     */
    private String mPhotoFilePath = Environment.getExternalStorageDirectory() + "/wildbirds/image/tmp/";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to chain a pick
     * or capture into a crop, and a crop into an upload.
     */
    private static final int INTENT_REQUEST_ALBUM = 0;
    private static final int INTENT_REQUEST_CAMERA = 1;
    private static final int INTENT_REQUEST_CROP = 2;
    private String mPhotoFileName; // 用户上传头像时的：从相册中选择或拍照，的临时文件名
    private View mAvatarLayout;
    private ImageView mAvatarIv; // 头像
    private TextView mNickTv; // 昵称
    TextView mGenderTv; // 性别
    TextView mAgeTv; // 年龄
    TextView mSignatureTv; // 个性签名
    UploadImage mUploadImage;

    @Override
    protected String getPageName() {
        return "Page_Profile";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the temporary file name across recreation, since getPhotoFile(false) must find the
        // same file when the camera or crop result arrives in a new instance.
        outState.putString("photoFileName", mPhotoFileName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoFileName = savedInstanceState.getString("photoFileName");
        }

        setContentView(R.layout.modify_user_info_aty);

        initTitlebar();
        initView();
        updateViewData();

        // Registered before the possible login launch below, so the login outcome broadcast can
        // refresh or close this page.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));

        if (!mUserInfoManager.isLoggedIn()) {
            gotoLoginActivity();
        }

        // mHandler must exist before any upload result arrives, and onDestroy releases it, so it
        // is created here in onCreate.
        mApiHandler = new ApiHandler();
        mHandler = new SafeHandler(mCallback);
        mUploadImage = new UploadImage();
    }

    private void initTitlebar()
    {
        ((TextView) findViewById(R.id.title)).setText("编辑资料");

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        TextView save = (TextView) findViewById(R.id.right_btn);
        save.setVisibility(View.VISIBLE);
        save.setText("保存");
        save.setOnClickListener(this);
    }

    private void initView()
    {
        mAvatarLayout = findViewById(R.id.modify_user_info_avatar_layout);
        mAvatarIv = (ImageView) findViewById(R.id.modify_user_info_avatar_iv);
        mNickTv = (TextView) findViewById(R.id.modify_user_info_nick_tv);
        mGenderTv = (TextView) findViewById(R.id.modify_user_info_gender_tv);
        mAgeTv = (TextView) findViewById(R.id.modify_user_info_age_tv);
        mSignatureTv = (TextView) findViewById(R.id.modify_user_info_signature_tv);

        findViewById(R.id.modify_user_info_nick_layout).setOnClickListener(this);
        findViewById(R.id.modify_user_info_gender_layout).setOnClickListener(this);
        findViewById(R.id.modify_user_info_age_layout).setOnClickListener(this);
        findViewById(R.id.modify_user_info_signature_layout).setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
    }

    /**
     * Fills the views from UserInfoManager. The avatar is loaded by URL, or the default drawable
     * is used when there is no URL, and the text fields fall back to the placeholders below when
     * there is no login info. Called from onCreate and again after a successful login broadcast.
     */
    final void updateViewData()
    {
        String facePicUrl = mUserInfoManager.getFacePicUrl();
        if (facePicUrl != null) {
            picasso.load(facePicUrl).tag(getPageKey()).placeholder(R.drawable.person_info_default_portrait_img).into(mAvatarIv);
        }
        else {
            mAvatarIv.setImageResource(R.drawable.person_info_default_portrait_img);
        }

        String nickName = "未登录";
        String genderText = "未知";
        String ageText = "未知";
        // The default signature passes null through the same HTML conversion as a real signature,
        // so both paths produce their text the same way.
        String signature = StringUtil.toSpannedHtml(null).toString();

        final WbMsgLoginDO wmldo = mUserInfoManager.getLoginInfo();
        if (wmldo != null) {
            if (!StringUtil.isBlank(wmldo.nickName)) {
                nickName = StringUtil.truncateWithEllipsis(wmldo.nickName);
            }

            genderText = wmldo.getGender();
            // Age is shown only when positive; 0 or less keeps 未知, which requestSave later reads
            // as 0 because it is not numeric.
            if (wmldo.age > 0)
                ageText = String.valueOf(wmldo.age);
            signature = StringUtil.toSpannedHtml(wmldo.personSignature).toString();
        }

        mNickTv.setText(nickName);
        mGenderTv.setText(genderText);
        mAgeTv.setText(ageText);
        mSignatureTv.setText(signature);
    }

    final void gotoLoginActivity()
    {
        LoginEntry.startLogin(ModifyUserInfoActivity.this);
    }

    /**
     * Listens for action_login broadcasts. A login_success action refreshes the views, and any
     * other action with isCancel true finishes the page, so it does not stay open without a login
     * after onCreate sent the user to log in.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                updateViewData();
            }
            else {
                final boolean isCancel = intent.getBooleanExtra("isCancel", false);
                if (isCancel) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver and releases the handler that onCreate set up, so both must
        // have been created before the activity is destroyed.
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
        mHandler.release();
    }

    @Override
    public void onClick(View view)
    {
        // Row clicks only open editors that change on-screen text; only right_btn sends anything
        // to the server.
        switch (view.getId()) {
            case R.id.back:
                processMessage(101);
                break;

            case R.id.right_btn:
                requestSave();
                break;

            case R.id.modify_user_info_avatar_layout:
                modifyAvatar();
                break;

            case R.id.modify_user_info_nick_layout:
                modifyNick();
                break;

            case R.id.modify_user_info_gender_layout:
                modifyGender();
                break;

            case R.id.modify_user_info_age_layout:
                modifyAge();
                break;

            case R.id.modify_user_info_signature_layout:
                modifySignature();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        WBLog.debug("tag_upload_avatar", "onActivityResult, requestCode: " + requestCode +" resultCode: " + resultCode);

        // Results other than RESULT_OK, such as a cancelled pick, capture or crop, are ignored and
        // leave the current avatar in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_CAMERA: {
                    // The camera wrote to the file named when it was launched, so
                    // getPhotoFile(false) reuses that name and the crop overwrites the photo in
                    // place.
                    Uri uri = Uri.fromFile(getPhotoFile(false));
                    // 执行图片的裁剪
                    cropImage(uri, uri);
                    break;
                }

                case INTENT_REQUEST_ALBUM: {
                    // The picked image URI comes only from the returned intent, hence the null
                    // check; getPhotoFile(true) names a new temp file as the crop destination.
                    if (data != null) {
                        // 裁剪用户选择的相册图片，结果保存至临时图片目录 tmp 下
                        cropImage(data.getData(), Uri.fromFile(getPhotoFile(true)));
                    }
                    break;
                }

                case INTENT_REQUEST_CROP: {
                    // 裁剪好的图片
                    File cropedImgFile = getPhotoFile(false);
                    // The crop destination was fixed by the getPhotoFile call that started the
                    // crop, so reading with false returns the cropped file.
                    WBLog.debug("tag_upload_avatar", "photo file size: " + cropedImgFile.length() + "; path: " + cropedImgFile.getPath());

                    // 直接在客户界面显示新头像
                    picasso.load(cropedImgFile).placeholder(
                            R.drawable.person_info_portrait_img).error(R.drawable.person_info_default_portrait_img).into(mAvatarIv);

                    // 上传新头像
                    uploadAvatarImg(cropedImgFile);
                    break;
                }

                default:
                    break;
            }
        }
    }

    private void cropImage(final Uri sourceUri, final Uri destUri)
    {
        // Starts the crop through ImageUtil; its result comes back to onActivityResult under
        // INTENT_REQUEST_CROP, which reads the file that destUri names.
        ImageUtil.startCrop(this, sourceUri, destUri, 1, 1, 500, 500, INTENT_REQUEST_CROP);
    }

    /**
     * Uploads the cropped file on the IThread pool, so the network call stays off the UI thread.
     * The runnable reports back only through mHandler: message 2 with the new URL on success, and
     * message 3 for failures shown to the user. A null file does nothing.
     */
    private void uploadAvatarImg(final File imgFile)
    {
        if (imgFile != null) {
            final IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().get("thread");
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    final UploadImage.UploadAvatarCoverImgRet ret = mUploadImage.uploadAvatarCoverImage(0, imgFile);

                    // A null result counts as a failure and shows the upload-failed toast through
                    // message 3.
                    if (ret == null) {
                        mHandler.sendEmptyMessage(3);
                        return ;
                    }

                    switch (ret.resultCode) {
                        case 0: { // OK
                            // A success without a URL is treated as a failure, since there is
                            // nothing to store as the face picture.
                            if (StringUtil.isBlank(ret.url)) {
                                mHandler.sendEmptyMessage(3);
                            }
                            else {
                                // 同步用户头像
                                final Message msg = mHandler.obtainMessage();
                                msg.what = 2;
                                msg.obj = ret.url;
                                mHandler.sendMessage(msg);

                                // 根据上传头像奖励数据，提示用户获得的经验值
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AwardRemindManager manager = new AwardRemindManager();
                                        manager.showAwardToast(ModifyUserInfoActivity.this, ret.awardCoin, ret.experience);
                                    }
                                });
                            }
                            break;
                        }

                        // Codes -1 to -3 send the user to log in again, and -4, -5 and -7 show the
                        // failure toast; any other code, such as -6, shows nothing.
                        case -1:
                        case -2:
                        case -3:
                            LoginEntry.startLogin(ModifyUserInfoActivity.this);
                            break;

                        case -4:
                        case -5:
                        case -7:
                            mHandler.sendEmptyMessage(3);
                            break;

                        default:
                            break;
                    }
                }
            }, "uploadAvatarImgRunnable");
        }
    }

    /**
     * Values sent by the last requestSave, kept so that mOnDataReceivedListener can write exactly
     * what was submitted into the stored login info when the result arrives later.
     */
    int mModifiedGender;
    String mModifiedNickName;
    int mModifiedAge;
    String mModifiedSignature;
    private ApiHandler mApiHandler;
    SafeHandler mHandler;
    /**
     * Reads back the texts the edit dialogs wrote, checks the network and the nickname, converts
     * the texts to request values and sends them asynchronously; the outcome arrives in
     * mOnDataReceivedListener.
     */
    private void requestSave()
    {
        int maxNickLength = 20;
        String nickName = null;
        String modifiedGender = null;
        int age = 0;
        String signature = null;
        int genderCode = 1;

        // 1、检查网络是否正常
        if (!NetWorkUtils.isNetworkConnected(this)) {
            UiUtils.showToast(this, R.string.msg_network_broken, UiUtils.TOAST_FAIL);
            return ;
        }

        // 2、检查输入
        nickName = mNickTv.getText().toString();
        if (StringUtil.isBlank(nickName)) {
            UiUtils.showToast(this, R.string.msg_nickname_isempty, UiUtils.TOAST_FAIL);
            return ;
        }
        else {
            // Same 20-unit limit and same length function as setNick, so the two checks have to
            // change together.
            if (StringUtil.getGbkLength(nickName) > maxNickLength) {
                UiUtils.showToast(this, R.string.msg_nickname_too_long, UiUtils.TOAST_FAIL);
                return ;
            }
        }

        modifiedGender = mGenderTv.getText().toString();
        // Gender text maps to 1 for 男, 2 for 女 and 0 for anything else, such as the 未知
        // placeholder; the initial 1 above is always overwritten.
        if ("男".equals(modifiedGender)) {
            genderCode = 1;
        }
        else if ("女".equals(modifiedGender)) {
            genderCode = 2;
        }
        else {
            genderCode = 0;
        }

        String ageStr = mAgeTv.getText().toString();
        // Non-numeric text such as 未知 leaves age at 0.
        if ((!StringUtil.isBlank(ageStr)) && StringUtil.isNumeric(ageStr))
            age = Integer.valueOf(ageStr);

        signature = mSignatureTv.getText().toString();
        // A blank signature is sent as an empty string rather than as its whitespace.
        if (StringUtil.isBlank(signature))
            signature = "";

        // 3、发起请求，修改用户信息
        // 用于请求结果通知后修改本地数据
        mModifiedNickName = nickName;
        mModifiedGender = genderCode;
        mModifiedAge = age;
        mModifiedSignature = signature;

        WbMsgModifyUserInfoReq wmmo = new WbMsgModifyUserInfoReq();
        wmmo.nickName = nickName;
        wmmo.gender = genderCode;
        wmmo.age = age;
        wmmo.personSignature = signature;

        final ModifyUserInfoHelper helper = new ModifyUserInfoHelper(wmmo);
        helper.setListener(mOnDataReceivedListener);
        mApiHandler.sendAsync("requestModifyUserInfo", helper);
    }

    /**
     * Runs when the modify request completes, and msgType 0 means success. The local copy is saved
     * and action_modify_user_info is broadcast before the isFinishing check, so stored data
     * follows a successful save even if this page is closing.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int msgType, final int errorCode, final Object... args)
        {
            // 1、本地保存数据
            if (msgType == 0 && mUserInfoManager != null) {
                final WbMsgLoginDO wmldo = mUserInfoManager.getLoginInfo();
                if (wmldo != null) {
                    wmldo.nickName = mModifiedNickName;
                    wmldo.gender = mModifiedGender;
                    wmldo.age = mModifiedAge;
                    wmldo.personSignature = mModifiedSignature;

                    mUserInfoManager.saveLoginInfo(wmldo);

                    WBBroadcastManager.sendLocalBroadcast(new Intent("action_modify_user_info"));
                }
            }
            // Only the user feedback is skipped for a finishing activity.
            if (isFinishing()) {
                return ;
            }

            // 2、反馈结果给用户；
            // 2.1、操作失败则提示用户失败，操作成功则显示结束界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the page opens the user's own page with the updated names and
                    // finishes; on failure the page stays open so the user can try again.
                    if (msgType == 0) {
                        UiUtils.showToast(ModifyUserInfoActivity.this, "保存成功", UiUtils.TOAST_SUCCESS);

                        // 2.2、提示用户奖励
                        if (args != null && args.length > 0) {
                            // If the first extra argument is an award object, the reward reminder
                            // is shown; arguments of other types are ignored.
                            final Object object = args[0];
                            if (object instanceof WbMsgAwardDO) {
                                final WbMsgAwardDO wmado = (WbMsgAwardDO) object;
                                new AwardRemindManager().showAwardRemind(ModifyUserInfoActivity.this, wmado);
                            }
                        }

                        UserpageActivity.gotoPage(ModifyUserInfoActivity.this, mUserInfoManager.getUserName(), mUserInfoManager.getNickName());
                        finish();
                    }
                    else {
                        // 保存失败处理
                        if (errorCode == -1206) {
                            // Error -1206 is the only code given its own message, the
                            // nickname-in-use toast; every other failure gets the generic retry
                            // toast.
                            UiUtils.showToast(ModifyUserInfoActivity.this, "昵称已被使用", UiUtils.TOAST_FAIL);
                        }
                        else {
                            UiUtils.showToast(ModifyUserInfoActivity.this, "保存失败，请稍后重试", UiUtils.TOAST_FAIL);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles messages from the upload thread. Message 1 shows a relogin toast and opens login, 2
     * stores the new avatar URL and broadcasts the change, and 3 shows the upload-failure toast.
     * Returning false for any other code leaves the message to the handler's own handling.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case 1:
                    UiUtils.showToast(ModifyUserInfoActivity.this, R.string.upload_avadar_need_relogin, UiUtils.TOAST_FAIL);
                    gotoLoginActivity();
                    ret = true;
                    break;

                case 2:
                    final String url = (String) msg.obj;
                    // Only the URL is stored here; the avatar view already shows the local cropped
                    // file set in onActivityResult.
                    mUserInfoManager.setFacePicUrl(url);

                    WBBroadcastManager.sendLocalBroadcast(new Intent("action_modify_user_info"));
                    ret = true;
                    break;

                case 3:
                    UiUtils.showToast(ModifyUserInfoActivity.this, R.string.upload_avadar_fail, UiUtils.TOAST_FAIL);
                    ret = true;
                    break;

                default:
                    ret = false;
                    break;
            }

            return ret;
        }
    };

    /**
     * Index 0 of the modify_avatar array opens the album and index 1 opens the camera; any other
     * index does nothing. Launch failures are caught and logged, which leaves the page as it was.
     */
    private void modifyAvatar()
    {
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setItems(getResources().getStringArray(R.array.modify_avatar));

        dialog.setOnItemClickedListener(new CustomListDialog.OnItemClickedListener() {
            @Override
            public void onItemClicked(int dialogGroup, int itemIndex, Object itemInfo) {
                switch (itemIndex) {
                    case 0: // 打开相册
                        try {
                            WBLog.debug("tag_upload_avatar", "start album activity. requestCode: " + INTENT_REQUEST_ALBUM);
                            Intent albumIntent = new Intent(Intent.ACTION_PICK);
                            albumIntent.setType("image/*");
                            albumIntent.putExtra("return-data", false);
                            startActivityForResult(albumIntent, INTENT_REQUEST_ALBUM);
                        } catch (Throwable throwable) {
                            WBLog.logException(throwable);
                            WBLog.debug("tag_upload_avatar", "start album activity execption: " + throwable.getMessage());
                        }
                        break;

                    case 1: // 打开照相
                        try {
                            WBLog.debug("tag_upload_avatar", "start camera activity. requestCode: " + INTENT_REQUEST_CAMERA);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // getPhotoFile(true) names a fresh file before the capture, and
                            // onActivityResult later finds it with getPhotoFile(false).
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(true)));
                            startActivityForResult(cameraIntent, INTENT_REQUEST_CAMERA);
                        } catch (Throwable throwable) {
                            WBLog.logException(throwable);
                            WBLog.debug("tag_upload_avatar", "start camera activity execption: " + throwable.getMessage());
                        }
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * The dialog stays open until setNick accepts the text, so an invalid nickname can be
     * corrected in place.
     */
    private void modifyNick()
    {
        final CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setEditHeight(UiUtils.dpToPx(60.0F));
        dialog.setHint("请输入新的昵称");
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setNick(dialog.getContent())) {
                    dialog.dismiss(); // 昵称合法则关闭对话框
                }
            }
        });
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Validates with the same rules as requestSave and writes the text view only when the text is
     * valid; the return value tells the dialog whether to close.
     */
    final boolean setNick(final String nick)
    {
        final int maxNickLength = 20;
        boolean ret = false;

        // 检查输入
        if (StringUtil.isBlank(nick)) {
            UiUtils.showToast(this, R.string.msg_nickname_isempty, UiUtils.TOAST_FAIL);
            ret = false;
        }
        else {
            if (StringUtil.getGbkLength(nick) > maxNickLength) {
                UiUtils.showToast(this, R.string.msg_nickname_too_long, UiUtils.TOAST_FAIL);
                ret = false;
            }
            else {
                mNickTv.setText(nick);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Only the two list items set the text; closing the dialog without a choice keeps the current
     * gender text, including 未知.
     */
    private void modifyGender()
    {
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setItems(getResources().getStringArray(R.array.modify_gender));

        dialog.setOnItemClickedListener(new CustomListDialog.OnItemClickedListener() {
            @Override
            public void onItemClicked(int dialogGroup, int itemIndex, Object itemInfo) {
                switch (itemIndex) {
                    case 0: // 男
                        mGenderTv.setText("男");
                        break;

                    case 1: // 女
                        mGenderTv.setText("女");
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Opens a date picker that starts at the stored birth date when the age field holds one, and
     * at today otherwise, then writes the chosen date back to the age field as yyyyMMdd.
     */
    private void modifyAge()
    {
        int year = 0;
        int monthOfYear = 0;
        int dayOfMonth = 0;

        String ageStr = mAgeTv.getText().toString();
        if ((!StringUtil.isBlank(ageStr)) && StringUtil.isNumeric(ageStr) && ageStr.length() == 8) {
            // An eight-digit age field holds a birth date, yyyyMMdd, as written by onDateSet
            // below. For example, "19900315" gives year 1990, month index 2 (the minus one is
            // there because the picker's months start at 0) and day 15.
            year = Integer.valueOf(ageStr.substring(0, 4));
            monthOfYear = Integer.valueOf(ageStr.substring(4, 6)) - 1;
            dayOfMonth = Integer.valueOf(ageStr.substring(6));
        }
        else {
            // Anything else, such as 未知 or a shorter number, starts the picker at today's date.
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Month and day are zero-padded to two digits, so a four-digit year always gives
                // eight characters that the branch above can parse again; for example, year 1990,
                // monthOfYear 2 and day 5 give 19900305.
                String ageString = String.valueOf(year);
                if ((monthOfYear + 1) < 10) {
                    ageString = ageString + "0" + (monthOfYear + 1);
                }
                else {
                    ageString = ageString + (monthOfYear + 1);
                }

                if (dayOfMonth < 10) {
                    ageString = ageString + "0" + dayOfMonth;
                }
                else {
                    ageString = ageString + dayOfMonth;
                }

                mAgeTv.setText(ageString);
            }
        }, year, monthOfYear, dayOfMonth);

        datePickerDialog.show();
    }

    /**
     * Prefills from the signature stored in UserInfoManager rather than from the current text
     * view, so an earlier unsaved edit is not shown. Confirming copies the dialog content as it
     * is, blank included, and requestSave later turns a blank value into an empty string.
     */
    private void modifySignature()
    {
        final CustomEditDialog dialog = new CustomEditDialog(this);
        final String signature = mUserInfoManager.getPersonSignature();
        if (StringUtil.isBlank(signature)) {
            dialog.setHint("请输入新的签名");
        }
        else {
            dialog.setMessage(signature);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignatureTv.setText(dialog.getContent());
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns a file in the temp directory and creates the directory if needed. With newFile true
     * it first names a new file from the current millisecond count plus .jpg; with false it
     * returns the file named last, so it relies on an earlier true call in the same flow or on a
     * name restored from saved state.
     */
    final File getPhotoFile(final boolean newFile)
    {
        // 头像临时存放目录
        File destDirectory = new File(mPhotoFilePath);
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }

        // 新文件名
        if (newFile) {
            mPhotoFileName = System.currentTimeMillis() + ".jpg";
        }

        return new File(mPhotoFilePath + "/" + mPhotoFileName);
    }
}
