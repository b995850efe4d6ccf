/*
 * Lets the signed-in user edit nickname, sex, birthday and head photo, and sends the changes to
 * the user-info API. initData fills the form from stored preferences and asks the uploader for
 * temporary storage credentials, which onJsonSuccess turns into an OSS client. A new photo comes
 * from the gallery or camera, passes through ActivityPhoto, is decoded, turned upright by its EXIF
 * tag and saved, and that saved path becomes localImagePath. On save, either the form goes
 * straight to submitUserInfo with image id "0", or the photo is uploaded first and onJsonResult
 * takes the returned image id and submits. A successful submit writes the returned fields back to
 * preferences and finishes with result 5051.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.SelectPhotoDialog;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapUtils;
import com.dalvera.user.utils.DateSelectUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.callback.JsonCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity
        extends BaseStatusBarActivity implements View.OnClickListener, JsonCallback {
    /**
     * Directory under external storage, built once when the class loads.
     */
    private static final String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DCIM/Camera";
    private SharedPreferences preferences;
    private String sex;
    private String nickname;
    private String birthday;
    private Button saveButton;
    /**
     * Temporary credentials copied from the token response each time the OSS SDK asks the provider
     * for a token.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration clientConfig = null;
    /**
     * Stays null until a token response arrives; the save button checks it to choose between
     * uploading now and requesting a token first.
     */
    private OSS ossClient = null;
    private String ossPath = "";
    private String endpoint = "oss-cn-shenzhen.aliyuncs.com";
    /**
     * Path of the processed head photo; null, "" or "0" are all treated as no new photo when
     * saving.
     */
    private String localImagePath = "";
    /**
     * Set when save is pressed before the OSS client exists, so that onJsonSuccess starts the
     * upload once the client is built.
     */
    private boolean pendingUpload = false;
    /**
     * Object key for the upload, built by the uploader from the saved local file path.
     */
    private String remoteImagePath = "";
    /**
     * Image id sent with the form; "0" when no new photo is submitted, otherwise the value from
     * onJsonResult.
     */
    private String imageId = "0";
    private SwipeBackLayout swipeBackLayout;
    private CircleImageView headImage;
    private RadioGroup sexGroup;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private EditText nicknameEdit;
    private RelativeLayout backLayout;

    private TextView birthdayText;

    private File cameraFile;
    private Uri photoUri;
    private Uri cameraUri;
    private SelectPhotoDialog photoDialog;
    private String mobile;
    private TextView mobileText;
    private Calendar calendar;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private String photoUrl;

    private void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Opens any image picker; the result comes back in onActivityResult under request code 17.
     */
    private void choosePhoto() {
        Intent choosePictureIntent = new Intent();
        choosePictureIntent.setAction(Intent.ACTION_PICK);
        choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, 17);
    }

    private void createPhotoUri() {
        String filename = "";
        SimpleDateFormat sdf = new SimpleDateFormat("");
        Date date = new Date();
        filename += sdf.format(date) + ".jpg";
        photoUri = Uri.fromFile(new File(cameraDir, filename));
    }

    private Map<String, File> uploadFiles = new HashMap<>();

    @Override
    protected int getLayoutID() {
        return R.layout.user_info;
    }

    /**
     * Uses the radio group and text views found in initView, so it must run after initView.
     */
    @Override
    protected void initData() {
        photoDialog = new SelectPhotoDialog(UserInfoActivity.this);
        photoUploader = new OssUploader(this);

        sex = AppUtils.PrefsHelper.getString("", "");
        birthday = AppUtils.PrefsHelper.getString("birthday", "");
        nickname = AppUtils.PrefsHelper.getString("nickname", "");
        mobile = AppUtils.PrefsHelper.getString("mobile", "");
        photoUrl = AppUtils.PrefsHelper.getString("userphoto", "");
        // Stored sex "1" checks the second radio child (female); any other value, including none
        // stored, checks the first (male).
        if (sex.equals("1")) {
            femaleRadio = (RadioButton) sexGroup.getChildAt(1);
            femaleRadio.setChecked(true);
        } else {
            maleRadio = (RadioButton) sexGroup.getChildAt(0);
            maleRadio.setChecked(true);
        }
        mobileText.setText(mobile);
        nicknameEdit.setText(nickname);
        birthdayText.setText(birthday);

        // With no stored birthday the picker keeps its default date.
        if (!birthday.isEmpty()) {
            birthYear = Integer.parseInt(birthday.substring(0, 4));
            birthMonth = Integer.parseInt(birthday.substring(5, 7));
            birthMonth -= 1;
            birthDay = Integer.parseInt(birthday.substring(8, 10));
        }
        // Shows the cached photo URL now; the token request runs in the background and its answer
        // lands in onJsonSuccess or onFailure.
        ImageLoader.getInstance().displayImage(photoUrl, headImage);
        photoUploader.requestToken();

    }

    @Override
    protected void initView() {
        createPhotoUri();
        // Starting date for the birthday picker; replaced by each picked date so the picker
        // reopens on the last choice.
        calendar = Calendar.getInstance();
        setSwipeBackEnable(false);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-back is turned off for the page, so the edge setting only matters if it is enabled
        // again later.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        addressText = (TextView) findViewById(R.id.tv_address_userinfo);
        addressLayout = findViewById(R.id.myaddresslg);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        preferences.getString("key", "");

        headImage = (CircleImageView) findViewById(R.id.icon_head);

        findViewById(R.id.tv_head).setOnClickListener(this);
        headImage.setOnClickListener(this);
        backLayout = findViewById(R.id.btn_back);
        sexGroup = findViewById(R.id.radio_sex);
        nicknameEdit = findViewById(R.id.edit_nname);
        birthdayText = findViewById(R.id.edit_birthday);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        mobileText = findViewById(R.id.edit_mobile);
        mobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("");
            }
        });
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The picker hands back a Calendar; a null result leaves the text unchanged.
                new DateSelectUtils(UserInfoActivity.this,calendar, 1, new DateSelectUtils.DateSelectListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {

                        if (calendar!=null){

                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                // Calendar.MONTH counts from 0, so March arrives as 2 and is shown
                                // as 3.
                                month+=1;
                                int day = calendar.get(Calendar.DAY_OF_MONTH);

                                UserInfoActivity.this.calendar=calendar;
                                selectedYear = String.valueOf(year);
                                selectedMonth = String.valueOf(month);
                                selectedDay = String.valueOf(day);



                            // Parts are joined without zero padding, so 5 March 2000 appears as
                            // "2000-3-5".
                            String s=selectedYear+"-"+selectedMonth+"-"+selectedDay;
                            birthdayText.setText(s+"");

                        }

                    }

                    @Override
                    public void onDismiss() {

                    }
                });

            }

        });



    }


    /**
     * Last date picked through DateSelectUtils, as unpadded strings.
     */
    private String selectedYear = "";
    private String selectedMonth = "";
    private String selectedDay = "";


    /**
     * A message with what 1 opens managed dialog 1, the system birthday picker built in
     * onCreateDialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showDialog(1);
                    break;
            }
        }
    };

    @Override
    protected void listener() {
    }

    /**
     * Used only by the managed DatePickerDialog; it stores the zero-based month as given and
     * redraws the text.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            birthYear = year;
            birthMonth = month;
            birthDay = day;
            updateBirthdayText();
        }
    };

    /**
     * Date the managed picker opens on; initData overwrites it from a stored birthday, and
     * onCreateDialog resets an out-of-range year or month to these defaults.
     */
    private int birthYear = 1993;
    private int birthMonth = 7;
    private int birthDay = 23;
    private OssUploader photoUploader;


    /**
     * Pads month and day to two digits, so year 1993, month 7, day 5 gives "1993-08-05".
     */
    private void updateBirthdayText() {


        birthdayText.setText(birthYear + "-" +
                (((birthMonth + 1) < 10) ? ("0" + (birthMonth + 1)) : (birthMonth + 1)) +
                "-" + ((birthDay < 10) ? ("0" + birthDay) : (birthDay)));

    }

    @Override
    public void onJsonSuccess(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // The provider reads the data object each time the SDK asks for a token, and returns null
        // if reading it throws.
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {

                    JSONObject jsonData = json.optJSONObject("data");

                    accessKeyId = jsonData.optString("AccessKeyId");
                    accessKeySecret = jsonData.optString("AccessKeySecret");
                    securityToken = jsonData.optString("SecurityToken");
                    expiration = jsonData.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        if (credentialProvider != null) {
            clientConfig = new ClientConfiguration();
            // 50-second connect and socket timeouts, up to 5 parallel requests and 3 retries per
            // failed request.
            clientConfig.setConnectionTimeout(50 * 1000);
            clientConfig.setSocketTimeout(50 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(3);
            OSSLog.enableLog();
            ossClient = new OSSClient(getApplicationContext(), endpoint, credentialProvider, clientConfig);
            // Only a save pressed while no client existed starts the upload here; otherwise the
            // client is just kept for the next save.
            if (pendingUpload) {
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                photoUploader.upload(ossClient, ossPath, remoteImagePath, localImagePath);
            }
            pendingUpload = true;

        }
    }

    @Override
    public void onFailure(String msg) {
        if (!msg.equals("")) {
            ToastUtils.showShortToast(getApplicationContext(), msg);
        }
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onJsonResult(JSONObject json) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        imageId = json.optString("data");

        submitUserInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2020) {
            String str = data.getStringExtra("selected_address");
            addressText.setText(str);
        } else {
            if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The gallery gives a URI; BitmapUtils turns it into a file path, which
                    // ActivityPhoto receives as the "path" extra.
                    final String imgPath = BitmapUtils.getPathFromUri(this, uri);
                    localImagePath = imgPath;
                    Intent intent = new Intent(UserInfoActivity.this, ActivityPhoto.class);
                    intent.putExtra("path", imgPath);
                    startActivityForResult(intent, 7);

                }
            } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(UserInfoActivity.this, ActivityPhoto.class);
                // A content URI (API 24 and later in takePhoto) has no usable file path, so the
                // file that was created is passed; a file URI carries the path itself.
                if (cameraUri.getScheme() != null && "content".equalsIgnoreCase(cameraUri.getScheme())) {
                    intent.putExtra("path", cameraFile.getAbsolutePath());
                } else {
                    intent.putExtra("path", cameraUri.getPath());
                }


                startActivityForResult(intent, 7);
            } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String imgpath = data.getStringExtra("path");
                    // Decodes a reduced copy to keep memory low, rotates it upright from its EXIF
                    // tag, then saves it as a new file that becomes the upload source.
                    Bitmap bitmaptemp = BitmapUtils.decodeSampledBitmap(this, imgpath, 800.0F, 400.0F);
                    Bitmap cropBitmap = rotaingImageView(readPicCurDegree(imgpath), bitmaptemp);
                    imgpath = BitmapUtils.saveBitmapToFile(UserInfoActivity.this, cropBitmap);
                    Log.e("UserInfoActivity", "imgpath: " + imgpath);
                    localImagePath = imgpath;
                    // The object key is built from the saved file, not from the picked one, so
                    // that the upright copy is the one uploaded.
                    remoteImagePath = photoUploader.buildObjectKey(imgpath);
                    headImage.setImageBitmap(cropBitmap);
                    File file = new File(imgpath);
                    uploadFiles.put("head", file);

                }
            }

        }
    }

    /**
     * Reads the form at call time, so edits made during an upload are included.
     */
    public void submitUserInfo() {


        nickname = nicknameEdit.getText().toString();

        nickname = nickname.trim();

        birthday = birthdayText.getText().toString();
        int sexIn = sexGroup.getCheckedRadioButtonId();
        // With no radio button checked, sex keeps the value read in initData.
        switch (sexIn) {
            case R.id.rb_female:
                sex = "1";
                break;
            case R.id.rb_male:
                sex = "0";
                break;
        }

        // An empty trimmed nickname or an empty birthday stops the submit with a toast and sends
        // nothing.
        if (nickname.equals("")) {
            showToast("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        } else if (birthday.equals("")) {
            showToast("\u8bf7\u9009\u62e9\u751f\u65e5\uff01");
            return;
        } else {
            Map<String, String> params = new HashMap<>();
            // The access token is read from the shared preferences helper on each submit.
            params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
            params.put("api_version", "1.0");
            params.put("nickname", nickname);
            params.put("birthday", birthday);
            params.put("", sex);
            params.put("image_id", imageId);
            String url = ApiConfig.apiV1 + "user/update-user-info";
            ApiRequest.postWithRetry(url, params, new StringCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.optString("code");
                        String message = json.optString("message");
                        // Code "0" means success: returned photo URL, nickname and birthday
                        // replace the cached ones so other pages show the new values.
                        if (code.equals("0")) {
                            ToastUtils.showShortToast(UserInfoActivity.this, "\u4fe1\u606f\u4fee\u6539\u6210\u529f!");
                            JSONObject data = json.optJSONObject("data");
                            AppUtils.PrefsHelper.putString("userphoto", data.optString("image_url"));
                            AppUtils.PrefsHelper.putString("nickname", data.optString("nickname"));
                            AppUtils.PrefsHelper.putString("birthday", data.optString("birthday"));
                            AppUtils.PrefsHelper.putString("", data.optString(""));
                            Intent intent = new Intent();
                            setResult(5051, intent);
                            finish();
                        } else {
                            // On any other code the request, its parameters and the raw response
                            // go to the error log upload before the server message is shown.
                            DeviceUtils.uploadErrorLog(url, params.toString(), response);
                            ToastUtils.showShortToast(UserInfoActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    // Closes the progress dialog started by the upload path before showing the
                    // error.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    ToastUtils.showShortToast(UserInfoActivity.this, message);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back returns the same result code as a successful save.
                Intent intent = new Intent();
                setResult(5051, intent);
                finish();
                break;
            case R.id.btn_save:
                // No new photo: submit at once with image id "0".
                if (localImagePath == null || localImagePath.equals("0") || localImagePath.equals("")) {
                    imageId = "0";
                    submitUserInfo();
                } else {
                    if (ossClient != null) {
                        // The progress check keeps repeated taps from starting a second upload
                        // while one is running.
                        if (!Buffer_CircleDialog.isProgressShowing()) {
                            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                            photoUploader.upload(ossClient, ossPath, remoteImagePath, localImagePath);
                        }
                    } else {
                        // No client yet: flag the save and ask for a token; onJsonSuccess then
                        // builds the client and uploads.
                        pendingUpload = true;
                        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                        photoUploader.requestToken();
                    }
                }
                break;
            case R.id.icon_head:
            case R.id.tv_head:
                // The dialog's buttons are wired to this same listener each time it opens, and
                // arrive here as btn_pz, btn_xc and btn_qx.
                photoDialog.show();
                photoDialog.cancelButton.setOnClickListener(this);
                photoDialog.takePhotoButton.setOnClickListener(this);
                photoDialog.albumButton.setOnClickListener(this);
                break;
            case R.id.btn_pz:
                photoDialog.dismiss();
                // Camera needs both camera and storage permission; a missing one triggers a
                // request under code 6, handled in onRequestPermissionsResult.
                if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{}, 6);
                } else if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{}, 6);
                } else {
                    takePhoto();
                }
                break;
            case R.id.btn_xc:
                photoDialog.dismiss();
                // The gallery path needs storage permission only and uses request code 7.
                if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{}, 7);
                } else {
                    choosePhoto();
                }
                break;
            case R.id.btn_qx:
                photoDialog.dismiss();
                break;
            case R.id.myaddresslg:
                Intent i_personegd_to_sitepg = new Intent();
                i_personegd_to_sitepg.setClass(UserInfoActivity.this, EditAddressActivity.class);
                i_personegd_to_sitepg.putExtra("type", 2);
                // The address page answers with result code 2020, handled first in
                // onActivityResult.
                startActivityForResult(i_personegd_to_sitepg, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                if (birthYear < 1900 || birthYear > 2100) {
                    birthYear = 1993;
                }
                if (birthMonth < 0 || birthMonth > 11) {
                    birthMonth = 7;
                }
                return new DatePickerDialog(this,
                        dateSetListener,
                        birthYear, birthMonth, birthDay);
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ((DatePickerDialog) dialog).updateDate(birthYear, birthMonth, birthDay);
                break;
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle; a file that cannot be read, a missing
     * tag or any other orientation, such as a mirrored one, gives 0.
     */
    private static int readPicCurDegree(String imgPath) {
        int digree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
            return digree;
        }
        int ort = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (ort) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                digree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                digree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                digree = 270;
                break;
        }
        return digree;
    }

    /**
     * Draws the bitmap through a rotation matrix with filtering; a 90 or 270 angle swaps width and
     * height, so 800×400 becomes 400×800.
     */
    private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("angle", "" + angle);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }

    private void takePhoto() {
        // Any previous photo at this path is deleted and an empty file created, which the camera
        // app then fills through EXTRA_OUTPUT.
        cameraFile = new File(StorageUtils.getFilePath(this,
                true, "icon") + "");
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        try {
            cameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 on the camera app needs a content URI from the FileProvider
        if (Build.VERSION.SDK_INT >= 24) {
            cameraUri = FileProvider.getUriForFile(
                    this,
                    "com.dalvera.user.fileprovider",
                    cameraFile
            );
            // The read grant lets the camera app open the content URI; the result is read back in
            // onActivityResult under code 23.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
            AppUtils.LogUtils.log(cameraUri.getPath() + "");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 23);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 7) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                showToast(getString(R.string.Permission_Denied));
            }
        } else if (requestCode == 6) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                // After a denial the camera path either shows a rationale toast or, when the
                // system will not ask again, the permission settings dialog.
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (shouldShowRationale) {
                    ToastUtils.showShortToast(this, "");
                } else {
                    PermissionDialog.showPermissionDialog(this);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        App.helper.removeActivity(this);
    }
}
