/*
 * A toast-like banner added straight to the WindowManager at the top of the screen, sliding in and
 * sliding out again after five seconds, on a tap or on a horizontal swipe. show builds the window
 * parameters, views and a main-looper Handler, starts the slide-in and queues the timed hide;
 * onTouch turns touches into tap or swipe messages on that Handler, and hide acts once per show,
 * playing the slide-out and removing the view when it ends. Instances come from newInstance.
 */
package com.dalvera.user.customizedialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvera.user.R;

public class SuspendView implements View.OnTouchListener {
    /**自动消失弹窗的文字*/
    private TextView titleText, messageText;
    /*自动消失弹窗，点击回调接口*/
    private TapListener listener;
    /*自动消失弹窗，窗口显示状态*/
    private boolean showing = true;
    /*自动消失弹窗管理器*/
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /*自动消失弹窗，布局view*/
    private View contentView;
    private FrameLayout rootView = null;
    /*自动消失弹窗，自动消失时间*/
    private int autoHideDelay = 5 * 1000;
    /*自动消失弹窗，定时消失触发消息id*/
    private int autoHideMessage = 1;
    private int swipeHideMessage = 2;
    /*自动消失弹窗，滑动开始坐标*/
    private int downX;
    /*自动消失弹窗，滑动结束坐标*/
    private int upX;
    /*自动消失弹窗消息处理类*/
    Handler handler;

    private SuspendView() {
    }

    /**自动消失弹窗，滑动监听*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                // 手指离开屏幕时，判断弹窗移动的距离是否是已经产生了滑动
                if (Math.abs(downX - upX) > 5) {
                    // 若移动的距离超出指定距离，发送滑动关闭消息
                    handler.sendEmptyMessage(swipeHideMessage);
                } else {
                    // 未达到指定距离，表示为点击
                    if (listener != null) {
                        listener.onTap();
                    }
                    // 点击后，发送关闭消息
                    handler.sendEmptyMessage(autoHideMessage);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public static SuspendView newInstance(){
        SuspendView toast = new SuspendView();
        return toast;
    }

    public void show(Context context, String title, String message, TapListener listener) {
        //保存对象
        this.listener = listener;
        //显示状态，默认自动关闭
        showing = true;
        //创建处理消息的handler，并转移到主线程
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == autoHideMessage) {
                    //蒙版自动关闭
                    hide(autoHideMessage);
                } else if (msg.what == swipeHideMessage) {
                    //手动关闭窗口
                    hide(swipeHideMessage);
                }

            }
        };

        //获取管理器,并转换成应用程序级别
        windowManager =
                (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        int sdkInt = Build.VERSION.SDK_INT;
        int type;
        // API 26 and up use TYPE_APPLICATION_OVERLAY for this overlay window; 19 through 25 use
        // TYPE_TOAST and older versions TYPE_PHONE.
        if (sdkInt >= 19) {
            if (sdkInt > 25) {
                //Android8.0及以上使用TYPE_APPLICATION_OVERLAY
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                //Android4.4 - 7.1
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            //Android4.4以下
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams =
                new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        type, 0, PixelFormat.TRANSLUCENT);
        //允许点击，将其标记为不聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overrides the TRANSLUCENT format passed to the constructor.
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置自动消失弹窗的显示位置，左上对齐
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //获取根布局
        rootView = (FrameLayout) View.inflate(context, R.layout.pop_suspend_view, null);

        contentView = rootView.findViewById(R.id.pop_view_content_view);
        messageText = (TextView) rootView.findViewById(R.id.pop_view_message);
        titleText = (TextView) rootView.findViewById(R.id.pop_view_title);

        titleText.setText(title);
        messageText.setText(message);
        //设置点击事件
        rootView.setOnTouchListener(this);
        //启动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        // The slide-in starts one full own height above its place and ends in place over 500ms;
        // fillAfter holds the final position.
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        contentView.startAnimation(translateAnimation);
        //保证自动关闭
        handler.sendEmptyMessageDelayed(autoHideMessage, autoHideDelay);
        //添加view到管理器上
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * 隐藏蒙版，自动隐藏和手动隐藏的动画播放时长不同
     * @param type 触发类型
     */
    private void hide(int type) {
        //判断是否已经隐藏，防止快速点击带来的异常
        if (!showing) {
            return;
        }
        showing = false;
        //添加动画效果
        if (windowManager != null && rootView != null) {
            // Mirror of the slide-in: from its place to one own height above.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            if (type == autoHideMessage) {
                //自动触发时间长一点
                translateAnimation.setDuration(800);
            } else {
                //手动触发缩短时间，更加跟手
                translateAnimation.setDuration(300);
            }
            //保证动画结束状态的存在时间
            translateAnimation.setFillAfter(true);
            // Attaching the listener after startAnimation still catches the end, because the
            // animation only advances on later frames.
            contentView.startAnimation(translateAnimation);
            //在动画结束后从管理器中移除弹窗
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the slide-out so the banner visibly leaves before its
                    // window goes away.
                    windowManager.removeView(rootView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        //移除点击事件
        rootView.setOnTouchListener(null);
    }


    /**自动消失弹窗，点击事件回调接口*/
    public interface TapListener {
        void onTap();
    }
}
