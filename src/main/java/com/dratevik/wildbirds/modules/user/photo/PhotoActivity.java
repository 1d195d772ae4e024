/*
 * Lets the user build a grid of photos, add new ones from the gallery or camera through a crop
 * step, delete entries, and upload the local ones. The static list mPhotoItems is set by gotoPage
 * before launch and is the list PhotoThumbAdapter draws from, so each add or remove is followed by
 * notifyDataSetChanged. Picking runs through onActivityResult: an album or camera result starts a
 * crop, and the crop result appends a new item whose file name was fixed earlier by
 * getPhotoFile(true). Submitting uploads the not-yet-uploaded files on a worker thread, registers
 * the returned URLs with the server, and reports back through numbered SafeHandler messages.
 */
package com.dratevik.wildbirds.modules.user.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.user.photo.AddUserImgHelper;
import com.dratevik.wildbirds.modules.common.api.user.photo.DeleteUserImgHelper;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgAddUserImgReq;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgDeleteUserImgReq;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureReq;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.ImageUtil;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These request codes tell onActivityResult which step of the pick-then-crop flow is
     * returning.
     */
    private static final int INTENT_REQUEST_ALBUM = 0;  //photo from album
    private static final int INTENT_REQUEST_CAMERA = 1; //photo from camera
    private static final int INTENT_REQUEST_CROP = 2; //crop photo

    /**
     * Directory for camera and crop output; getPhotoFile creates it when it is missing.
     */
    private String mPhotoFilePath = Environment.getExternalStorageDirectory() + "/wildbirds/image/tmp/";
    /**
     * Name of the current temporary image. getPhotoFile(true) sets it and later
     * getPhotoFile(false) calls reuse it. onSaveInstanceState keeps it so the name survives the
     * activity being recreated while the camera or cropper is in front.
     */
    private String mPhotoFileName;
    private CustomListDialog mCustomListDialog;
    private PhotoThumbAdapter mAdapter;

    /**
     * Static so gotoPage can hand the list over before the activity exists; the caller's own list
     * object is stored and edited in place.
     */
    private static List<PhotoItem> mPhotoItems;
    private GridView mPhotoGv;

    /**
     * Receives the result codes posted from the upload thread and the API listener, and runs
     * mCallback for them.
     */
    SafeHandler mHandler;
    private CommonProgressDialog mProgressDialog;

    /**
     * Handles the source-choice dialog: index 0 opens the gallery picker, index 1 the camera, and
     * any other index does nothing. Failures starting either activity are logged and swallowed.
     */
    private CustomListDialog.OnItemClickedListener mOnItemClickedListener = new CustomListDialog.OnItemClickedListener() {
        @Override
        public void onItemClicked(int dialogId, int which, Object object) {
            switch (which) {
                case 0: { //album
                    try {
                        WBLog.debug("tag_upload_avatar", "start album activity. requestCode: " + INTENT_REQUEST_ALBUM);
                        Intent albumIntent = new Intent(Intent.ACTION_PICK);
                        albumIntent.setType("image/*");
                        albumIntent.putExtra("return-data", false);
                        startActivityForResult(albumIntent, INTENT_REQUEST_ALBUM);
                    } catch (Throwable t) {
                        WBLog.logException(t);
                        WBLog.debug("tag_upload_avatar", "start album activity execption: " + t.getMessage());
                    }
                }
                break;
                case 1: { //photograph
                    try {
                        WBLog.debug("tag_upload_avatar", "start camera activity. requestCode: " + INTENT_REQUEST_CAMERA);
                        Intent cameraInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // getPhotoFile(true) picks a fresh name here, so the camera writes to the
                        // file that the INTENT_REQUEST_CAMERA branch later reopens with
                        // getPhotoFile(false).
                        cameraInt.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(true)));
                        startActivityForResult(cameraInt, INTENT_REQUEST_CAMERA);
                    } catch (Throwable t) {
                        WBLog.logException(t);
                        WBLog.debug("tag_upload_avatar", "start camera activity execption: " + t.getMessage());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Maps the codes sent to mHandler. Code 1 means the upload reported a login problem and opens
     * login, 2 means success and closes the page, and 3 means failure and keeps the page open.
     * Unknown codes return false to signal they were not handled here.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case 1: // login error
                    dimissProgressDialog();
                    UiUtils.showToast(PhotoActivity.this, R.string.Y, UiUtils.TOAST_FAIL);
                    LoginEntry.startLogin(PhotoActivity.this);
                    break;
                case 2: // upload success
                    dimissProgressDialog();
                    UiUtils.showToast(PhotoActivity.this, "上传成功", UiUtils.TOAST_SUCCESS);
                    finish();
                    break;
                case 3: // upload failed
                    dimissProgressDialog();
                    UiUtils.showToast(PhotoActivity.this, R.string.aa, UiUtils.TOAST_FAIL);
                    break;
                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    };

    /**
     * Called when the add-image request finishes, and ignored once the page is finishing. Result
     * code 0 with at least one argument counts as success: a non-null award object is shown on the
     * UI thread, then code 2 is posted. Any other result, including code 0 with no arguments,
     * posts code 3.
     */
    OnDataReceivedListener mOnUploadImgDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int reqType, Object... args) {
            if(!isFinishing() && mHandler != null){
                if(resultCode == 0 && args != null && args.length > 0){
                    final WbMsgAwardDO awardData = (WbMsgAwardDO)args[0];
                    if(awardData != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AwardRemindManager().showAwardRemind(PhotoActivity.this, awardData);
                            }
                        });
                    }
                    mHandler.sendEmptyMessage(2);
                }else{
                    mHandler.sendEmptyMessage(3);
                }
            }
        }
    };

    /**
     * 在应用跳转到当前Activity的时候，直接把list数据传递过来
     */
    public static void gotoPage(Context context, List<PhotoItem> photoItems){
        // A null context skips both the list assignment and the launch. A null list is replaced
        // with an empty one, so a page opened here starts with a non-null list.
        if (context != null){
            if (null != photoItems){
                mPhotoItems = photoItems;
            }else {
                mPhotoItems = new ArrayList<PhotoItem>();
            }
            context.startActivity(new Intent(context, PhotoActivity.class));
        }
    }

    @Override
    protected String getPageName() {
        return "Page_PPTUpload";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", mPhotoFileName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch);
        if (savedInstanceState != null) {
            // Restores the temp file name so a camera or crop result arriving after recreation
            // still finds its file.
            mPhotoFileName = savedInstanceState.getString("photoFileName");
        }

        // The handler must exist before any upload can start, since the worker thread and the
        // listener post to it.
        mHandler = new SafeHandler(mCallback);

        mAdapter = new PhotoThumbAdapter(this);
        // Registering the activity as controller lets the adapter's add button reach
        // processMessageDelegate with EVENT_ADD_IMAGE_CLICKED.
        mAdapter.setController(this);
        // The adapter gets the same list reference, so later in-place edits appear after
        // notifyDataSetChanged.
        mAdapter.setPhotoPaths(mPhotoItems);

        initTitlebar();
        initView();
        initProgressDialog();
    }

    private void initTitlebar() {
        TextView titleTextView = (TextView) findViewById(R.id.gy);
        titleTextView.setText("照片墙");

        View backView = findViewById(R.id.gm);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        TextView actionTextView = (TextView)findViewById(R.id.gu);
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setText("确定");
        actionTextView.setOnClickListener(this);
    }

    private void initView() {
        mPhotoGv = (GridView) findViewById(R.id.jJ);
        mPhotoGv.setAdapter(mAdapter);
        mPhotoGv.setOnItemClickListener(this);

        mCustomListDialog = new CustomListDialog(this);
        String[] dialogItems = this.getResources().getStringArray(R.array.d);
        mCustomListDialog.setItems(dialogItems);
        mCustomListDialog.setOnItemClickedListener(mOnItemClickedListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar action submits. The back view is passed to processMessage with code
            // 101, which processMessageDelegate does not handle itself and so forwards to the base
            // class.
            case R.id.gu: {
                submit();
                break;
            }
            case R.id.gm: {
                // back event
                processMessage(101);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int what, Object... args) {
        boolean ret = true;
        switch (what) {
            // Raised by PhotoThumbAdapter when an add cell is tapped; it opens the album or camera
            // choice dialog.
            case PhotoThumbAdapter.EVENT_ADD_IMAGE_CLICKED: {
                addImage();
                break;
            }
            default:
                ret = super.processMessageDelegate(what, args);
                break;
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only cells backed by a list entry start a delete. Taps on cells at or beyond the list
        // size are ignored here; the add cell is served by its own button listener.
        if (mPhotoItems != null && !mPhotoItems.isEmpty() && position < mPhotoItems.size()) {
            deleteImage(mPhotoItems.get(position));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WBLog.debug("tag_upload_avatar", "onActivityResult, requestCode: " + requestCode + " resultCode: " + resultCode);
        // if the result is not ok, nothing to do
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_ALBUM: {
                    // The picked image is the crop input and a freshly named temp file is its
                    // output.
                    Uri inaUri = data.getData(); // 原始数据
                    cropImage(inaUri, Uri.fromFile(getPhotoFile(true)));
                    break;
                }
                case INTENT_REQUEST_CAMERA: {
                    // The camera already wrote to the current temp file, so it is cropped in place
                    // without picking a new name.
                    final Uri outputUri = Uri.fromFile(getPhotoFile(false));
                    cropImage(outputUri, outputUri);
                    break;
                }
                case INTENT_REQUEST_CROP: {
                    // Both paths end with the crop output in the current temp file. It becomes a
                    // local item with no picUrl and photoId 0, so submit treats it as not yet
                    // uploaded and deleting it never calls the server.
                    File photoFile = getPhotoFile(false);
                    WBLog.debug("tag_upload_avatar", "photo file size: " + photoFile.length() + "; path: " + photoFile.getPath());

                    PhotoItem item = new PhotoItem();
                    item.filePath = photoFile.getPath();
                    // Covers a page opened without gotoPage; the new list is also given to the
                    // adapter so both share it.
                    if(mPhotoItems == null){
                        mPhotoItems = new ArrayList<PhotoItem>();
                        mAdapter.setPhotoPaths(mPhotoItems);
                    }
                    mPhotoItems.add(item);
                    mAdapter.notifyDataSetChanged();

                    break;
                }
                default:
                    break;
            }
        }
    }

    private void cropImage(Uri uri, Uri outputUri) {
        // Starts the crop with fixed parameters; its result comes back with INTENT_REQUEST_CROP.
        ImageUtil.startCrop(this, uri, outputUri, 62, 35, 1080, 610, INTENT_REQUEST_CROP);
    }

    /**
     * 删除图片
     */
    private void deleteImage(final PhotoItem item){
        if(item == null){
            return;
        }
        // Asks for confirmation. Only the positive button removes the item; tapping outside
        // cancels, as the negative button does.
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage((CharSequence) "确定要删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestDeleteImage(item);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
    /**
     * Removes an item locally and, for server items, asks the server to delete it.
     */
    final void requestDeleteImage(PhotoItem item){
        if(item == null){
            return;
        }

        // The item leaves the grid at once, before the server call and whatever its outcome.
        if(mPhotoItems != null && mAdapter != null){
            mPhotoItems.remove(item);
            mAdapter.notifyDataSetChanged();
        }

        // Only items loaded from the server carry a positive photoId. The delete is sent without a
        // listener, so its outcome never reaches the page.
        if(item.photoId > 0){
            WbMsgDeleteUserImgReq praiseServiceReq = new WbMsgDeleteUserImgReq();
            praiseServiceReq.photoId = item.photoId;
            DeleteUserImgHelper deleteUserImgHelper = new DeleteUserImgHelper(praiseServiceReq);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestDeleteUserImg", deleteUserImgHelper);
        }
    }

    /**
     * 添加图片
     */
    private void addImage() {
        // The dialog's choice is handled by mOnItemClickedListener.
        mCustomListDialog.show();
    }

    /**
     * 提交
     */
    private void submit() {
        // Only items with no picUrl and a non-blank filePath are uploaded, and if there are none
        // the page just closes. For example, two server items plus one new photo produce a
        // one-file upload. An empty list shows a toast instead.
        if(mPhotoItems != null && !mPhotoItems.isEmpty()){
            List<File> fileList = new ArrayList<File>();
            for(PhotoItem item : mPhotoItems){
                if(StringUtil.isBlank(item.picUrl) && !StringUtil.isBlank(item.filePath)){
                    fileList.add(new File(item.filePath));
                }
            }
            if(fileList.isEmpty()){
                finish();
            }else{
                uploadImg(fileList);
            }
        }else{
            UiUtils.showToast(this, "请添加图片", UiUtils.TOAST_FAIL);
        }
    }

    /**
     * Runs the upload off the UI thread, so each outcome is reported by posting a code to mHandler
     * rather than by touching views.
     */
    private void uploadImg(final List<File> fileList) {
        if(fileList == null || fileList.isEmpty()){
            return;
        }
        // The progress dialog cannot be cancelled and is closed by whichever handler code arrives.
        showProgressDialog();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UploadImage.UploadImgRet uploadImgRet = new UploadImage().uploadImages(4, fileList);
                if(uploadImgRet == null){
                    mHandler.sendEmptyMessage(3);
                }else{
                    // Result codes -1 to -3 count as login failures (code 1), 0 as upload success,
                    // and anything else as failure (code 3).
                    switch (uploadImgRet.resultCode){
                        case -1:
                        case -2:
                        case -3:
                            mHandler.sendEmptyMessage(1);
                            break;
                        case 0: {
                            if (uploadImgRet.pictureUrls != null && !uploadImgRet.pictureUrls.isEmpty()) {
                                // URLs are matched to files by index, so a count mismatch is
                                // treated as failure rather than pairing the wrong image; this
                                // break leaves the switch.
                                if(uploadImgRet.pictureUrls.size() != fileList.size()){
                                    mHandler.sendEmptyMessage(3);
                                    break;
                                }

                                List<WbMsgUgcItemPictureReq> pictureReqs = new ArrayList<WbMsgUgcItemPictureReq>();
                                int imgSize = fileList.size();
                                for(int i=0; i< imgSize; i++){
                                    // Width, height, size and MIME type are read from the local
                                    // file, not from the server response.
                                    ImageUtil.ImageProperty imageProperty = ImageUtil.readImageProperty(fileList.get(i).getPath());

                                    WbMsgUgcItemPictureReq pictureReq = new WbMsgUgcItemPictureReq();
                                    // The first file is flagged as the cover picture. With three
                                    // files, index 0 gets isCoverPic 1 and indices 1 and 2 get 0.
                                    if(i==0) {
                                        pictureReq.isCoverPic = 1;
                                    }else{
                                        pictureReq.isCoverPic = 0;
                                    }
                                    pictureReq.picUrl =  uploadImgRet.pictureUrls.get(i);
                                    pictureReq.width = imageProperty.width;
                                    pictureReq.height = imageProperty.height;
                                    pictureReq.size = imageProperty.fileSize;
                                    pictureReq.format = imageProperty.mimeType;
                                    pictureReqs.add(pictureReq);
                                }

                                WbMsgAddUserImgReq req = new WbMsgAddUserImgReq();
                                req.ugcItemPictureReqList = pictureReqs;

                                AddUserImgHelper addUserImgHelper = new AddUserImgHelper(req);
                                // The final success or failure message comes from this listener
                                // once the add request answers.
                                addUserImgHelper.setListener(mOnUploadImgDataReceivedListener);
                                ApiHandler apiHandler = new ApiHandler();
                                apiHandler.sendAsync("requestAddUserImg", addUserImgHelper);
                            } else {
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                            break;
                        default:
                            mHandler.sendEmptyMessage(3);
                            break;
                    }
                }

            }
        };
        // The upload work goes to the thread service looked up by name.
        IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getService("thread");
        thread.execute(runnable, "uploadUserImgRunnable");
    }

    private void initProgressDialog(){
        mProgressDialog = new CommonProgressDialog(this);
        mProgressDialog.setMessage("正在上传...");
        mProgressDialog.setOffsetY(UiUtils.dpToPx(50.0f));
        mProgressDialog.setCancelable(false);
    }

    private void showProgressDialog(){
        // Skips showing on a finishing activity or when the dialog is already showing; any
        // exception from show is only logged.
        if(!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()){
            try{
                mProgressDialog.show();
            }catch (Throwable throwable){
                WBLog.logException(throwable);
            }
        }
    }

    final void dimissProgressDialog(){
        // Called from mCallback for codes 1 to 3. It skips when the activity is finishing or the
        // dialog is already hidden.
        if(!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()){
            try{
                mProgressDialog.dismiss();
            }catch (Throwable throwable){
                WBLog.logException(throwable);
            }
        }
    }
    /**
     * @param newFile 是否新建文件
     * @return file file
     */
    final File getPhotoFile(boolean newFile) {
        // Creates the temp directory when needed. With newFile true, a new name from the current
        // time in milliseconds plus ".jpg" is stored in mPhotoFileName. With false the stored name
        // is reused, so a camera or crop result must follow an earlier true call.
        File dir = new File(mPhotoFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (newFile) {
            mPhotoFileName = System.currentTimeMillis() + ".jpg";
        }
        File file = new File(mPhotoFilePath + "/" + mPhotoFileName);
        return file;
    }
}
