/*
 * Lets the signed-in user view account details, open sub-screens for nickname, QR code, address
 * and password, and replace the head photo. A new photo comes from the gallery picker (request 1)
 * or the camera (request 2), then goes through a 256x256 crop (request 3). The cropped bitmap is
 * saved locally and uploaded in UploadImageAsyncTask, and on success the local photo, the stored
 * MD5 and the memory cache are updated. The imageUri and permission fields link these steps across
 * separate activity results and permission callbacks, so they are saved and restored with the
 * instance state.
 */
package cn.zenrerio.padbotphone.setup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleWithExtraResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.NavigationBar.NavigationBarListener;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;
import cn.zenrerio.padbotphone.service.ImageDownloadService;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Handles permission callbacks itself, and the field permission tells each callback which photo
 * source the user chose.
 */
public class PHMyAccountActivity extends PHActivity implements OnPermissionCallback{

    private NavigationBar navigationBar;

    /**
     * Camera output file in the external dir: written by the capture intent, read in request case
     * 2, and deleted before each new capture and after a cropped photo is taken.
     */
    private static final String TEMP_PHOTO_NAME = "padbot_temp.jpg";
    /**
     * Crop output file: startPhotoZoom recreates it empty and points imageUri at it, and
     * setPicToView decodes the cropped image from it.
     */
    private static final String TEMP_BIG_PHOTO_NAME = "padbot_big_temp.jpg";

    private HeadPortraitImageView headPhotoImageView;
    private ImageView changePhotoImageView;
    private TextView usernameTextView;
    private TextView emailTextView;
    private TextView nicknameTextView;
    private TextView locationTextView;

    private WaitingDialog waitingDialog;

    private PictureService pictureService;

    /**
     * File URI of the crop output set by startPhotoZoom and read by setPicToView; it is saved in
     * the instance state so it survives recreation of the activity while the crop screen is open.
     */
    private Uri imageUri;

    private PermissionHelper permissionHelper;

    /**
     * Taking a photo asks for both permissions in one request, because the capture writes to
     * external storage.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Marks which source started the current permission request: CAMERA for taking a photo,
     * WRITE_EXTERNAL_STORAGE for the gallery. It is compared with equals in every permission
     * callback and is saved with imageUri.
     */
    private String permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the state written by onSaveInstanceState, so a crop or permission result that
        // arrives after recreation still finds its target file and source.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            permission = savedInstanceState.getString("permission");
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_setup_my_account);
        // The helper must exist before any permission request; showPickDialog, onActivityResult
        // case 10 and onRequestPermissionsResult all use it.
        permissionHelper = PermissionHelper.getInstance(this);
        pictureService = PictureService.getInstance();
        RelativeLayout cellLayout = (RelativeLayout) this.findViewById(R.id.my_account_cell_layout_id);
        // Drawable alpha runs from 0 to 255, so 30 leaves the cell backgrounds mostly transparent.
        cellLayout.getBackground().setAlpha(30);
        LinearLayout nicknameToLocationCellLayout = (LinearLayout) this
                .findViewById(R.id.my_account_nickname_to_location_cell_layout_id);
        nicknameToLocationCellLayout.getBackground().setAlpha(30);
        RelativeLayout passwordCellLayout = (RelativeLayout) this
                .findViewById(R.id.my_account_password_cell_layout_id);
        passwordCellLayout.getBackground().setAlpha(30);

        navigationBar = (NavigationBar) this.findViewById(R.id.my_account_navigation_bar_id);
        navigationBar.setBarTitle(this.getString(R.string.main_myaccount_title_my_account));
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);

        NavigationBarListener navigationBarListener = new NavigationBarListener() {
            public void OnNavigationButtonClick(int which) {
                // 0 is the left (back) button
                if (which == 0) {
                    PHMyAccountActivity.this.finish();
                    PHMyAccountActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_right_out);
                }
            }
        };
        navigationBar.setNavigationBarListener(navigationBarListener);

        // Each sub-screen starts with request code 0, which onActivityResult sends to the default
        // branch, so returning needs no handling here; onResume refreshes the shown values
        // instead.
        RelativeLayout nicknameLayout = (RelativeLayout) this.findViewById(R.id.my_account_nickname_layout_id);
        nicknameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PHMyAccountActivity.this, PHNicknameEditActivity.class);
                PHMyAccountActivity.this.startActivityForResult(intent, 0);
                PHMyAccountActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            }
        });

        RelativeLayout qrcodeLayout = (RelativeLayout) this.findViewById(R.id.my_account_qrcode_layout_id);
        qrcodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PHMyAccountActivity.this, PHQrcodeCardActivity.class);
                PHMyAccountActivity.this.startActivityForResult(intent, 0);
                PHMyAccountActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            }
        });

        LinearLayout locationLayout = (LinearLayout) this.findViewById(R.id.my_account_location_layout_id);
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PHMyAccountActivity.this, PHAddressEditActivity.class);
                PHMyAccountActivity.this.startActivityForResult(intent, 0);
                PHMyAccountActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            }
        });

        passwordCellLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PHMyAccountActivity.this, PHPasswordModifyActivity.class);
                PHMyAccountActivity.this.startActivityForResult(intent, 0);
                PHMyAccountActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            }
        });

        headPhotoImageView = (HeadPortraitImageView) this.findViewById(R.id.my_account_head_photo_imageview_id);
        changePhotoImageView = (ImageView) this.findViewById(R.id.my_account_photo_change_image_id);
        usernameTextView = (TextView) this.findViewById(R.id.my_account_username_textview_id);
        emailTextView = (TextView) this.findViewById(R.id.my_account_email_textview_id);
        nicknameTextView = (TextView) this.findViewById(R.id.my_account_nickname_value_textview_id);
        locationTextView = (TextView) this.findViewById(R.id.my_account_location_value_textview_id);

        // The head photo and the small change icon both open the same source dialog.
        headPhotoImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PHMyAccountActivity.this.showPickDialog();
            }
        });

        changePhotoImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PHMyAccountActivity.this.showPickDialog();
            }
        });

        this.setLayoutParams();
    }

    /**
     * Shows a two-button dialog: the negative button picks a local image and the positive button
     * takes a photo. From API 23 on, each button only records the source in permission and asks
     * for permission, and the intent is launched later from onPermissionGranted or
     * onPermissionPreGranted. Below API 23 the intent starts at once.
     */
    private void showPickDialog() {
        new AlertDialog.Builder(this)
                .setNegativeButton(
                        this.getString(R.string.main_myaccount_button_choose_the_local_image),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                    permissionHelper.setForceAccepting(false).request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // setClass makes the intent explicit, so the in-app
                                    // SelectPhotoActivity opens instead of a system gallery, and
                                    // the ACTION_PICK action and URI travel with it.
                                    intent.setClass(PHMyAccountActivity.this, SelectPhotoActivity.class);
                                    PHMyAccountActivity.this.startActivityForResult(intent, 1);
                                }
                            }
                        })
                .setPositiveButton(
                        this.getString(R.string.main_myaccount_button_photograph),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                    permission = Manifest.permission.CAMERA;
                                    permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                                } else {
                                    File tempFile = new File(FileUtils
                                            .getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME);
                                    // Deleting the old shot first means request case 2 only finds
                                    // a file if this capture wrote one, so a cancelled capture
                                    // does not crop a stale photo.
                                    if (tempFile.isFile() && tempFile.exists()) {
                                        tempFile.delete();
                                    }

                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUri(PHMyAccountActivity.this,
                                            new File(FileUtils.getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME)));
                                    PHMyAccountActivity.this.startActivityForResult(intent, 2);
                                }
                            }
                        }).show();
    }


    /**
     * Routes results by request code. Code 10 repeats the stored permission request, 1 and 2 both
     * lead into the crop, and 3 handles the cropped image. Other codes, including 0 from the
     * sub-screens, do nothing. The super call runs after every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                permissionHelper.setForceAccepting(false).request(permission);
                break;
            case 1:
                // The picker returns a file path and a media id. The crop gets the MediaStore
                // content URI built from the id: for example, imageId 42 gives
                // EXTERNAL_CONTENT_URI with /42 appended. The path only decides whether the crop
                // starts, and a missing id defaults to 0.
                if (data != null) {
                    String path = data.getStringExtra("filePath");
                    Integer imageId = data.getIntExtra("imageId", 0);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(imageId));
                    if (StringUtils.isNotEmpty(path)) {
                        UriUtils.getUri(this, new File(path));
                        this.startPhotoZoom(uri);
                    }
                }
                break;
            case 2:
                File tempFile = new File(FileUtils
                        .getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME);
                // The camera wrote straight into the temp file through EXTRA_OUTPUT, so its
                // existence is the only sign that a capture happened.
                if (tempFile.isFile() && tempFile.exists()) {
                    Uri uri = UriUtils.getUri(this, tempFile);
                    this.startPhotoZoom(uri);
                }
                break;
            case 3:
                LogUtil.d("PictureService", requestCode + "-" + resultCode + "-" + data);
                // The crop also writes its result to imageUri instead of returning the bitmap, but
                // a null data intent still skips the upload.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties the big temp file, points imageUri at it, and starts the system crop action on the
     * given image. The settings ask for a 1:1 aspect, a 256x256 JPEG written to imageUri and no
     * bitmap in the result, and read and write grants let the crop app use the URIs. The result
     * comes back as request 3.
     */
    public void startPhotoZoom(Uri uri) {
        File file = new File(FileUtils.getExternalDirPath(this), TEMP_BIG_PHOTO_NAME);
        try {
            if (file.exists()) {
                file.delete();
            }
            // A creation failure is only printed; imageUri is still set and the crop still starts.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);

        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        this.startActivityForResult(intent, 3);
    }

    /**
     * Reads a bitmap through the content resolver and returns null when uri is null or the stream
     * cannot be opened. BitmapFactory also returns null when the data is not a decodable image, so
     * callers must check for null. The stream is closed on every path.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Continues only if the crop output decodes. The camera temp file is no longer needed once the
     * crop exists, so it is deleted. The bitmap is saved as the user's temporary large photo
     * before the upload starts, because the background task uploads from that local copy and is
     * given only the username. If the save fails, a toast shows and nothing is uploaded. The
     * picdata argument is not read.
     */
    private void setPicToView(Intent picdata) {
        Bitmap bitmap = this.decodeUriAsBitmap(imageUri);
        if (bitmap != null) {
            File tempFile = new File(FileUtils
                    .getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME);
            if (tempFile.isFile() && tempFile.exists()) {
                tempFile.delete();
            }

            String targetUsername = DataContainer.getDataContainer().getCurrentUsername();
            if (pictureService.saveTempLarge2xHeadPhotoToLocal(this, targetUsername, bitmap)) {
                // The dialog is stored in a field so onPostExecute can dismiss it and clear it
                // once the upload ends.
                waitingDialog = new WaitingDialog(this);
                waitingDialog.show();

                new UploadImageAsyncTask(targetUsername, bitmap).executeTask();
            } else {
                ToastUtils.show(this, R.string.main_myaccount_message_upload_the_image_error);
            }
        }
    }

    /**
     * Uploads the saved temporary photo off the main thread. On success, the result's extra value
     * is used as the new photo MD5. The task keeps the bitmap so the shown photo can change
     * without decoding the file again.
     */
    private class UploadImageAsyncTask extends BaseAsyncTask<String> {

        private String username;
        private Bitmap photo;

        public UploadImageAsyncTask(String username, Bitmap photo) {
            this.username = username;
            this.photo = photo;
        }

        protected BaseResult doInBackground(String... params) {
            return pictureService.uploadHeadPhotoToServer(PHMyAccountActivity.this, username);
        }

        /**
         * Passes the result to the base class with this activity; the dialog created in
         * setPicToView is then dismissed and dropped.
         */
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHMyAccountActivity.this, true);
            waitingDialog.dismiss();
            waitingDialog = null;
        }


        @Override
        protected void handlePostExecute(BaseResult baseResult) {
            // The cast expects the upload call to return a HandleWithExtraResult, since the extra
            // holds the photo MD5.
            HandleWithExtraResult result = (HandleWithExtraResult) baseResult;
            // 10000 is the success message code
            if (10000 == result.getMessageCode()) {
                // Promotes the uploaded temporary photo to the middle photo that onResume loads,
                // so it survives a restart of the screen.
                pictureService.moveTempLarge2xHeadPhotoToMiddle2xHeadPhoto(
                        PHMyAccountActivity.this, username, result.getExtra());

                // Both the per-user MD5 map and the current user object get the same value, so
                // later checks agree that the local photo matches the server.
                DataContainer.getDataContainer().getLocalPhotoMd5CodeMap().put(username, result.getExtra());
                DataContainer.getDataContainer().getCurrentUserVo().setPhotoMd5(result.getExtra());

                if (photo != null) {
                    PHMyAccountActivity.this.headPhotoImageView.setLogoImage(photo);
                    ImageDownloadService.getInstance().cacheImageToMemory(username, photo);
                }
            } else {
                ToastUtils.show(PHMyAccountActivity.this, R.string.main_myaccount_message_upload_the_image_error);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores the two fields that onCreate reads back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putString("permission", permission);
    }

    /**
     * Refreshes every shown value on each resume, so changes made in the nickname or address
     * screens appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UserVo user = DataContainer.getDataContainer().getCurrentUserVo();
        if (user != null) {
            nicknameTextView.setText(user.getNickname());
            usernameTextView.setText(user.getUsername());
            emailTextView.setText(user.getEmail());
            String location = "";
            // Location text by case: country only gives the country, both give "country,province"
            // (for example a country "China" and province "Guangdong" give "China,Guangdong"),
            // province only gives the province, and neither gives an empty string.
            String country = LocalUtils.getCountryNameByCountryCode(user.getCountryCode());
            if (StringUtils.isNotEmpty(country)
                    && StringUtils.isEmpty(user.getProvince())) {
                location = country;
            } else if (StringUtils.isNotEmpty(country)
                    && StringUtils.isNotEmpty(user.getProvince())) {
                location = country + "," + user.getProvince();
            } else if (StringUtils.isEmpty(country)
                    && StringUtils.isNotEmpty(user.getProvince())) {
                location = user.getProvince();
            }
            locationTextView.setText(location);

            // The locally stored middle photo is shown, and if the user has none the bundled
            // default logo is shown instead.
            Bitmap bitmap = pictureService.getMiddle2xHeadPhotoFromLocal(this, user.getUsername());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
            }

            headPhotoImageView.setLogoImage(bitmap);
        }
    }

    /**
     * Applies fixed heights, margins, font sizes and drawable sizes through PHActivity helpers.
     * The linear or relative variant is chosen by the type of each view's parent layout.
     */
    private void setLayoutParams() {
        this.setupLinearLayoutParams(R.id.my_account_navigation_bar_id, 112, 0);
        this.setupLinearLayoutParams(R.id.my_account_nickname_layout_id, 96, 0);
        this.setupLinearLayoutParams(R.id.my_account_qrcode_layout_id, 96, 0);
        this.setupLinearLayoutParams(R.id.my_account_location_layout_id, 96, 0);
        this.setupLinearLayoutParams(R.id.my_account_password_cell_layout_id, 96, 0);
        this.setupRelativeLayoutParams(R.id.my_account_username_textview_id, 96, 0);
        this.setupRelativeLayoutParams(R.id.my_account_email_textview_id, 96, 0);
        this.setupRelativeLayoutParams(R.id.my_account_photo_change_image_id, 32, 32);

        this.setupLinearLayoutMargin(R.id.my_account_cell_layout_id, 0, 15, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_head_photo_imageview_id, 32, 0, 32, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_username_layout, 32, 0, 32, 0);

        this.setupLinearLayoutMargin(R.id.my_account_nickname_to_location_cell_layout_id, 0, 15, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_nickname_label_textview, 32, 0, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_nickname_value_textview_id, 0, 0, 32, 0);
        this.setupLinearLayoutMargin(R.id.my_account_divider_line_one, 32, 0, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_qrcode_label_textview, 32, 0, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_qrcode_value_textview, 0, 0, 32, 0);

        this.setupLinearLayoutMargin(R.id.my_account_divider_line_two, 32, 0, 0, 0);
        this.setupLinearLayoutMargin(R.id.my_account_location_label_textview_id, 32, 0, 0, 0);
        this.setupLinearLayoutMargin(R.id.my_account_location_value_textview_id, 20, 0, 32, 0);

        this.setupLinearLayoutMargin(R.id.my_account_password_cell_layout_id, 0, 15, 0, 0);
        this.setupRelativeLayoutMargin(R.id.my_account_password_textview_id, 32, 0, 32, 0);

        this.setupTextViewFontSize(R.id.my_account_username_textview_id, 16);
        this.setupTextViewFontSize(R.id.my_account_email_textview_id, 16);

        this.setupTextViewFontSize(R.id.my_account_nickname_label_textview, 16);
        this.setupTextViewFontSize(R.id.my_account_nickname_value_textview_id, 16);
        this.setupTextViewFontSize(R.id.my_account_qrcode_label_textview, 16);
        this.setupTextViewFontSize(R.id.my_account_qrcode_value_textview, 16);
        this.setupTextViewFontSize(R.id.my_account_location_label_textview_id, 16);
        this.setupTextViewFontSize(R.id.my_account_location_value_textview_id, 16);

        this.setupTextViewFontSize(R.id.my_account_password_textview_id, 16);

        this.setupTextViewDrawableSize(R.id.my_account_nickname_value_textview_id, 0, 0, 14, 24);
        this.setupTextViewDrawableSize(R.id.my_account_qrcode_value_textview, 32, 32, 14, 24);
        this.setupTextViewDrawableSize(R.id.my_account_location_value_textview_id, 0, 0, 14, 24);
        this.setupTextViewDrawableSize(R.id.my_account_password_textview_id, 0, 0, 14, 24);
    }


    /**
     * Forwards the system result to the helper, which then calls one of the OnPermissionCallback
     * methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the intent that the stored source asked for. The camera path deletes the old temp
     * file and captures into it (request 2), and the gallery path opens SelectPhotoActivity
     * (request 1). The code matches the below-API-23 branches of showPickDialog.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            File tempFile = new File(FileUtils
                    .getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME);
            if (tempFile.isFile() && tempFile.exists()) {
                tempFile.delete();
            }

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUri(PHMyAccountActivity.this,
                    new File(FileUtils.getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME)));
            PHMyAccountActivity.this.startActivityForResult(intent, 2);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setClass(PHMyAccountActivity.this, SelectPhotoActivity.class);
            PHMyAccountActivity.this.startActivityForResult(intent, 1);
        }
    }

    /**
     * Builds a hint message and shows it through getAlertDialog. For the camera source it lists a
     * name for each declined permission: for example, if only storage was declined, the hint is
     * followed by the storage permission name. For the gallery source it always names storage.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n";

            if (permissionName != null && permissionName.length > 0) {
                for (String s : permissionName) {
                    if (s.equals(Manifest.permission.CAMERA)) {
                        message += getString(R.string.permission_name_camera) + "\n";
                    } else if (s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        message += getString(R.string.permission_name_write_external_storage) + "\n";
                    }
                }
            }
            getAlertDialog(permissionHelper, message);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n" +
                    getString(R.string.permission_name_write_external_storage);
            getAlertDialog(permissionHelper, message);
        }
    }

    /**
     * Called when the permission was already granted; it launches the same intents as
     * onPermissionGranted.
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            File tempFile = new File(FileUtils
                    .getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME);
            if (tempFile.isFile() && tempFile.exists()) {
                tempFile.delete();
            }

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUri(PHMyAccountActivity.this,
                    new File(FileUtils.getExternalDirPath(PHMyAccountActivity.this), TEMP_PHOTO_NAME)));
            PHMyAccountActivity.this.startActivityForResult(intent, 2);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setClass(PHMyAccountActivity.this, SelectPhotoActivity.class);
            PHMyAccountActivity.this.startActivityForResult(intent, 1);
        }
    }

    /**
     * Only one permission name arrives here, so the camera case adds the name matching that
     * permission rather than looping.
     */
    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n";

            if (permissionName.equals(Manifest.permission.CAMERA)) {
                message += getString(R.string.permission_name_camera) + "\n";
            } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                message += getString(R.string.permission_name_write_external_storage) + "\n";
            }
            getAlertDialog(permissionHelper, message);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n" +
                    getString(R.string.permission_name_write_external_storage);
            getAlertDialog(permissionHelper, message);
        }
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    /**
     * Builds the same messages as onPermissionDeclined and shows them through getAlertDialog with
     * the helper.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n";

            if (permissionName != null && permissionName.length > 0) {
                for (String s : permissionName) {
                    if (s.equals(Manifest.permission.CAMERA)) {
                        message += getString(R.string.permission_name_camera) + "\n";
                    } else if (s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        message += getString(R.string.permission_name_write_external_storage) + "\n";
                    }
                }
            }
            getAlertDialog(permissionHelper, message);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.common_not_permission_hint) + "\n\n" +
                    getString(R.string.permission_name_write_external_storage);
            getAlertDialog(permissionHelper, message);
        }
    }

}
