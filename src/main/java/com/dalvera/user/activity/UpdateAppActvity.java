/*
 * Runs a dialog-styled screen that downloads an APK from the "url" intent extra and hands it to
 * the installer, showing progress with an animated icon that slides along a horizontal bar. The
 * download starts only on the bar's first pre-draw, once its width is known, because the icon's
 * position is computed from that width. The downloader callbacks update the downloading and
 * installing flags, which decide whether back is blocked, confirmed or allowed. The screen
 * registers itself with App.helper on create and removes itself on destroy.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.MymessageDialog;
import com.dalvera.user.customizeview.HorizontalProgressBar;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.ApkDownloader;

public class UpdateAppActvity extends Activity implements View.OnClickListener{
	private ImageView loadImage;
	private HorizontalProgressBar progressBar;
	private TextView loadingText;
	private int progressWidth;
	private int progressHeight;
	private String downloadUrl="";
	private AnimationDrawable loadAnimation = null;
	private boolean firstDraw = true;
	//是否强制更新
	private int forceUpdate;
	@Override
	public void onBackPressed() {
		// A forced update cannot be left, so only a toast is shown.
		if(forceUpdate == 1){
			ToastUtils.showShortToast(this,"不更新则无法使用新功能哦!");
			return;
		}
		// While a download or install is under way, a confirm dialog is shown instead of leaving;
		// both its buttons are routed to onClick.
		if (downloading || installing) {
			MymessageDialog.showConfirm(this, "正在更新软件,您要停止吗?",
					true, null);
			MymessageDialog.cancelButton.setText("停止更新");
			MymessageDialog.cancelButton.setOnClickListener(this);
			MymessageDialog.confirmButton.setText("继续更新");
			MymessageDialog.confirmButton.setOnClickListener(this);
		} else
			finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// "Stop update": cancel the running download, if one was created, and close the
			// screen.
			case R.id.btn_cancel:
				MymessageDialog.dismissCurrent();
				if (apkDownloader != null) {
					apkDownloader.cancel();
				}
				finish();
				break;
			// "Continue update" only closes the dialog and leaves the download running.
			case R.id.btn_confirm:
				MymessageDialog.dismissCurrent();
				break;
		}
	}

	private boolean downloading = false;
	private ApkDownloader apkDownloader;
	private boolean installing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 让当前Activity无标题栏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loadprogress);
		// Full-width, content-height, centred and transparent window so the activity looks like a
		// dialog.
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		App.helper.addActivity(this);
		setFinishOnTouchOutside(false);//设置禁止点击dialog外部使其消失
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.helper.removeActivity(this);
	}
	private void downloadApp(){
		downloadUrl =this.getIntent().getStringExtra("url");
		forceUpdate=this.getIntent().getIntExtra("whetherForceUpdates",0);
		// The download URL and the force flag are read here rather than in onCreate, so they are
		// only set once the first pre-draw has happened.
		apkDownloader = new ApkDownloader(UpdateAppActvity.this, downloadUrl, "51bb", new ApkDownloader.DownloadListener() {
			@Override
			public void onComplete(String filePath) {
				ApkDownloader.installApk(UpdateAppActvity.this, filePath, "com.dalvera.user.fileprovider", new ApkDownloader.InstallCallback() {
					@Override
					public void onError(Exception e) {
						installing = false;
						ToastUtils.showShortToast(UpdateAppActvity.this,"安装失败:"+e.toString());
						loadAnimation.stop();
						finish();
					}

					@Override
					public void onSuccess() {
						// The flag is set just before finishing, once the installer has been
						// launched.
						installing = true;
						ToastUtils.showShortToast(UpdateAppActvity.this,"正在安装程序");
						finish();
					}
				});

			}

			@Override
			public void onStart() {
				if (loadAnimation != null)
					loadAnimation.start();
			}
			@Override
			public void onProgress(long total, long current) {
				downloading = true;
				//统一使用整数百分比
				int percent=(int)(current*100 / total);
				loadingText.setText("正在下载..."+percent+"%");
				progressBar.setProgress(percent);
				// Icon offset = bar left padding + percent share of the bar width, e.g. padding
				// 20, width 800, 25% gives 20 + 25*800/100 = 220.
				int currentWidth =progressBar.getLeftPaddings()+ percent*progressWidth / 100;
				setMarginLeft(loadImage, currentWidth);
			}

			@Override
			public void onError(Exception ex) {
				downloading = false;
				ToastUtils.showShortToast(UpdateAppActvity.this,"下载失败:"+ex.toString());
				if (loadAnimation != null)
					loadAnimation.stop();
				finish();
			}
		});
		apkDownloader.startDownload();
	}
	private void initViews(){
		loadImage=(ImageView)findViewById(R.id.loadimg);
		loadingText=(TextView)findViewById(R.id.tv_loading);
		progressBar = (HorizontalProgressBar)findViewById(R.id.progress_bar);
		loadAnimation = (AnimationDrawable)loadImage.getBackground();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight =display.getHeight();
		progressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				progressHeight= progressBar.getHeight();
				progressWidth = progressBar.getWidth();

				//首次绘制时定位加载图标并开始下载
				if(firstDraw){
					int left = progressBar.getLeftPaddings();
					setMarginLeft(loadImage, left);
					downloadApp();
					firstDraw = false;
				}
			return true;
		}
		});
	}
	/**
	 * 设置view的margin
	 */
	public static void setMarginLeft(View v, int l) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				v.getLayoutParams());
		margin.setMargins(l, margin.topMargin, margin.rightMargin, margin.bottomMargin);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				margin);
		v.setLayoutParams(layoutParams);
	}
}
