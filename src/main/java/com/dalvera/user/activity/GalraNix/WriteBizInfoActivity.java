/*
 * Collects a merchant application (name, map-picked address, detail address, phone, category tag
 * and a business-licence photo) and posts it to the apply-save endpoint. onCreate builds the
 * views, loads the phone number and tag list from the server, then wires the listeners. The photo
 * goes through the camera (request 23), then ActivityPhoto (request 7). It is then decoded,
 * rotated upright from its EXIF data, saved and handed to OssUploader. If no OSS client exists
 * yet, the upload waits in pendingUpload until onJsonSuccess builds one from the token response.
 * onJsonResult then stores the returned image id, which submission requires, and submit goes
 * through a confirmation dialog before submitApply runs.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.dalvera.user.activity.ActivityPhoto;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.SwipeBackActivity;
import com.dalvera.user.adapter.GridTextAdapter;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizedialog.BizApplyDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapUtils;
import com.dalvera.user.utils.OssUploader;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StorageUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.JsonCallback;
import app.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles view clicks, category-grid picks and the JsonCallback methods; onCreate
 * passes it to OssUploader, so upload and token results come back here.
 */
public class WriteBizInfoActivity extends SwipeBackActivity implements View.OnClickListener, JsonCallback, AdapterView.OnItemClickListener
{
  private Button submitButton;
  private RelativeLayout backLayout, closeLayout, bizAddrLayout;
  private EditText bizNameEdit, bizAddrExtEdit, phoneEdit;
  private TextView uploadText, clickText;
  private ImageView uploadImage, takePhotoImage;
  private SwipeBackLayout swipeBackLayout;
  private TextView bizAddrText;


  // 拍照
  private BizApplyDialog applyDialog;
  /**
   * photoFile is the capture target made in takePhoto, and photoUri is the Uri handed to the
   * camera; onActivityResult tests photoUri's scheme for requests 23 and 7, so both must survive
   * from takePhoto until request 7 returns.
   */
  private File photoFile = null;
  private Uri photoUri;


  //图片上传
  private OSSCredentialProvider credentialProvider = null;
  private ClientConfiguration clientConfig = null;
  private OSS ossClient = null;
  private String ossBucketName = "";
  private String ossEndpoint = "oss-cn-shenzhen.aliyuncs.com";

  /**
   * Filled inside getFederationToken each time the OSS SDK asks the provider for credentials.
   */
  private String accessKeyId, accessKeySecret, securityToken, expiration;

  /**
   * compressedPath is the saved, rotated image; pendingUpload marks a photo waiting for
   * credentials; objectKey is built in displayPhoto and reused when the deferred upload runs in
   * onJsonSuccess.
   */
  private String compressedPath = "";
  private boolean pendingUpload = false;
  private String objectKey = "";

  private OssUploader uploader;
  /**
   * Set only by onJsonResult; submit is refused while it is empty, so a finished upload gates the
   * application.
   */
  private String bizImgId = "";
  /**
   * Kept so onJsonResult can show the rotated image once the upload reports back.
   */
  private Bitmap photoBitmap;

  // 提交
  private String bizName = "";
  private String bizAddress = "";// 商家地址
  /**
   * Built from the picker result as "[lng,lat]", e.g. lng 114.05 and lat 22.54 give
   * "[114.05,22.54]".
   */
  private String bizLocation = "";// 商家位置
  private String bizAddrExt = "";  // 商家详细地址
  private String tagId = "";  // 商家类目
  private String mobile = "";

  private GridView tagGridView;
  /**
   * Parallel lists filled in the same loop, so index i of tagNames (shown in the grid) pairs with
   * index i of tagIds (sent to the server).
   */
  private List<String> tagNames = new ArrayList<>();
  private List<String> tagIds = new ArrayList<>();

  private GridTextAdapter tagAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Pans the window instead of resizing it, so the focused field stays visible when the keyboard
    // opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.activity_write_biz_info);
    // Must exist before displayPhoto or onJsonSuccess can run, since both call it.
    uploader = new OssUploader(this);
    // initView must come first: loadApplyInfo's callback writes into phoneEdit and tagGridView,
    // and bindListeners dereferences the views and applyDialog's buttons.
    initView();
    initData();

    bindListeners();
  }

  private void initData()
  {
    // Default category until the user taps a grid item.
    tagId = "1";
    loadApplyInfo();
  }

  private void initView()
  {

    setSwipeBackEnable(true);
    swipeBackLayout = getSwipeBackLayout();
    swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

    backLayout = (RelativeLayout) findViewById(R.id.btn_back);
    closeLayout = (RelativeLayout) findViewById(R.id.close);
    bizAddrLayout = (RelativeLayout) findViewById(R.id.rl_bizaddr);
    bizAddrText = (TextView) findViewById(R.id.tv_biz_addr);


    bizNameEdit = (EditText) findViewById(R.id.et_biz_name);
    bizAddrExtEdit = (EditText) findViewById(R.id.et_biz_addr_ext);
    phoneEdit = (EditText) findViewById(R.id.et_phone);

    // 上传营业执照
    uploadImage = (ImageView) findViewById(R.id.img_upload);
    uploadText = (TextView) findViewById(R.id.tv_upload_text);
    clickText = (TextView) findViewById(R.id.tv_click);
    takePhotoImage = (ImageView) findViewById(R.id.take_photo);


    // 提交
    submitButton = (Button) findViewById(R.id.btn_summit);

    // 商家类目网格布局
    tagGridView = (GridView) findViewById(R.id.gridview);
    // Items exist only after loadApplyInfo sets tagAdapter, so onItemClick never runs while the
    // adapter is null.
    tagGridView.setOnItemClickListener(this);

    // Created here so bindListeners can reach its yes/no buttons.
    applyDialog = new BizApplyDialog(this);

  }

  /**
   * 提交申请
   */
  private void submitApply()
  {

    HashMap<String, String> params = new HashMap<>();
    // Access token from preferences, "0" when none is stored.
    params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

    params.put("", bizName);
    params.put("biz_location", bizLocation);
    params.put("biz_address", bizAddress);
    params.put("", bizAddrExt);
    params.put("biz_mobile", mobile);
    params.put("", tagId);
    params.put("business_img_id", bizImgId);
    // The image is identified to the server by business_img_id alone; these two fields go out
    // empty.
    params.put("business_img_path", "");
    params.put("business_img_detail", "");

    ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/apply-save", params, new StringCallback()
    {
      @Override
      public void onSuccess(String response)
      {
        try
        {
          JSONObject mainObject = new JSONObject(response);
          String codeKey = mainObject.optString("code");
          String msgKey = mainObject.optString("message");


          // Code "0" opens ApplyingGalraNixActivity and finishes this form so Back cannot return
          // to it; any other code shows the server's message.
          if (codeKey.equals("0"))
          {
            Intent intent = new Intent(WriteBizInfoActivity.this, ApplyingGalraNixActivity.class);
            startActivity(intent);
            finish();
          }
          else
          {
            ToastUtils.showShortToast(WriteBizInfoActivity.this, msgKey);
          }
        }
        catch (JSONException e)
        {
          // A malformed response is only logged; the user gets no feedback and stays on the form.
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error)
      {

      }
    });


  }


  private void bindListeners()
  {
    backLayout.setOnClickListener(this);
    closeLayout.setOnClickListener(this);
    bizAddrLayout.setOnClickListener(this);
    uploadImage.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    clickText.setOnClickListener(this);

    applyDialog.noButton.setOnClickListener(this);
    applyDialog.yesButton.setOnClickListener(this);

  }

  /**
   * Maps the EXIF orientation to clockwise degrees: only the three rotate tags count, so normal,
   * flipped, missing tags or an IOException all give 0 and leave the image unrotated. It reads the
   * original file because the decoded Bitmap carries no EXIF.
   */
  private static int readPicCurDegree(String filePath)
  {
    int degree = 0;
    ExifInterface exifInterface = null;
    try
    {
      exifInterface = new ExifInterface(filePath);
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation)
      {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
        default:
          break;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return degree;
  }

  /**
   * Rotates with a matrix into a new filtered bitmap; a 90-degree turn of a 1440x900 bitmap gives
   * 900x1440.
   */
  private static Bitmap rotaingImageView(int angle, Bitmap bitmap)
  {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    Log.i("angle", angle + "");
    //旋转图片 动作
    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    return bmp;
  }

  /**
   * 打开照相机,拍摄照片
   */
  private void takePhoto()
  {
    // The old file is deleted and recreated so the camera writes into a fresh, empty file.
    photoFile = new File(StorageUtils.getFilePath(this, true, "icon") + "");
    if (photoFile.exists())
    {// 如果已存在，先删除
      photoFile.delete();
    }
    try
    {
      photoFile.createNewFile();// 创建文件
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    if (Build.VERSION.SDK_INT < 24)
    {
      // Android 7.0 以下直接使用文件Uri
      photoUri = Uri.fromFile(photoFile);
      AppUtils.LogUtils.log(photoUri.getPath() + "");
    }
    else
    {
      photoUri = FileProvider.getUriForFile(this, "com.dalvera.user.fileprovider", photoFile);
      // 授予Uri读取权限
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 指定照片的输出位置
    // Request 23 is handled in onActivityResult, which forwards the photo to ActivityPhoto.
    startActivityForResult(intent, 23);
  }

  @Override
  public void onJsonResult(JSONObject response)
  {
    // Closes the spinner shown before the upload started.
    if (Buffer_CircleDialog.isProgressShowing())
    {
      Buffer_CircleDialog.dismissProgress();
    }

    // The upload response's "data" is the image id; storing it unblocks submit, and the preview
    // appears only now, after the upload has answered.
    bizImgId = response.optString("data");
    Log.e("WriteBizInfoActivity", "imgid: " + bizImgId);
    uploadImage.setImageBitmap(photoBitmap);

  }

  @Override
  public void onMessage(String message)
  {
    ToastUtils.showShortToast(this, message);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);


    // Address picker result: code 31 with result code 12345 carries a ProjectLocation; the address
    // is shown and the coordinates are formatted into bizLocation.
    if (31 == requestCode && resultCode == 12345 && null != data)
    {
      ProjectLocation location = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
      bizAddress = location.address;
      bizLocation = "[" + location.lng + "," + location.lat + "]";
      bizAddrText.setText(bizAddress);
    }
    else if (requestCode == 23 && resultCode == RESULT_OK)
    {
      Intent i = new Intent(this, ActivityPhoto.class);
      /**photoUri.getScheme()获取的数据在7.0以上同这种"content"形式
       *其他的是 "file" 形式
       */
      if ((photoUri.getScheme() != null) && "content".equalsIgnoreCase(photoUri
              .getScheme()))
      {
        i.putExtra("path", photoFile.getAbsolutePath());
      }
      else
      {
        i.putExtra("path", photoUri.getPath());
      }
      startActivityForResult(i, 7);
    }
    else if (requestCode == 7 && resultCode == RESULT_OK)
    {
      if (null != data)
      {
        data.getStringExtra("path");
        // The decoded file is the camera capture, found by the same scheme test as for request 23.
        String path;

        if ((photoUri.getScheme() != null) && "content".equalsIgnoreCase(photoUri
                .getScheme()))
        {
          path = photoFile.getAbsolutePath();
        }
        else
        {
          path = photoUri.getPath();
        }

        // Asks BitmapUtils for a bitmap sampled against 1440 by 900 bounds, which keeps memory and
        // upload size down.
        Bitmap b = BitmapUtils.decodeSampledBitmap(this, path, 1440, 900);

        int degree = readPicCurDegree(path);

        photoBitmap = rotaingImageView(degree, b);

        // The upright bitmap is saved to a new file, and that file is what gets uploaded.
        compressedPath = BitmapUtils.saveBitmapToFile(this, photoBitmap);

        displayPhoto(compressedPath, photoBitmap);

      }
    }
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent();
    switch (v.getId())
    {
      case R.id.btn_back:
        finish();
        break;
      case R.id.close:
        // 关闭按钮
        intent.setClass(this, LegworkActivity.class);
        startActivity(intent);
        finish();
        break;
      case R.id.rl_bizaddr:
        // 选择商家地址
        intent.setClass(this, BizReqAddrActivity.class);
        // The picked address returns through request 31.
        intent.putExtra("enterType", 0);
        startActivityForResult(intent, 31);
        break;
      case R.id.img_upload:

        // Camera permission is checked first, then storage; both requests use code 6, and a grant
        // does not start the camera, so the user must tap again.
        if (!PermissionDialog.hasPermission(this, Manifest.permission.CAMERA))
        {
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
          break;
        }

        if (!PermissionDialog.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
          break;
        }
        takePhoto();
        break;
      case R.id.btn_summit:

        bizName = bizNameEdit.getText().toString().trim();
        // The address is re-read from the displayed text, which the picker result set.
        bizAddress = bizAddrText.getText().toString().trim();
        bizAddrExt = bizAddrExtEdit.getText().toString().trim();
        mobile = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(bizName))
        {
          ToastUtils.showShortToast(this, "请填写商家名称");
          return;
        }
        if (TextUtils.isEmpty(bizAddress))
        {
          ToastUtils.showShortToast(this, "请填选商家地址");
          return;
        }
        if (TextUtils.isEmpty(bizAddrExt))
        {
          ToastUtils.showShortToast(this, "");
          return;
        }

        // Only the length is checked, so any input of 11 or more characters passes.
        if (mobile.length() < 11)
        {
          ToastUtils.showShortToast(this, "手机号不能小于11位!");
          return;
        }


        // tagId starts as "1", so this fires only if a picked tag id was empty.
        if (TextUtils.isEmpty(tagId))
        {
          ToastUtils.showShortToast(this, "请选择经营品类");
          return;
        }

        // Stays empty until the upload callback supplies the image id.
        if (TextUtils.isEmpty(bizImgId))
        {
          ToastUtils.showShortToast(this, "请上传营业执照");
          return;
        }
        // Submission continues only through btn_yes below.
        applyDialog.show();
        break;
      case R.id.tv_click:

        clickText.setTextColor(Color.parseColor(""));
        clickText.setTextSize(15);
        break;
      // The dialog's buttons are routed here by bindListeners.
      case R.id.btn_no:
        applyDialog.dismiss();
        break;
      case R.id.btn_yes:
        applyDialog.dismiss();
        submitApply();
        break;

    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The grid position indexes tagIds directly, relying on the parallel order built in
    // loadApplyInfo.
    tagId = tagIds.get(position);
    tagAdapter.setSelectedPosition(position);
    tagAdapter.notifyDataSetChanged();
    Log.e("WriteBizInfoActivity", tagId + "");
  }


  /**
   * 权限申请 返回解析
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    switch (requestCode)
    {
      case 6:


        // Only a denial is handled, and only the first result is read, since each request asks for
        // one permission. If the system would still show a rationale, a toast appears; otherwise
        // (for example after "don't ask again") PermissionDialog's dialog is shown.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
          {
            ToastUtils.showShortToast(this, "");
          }
          else
          {
            PermissionDialog.showPermissionDialog(this);
          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onFailure(String reason)
  {
    // An empty reason gives no toast, but the spinner is closed either way.
    if (!reason.equals(""))
    {
      ToastUtils.showShortToast(getApplicationContext(), reason);
    }
    if (Buffer_CircleDialog.isProgressShowing())
    {
      Buffer_CircleDialog.dismissProgress();
    }
  }

  /**
   * Called once from initData, so the tag lists start empty; on code "0" it prefills the phone and
   * builds the category grid.
   */
  private void loadApplyInfo()
  {

    HashMap<String, String> params = new HashMap<>();
    params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

    ApiRequest.postWithRetry(ApiConfig.apiV1 + "biz-send/apply", params, new StringCallback()
    {

      @Override
      public void onSuccess(String response)
      {
        try
        {
          JSONObject mainObject = new JSONObject(response);
          String codeKey = mainObject.optString("code");
          String msgKey = mainObject.optString("message");
          JSONObject data = mainObject.optJSONObject("data");

          if (codeKey.equals("0"))
          {
            mobile = data.optString("biz_mobile");
            // optString returns "" rather than null for a missing key, so the empty test is the
            // effective check.
            if (mobile != null && !mobile.equals(""))
            {
              phoneEdit.setText(mobile);
            }
            JSONArray tagArray = data.optJSONArray("biz_tag_data");
            for (int i = 0; i < tagArray.length(); i++)
            {
              // Each element is re-parsed from its string form before its name and id are read.
              JSONObject object = new JSONObject(tagArray.get(i).toString());
              String typename = object.optString("tag_name");
              tagNames.add(typename);
              String tag_id = object.optString("tag_id");
              tagIds.add(tag_id);
            }

            // The adapter gets tagNames only; ids stay in tagIds at the same indexes.
            tagAdapter = new GridTextAdapter(WriteBizInfoActivity.this, tagNames);
            tagGridView.setAdapter(tagAdapter);

            Log.e("WriteBizInfoActivity", "typenameList: " + tagNames);
            Log.e("WriteBizInfoActivity", "tag_id_list: " + tagIds);
          }

        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String error)
      {

      }
    });

  }

  /**
   * Receives the token response. It builds a credential provider that reads the keys from
   * resultData whenever the SDK asks, configures the client, and runs any upload queued by
   * displayPhoto.
   */
  @Override
  public void onJsonSuccess(final JSONObject resultData)
  {
    if (Buffer_CircleDialog.isProgressShowing())
    {
      Buffer_CircleDialog.dismissProgress();
    }
    // The anonymous provider holds on to resultData, and it returns null if the "data" object
    // cannot be read.
    credentialProvider = new OSSFederationCredentialProvider()
    {
      @Override
      public OSSFederationToken getFederationToken()
      {
        try
        {
          JSONObject dataObject = resultData.optJSONObject("data");
          accessKeyId = dataObject.optString("AccessKeyId");
          accessKeySecret = dataObject.optString("AccessKeySecret");
          securityToken = dataObject.optString("SecurityToken");
          expiration = dataObject.optString("Expiration");
          return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return null;
        }
      }
    };

    if (credentialProvider == null) return;
    clientConfig = new ClientConfiguration();
    // 50 * 1000 ms gives 50-second connect and socket timeouts.
    clientConfig.setConnectionTimeout(50 * 1000); // 连接超时
    clientConfig.setSocketTimeout(50 * 1000); // 套接字超时
    clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数
    clientConfig.setMaxErrorRetry(3);// 失败后最大重试次数
    OSSLog.enableLog();
    ossClient = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider, clientConfig);

    // 凭证到达前已选好图片时，在此补传
    if (pendingUpload)
    {
      Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
      uploader.upload(ossClient, ossBucketName, objectKey, compressedPath);
    }

    pendingUpload = true;

  }

  /**
   * Clears the hint, hides the camera icon and builds the object key from the file path. It
   * uploads at once if a client exists; otherwise it flags the photo pending and requests a token,
   * and onJsonSuccess finishes the upload.
   */
  private void displayPhoto(String filePath, Bitmap bitmap)
  {

    uploadText.setText("");
    takePhotoImage.setVisibility(View.GONE);
    objectKey = uploader.buildObjectKey(filePath);
    if (ossClient != null)
    {
      Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
      uploader.upload(ossClient, ossBucketName, objectKey, filePath);
    }
    else
    {
      pendingUpload = true;
      uploader.requestToken();
    }

  }


}
