/*
 * Collects a numeric code of up to six digits from a bottom keypad dialog and shows one dot per
 * entered digit. Each digit key appends to the shared password buffer through appendDigit, which
 * then reveals the dot at the new length. The delete key hides the last dot and then removes the
 * last digit. setPasswordCallback swaps the digit listeners for ones that also report the whole
 * buffer after every press. As in the sibling wrapper dialogs, show and dismiss act on an inner
 * Dialog rather than on this instance.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvera.user.R;

public class AffirmpassDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds the keypad layout and is the instance that show and dismiss forward to.
     */
    private  Dialog dialog;//定义Dialog对象
    private  Context context;
    private  View view;
    /**
     * These are the six dot views in order; showDot and hideDot toggle dot n when the buffer
     * reaches or leaves length n.
     */
    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView fourthImage;
    public ImageView fifthImage;
    public ImageView sixthImage;

    private LinearLayout zeroButton;

    private LinearLayout oneButton;

    private LinearLayout twoButton;

    private LinearLayout threeButton;

    private LinearLayout fourButton;

    private LinearLayout fiveButton;

    private LinearLayout sixButton;

    private LinearLayout sevenButton;

    private LinearLayout eightButton;

    private LinearLayout nineButton;

    private LinearLayout deleteButton;

    // 已输入的密码数字，最多6位
     public StringBuffer password = new StringBuffer("");
    /**
     * Receives the full current buffer as text after each digit press, once setPasswordCallback
     * has installed it.
     */
    public interface PasswordCallback {
        void onPassword(String password);
    }

    /**
     * The consumer gets the live buffer itself, so its edits change the dialog's stored digits,
     * but the dots do not follow such edits.
     */
    public interface PasswordBufferConsumer {
        void accept(StringBuffer password);
    }

    public void fillPassword(PasswordBufferConsumer consumer) {
        consumer.accept(password);
    }

    public interface SixViewConsumer {
        void accept(View v1, View v2, View v3, View v4, View v5, View v6);
    }

    /**
     * Passes the six dot views to the consumer in display order, first to sixth.
     */
    public void applyQrImages(SixViewConsumer consumer) {
        consumer.accept(firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage);
    }


    public AffirmpassDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context);
        view = View.inflate(this.context, R.layout.affirmpass_dialog, null);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        dialog.setContentView(view);//自定义布局
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度
        window.setGravity(Gravity.BOTTOM);//底部
        window.setAttributes(lp);//设置属性
        dialog.setCanceledOnTouchOutside(true);//外部点击取消

        // Here the keys get this class as their listener; setPasswordCallback can later replace
        // that listener on the digit keys.
        initViews();

    }


    private void initViews() {

        //密码位显示
        firstImage = (ImageView) view.findViewById(R.id.qr_first_img);
        secondImage = (ImageView) view.findViewById(R.id.qr_second_img);
        thirdImage = (ImageView) view.findViewById(R.id.qr_third_img);
        fourthImage = (ImageView) view.findViewById(R.id.qr_fourth_img);
        fifthImage = (ImageView) view.findViewById(R.id.qr_five_img);
        sixthImage = (ImageView) view.findViewById(R.id.qr_six_img);


        //数字按键
        zeroButton = (LinearLayout) view.findViewById(R.id.qr_num_0_btn);

        oneButton = (LinearLayout) view.findViewById(R.id.qr_num_1_btn);

        twoButton = (LinearLayout)  view.findViewById(R.id.qr_num_2_btn);

        threeButton = (LinearLayout)  view.findViewById(R.id.qr_num_3_btn);

        fourButton = (LinearLayout) view.findViewById(R.id.qr_num_4_btn);

        fiveButton = (LinearLayout)  view.findViewById(R.id.qr_num_5_btn);

        sixButton = (LinearLayout)  view.findViewById(R.id.qr_num_6_btn);

        sevenButton = (LinearLayout)   view.findViewById(R.id.qr_num_7_btn);

        eightButton = (LinearLayout) view.findViewById(R.id.qr_num_8_btn);

        nineButton = (LinearLayout)view.findViewById(R.id.qr_num_9_btn);

        deleteButton = (LinearLayout) view.findViewById(R.id.qr_delete_btn);


        // One listener serves all eleven keys, and onClick tells them apart by view id.
        zeroButton.setOnClickListener(this);

        oneButton.setOnClickListener(this);

        twoButton.setOnClickListener(this);

        threeButton.setOnClickListener(this);

        fourButton.setOnClickListener(this);

        fiveButton.setOnClickListener(this);

        sixButton.setOnClickListener(this);

        sevenButton.setOnClickListener(this);

        eightButton.setOnClickListener(this);

        nineButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);


    }

    @Override
    public   void dismiss(){
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog.show();
    }


    //按钮点击事件监听
    @Override
    public void onClick(View v) {

        // Each key id maps to one digit or to delete; a click from any other view does nothing.
        switch (v.getId()) {

            case R.id.qr_num_0_btn:

                appendDigit(0);
                break;

            case R.id.qr_num_1_btn:
                appendDigit(1);
                break;

            case R.id.qr_num_2_btn:

                appendDigit(2);
                break;

            case R.id.qr_num_3_btn:

                appendDigit(3);
                break;
            case R.id.qr_num_4_btn:

                appendDigit(4);
                break;

            case R.id.qr_num_5_btn:

                appendDigit(5);
                break;
            case R.id.qr_num_6_btn:

                appendDigit(6);
                break;
            case R.id.qr_num_7_btn:

                appendDigit(7);
                break;
            case R.id.qr_num_8_btn:

                appendDigit(8);
                System.out.println("lg=====888");
                break;

            case R.id.qr_num_9_btn:

                appendDigit(9);
                break;

            case R.id.qr_delete_btn:
                deleteDigit();
                break;


        }
    }

    private void appendDigit(int digit) {
        // Once six digits are stored, further presses are ignored: with "123456", pressing 7
        // leaves both the buffer and the dots unchanged.
        if (password.length() < 6) {
            password.append(String.valueOf(digit));
            // The new length is the 1-based position of the digit just added: "12" plus 3 gives
            // length 3 and reveals the third dot.
            showDot(password.length());
        }
    }

    private void deleteDigit() {
        // On an empty buffer, delete does nothing.
        if (password.length() > 0) {
            // The dot is hidden before the digit is removed because the current length names the
            // last dot. Removing first would hide the dot before it. With "1234", hideDot(4)
            // clears the fourth dot, and then the buffer becomes "123".
            hideDot(password.length());
            password.deleteCharAt(password.length() - 1);
        }
    }

    /**
     * Positions outside 1 to 6 match no case and change nothing.
     */
    public void hideDot(final int position) {


        switch (position) {
            case 1:
                firstImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                secondImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                thirdImage.setVisibility(View.INVISIBLE);
                break;
            case 4:
                fourthImage.setVisibility(View.INVISIBLE);
                break;
            case 5:
                fifthImage.setVisibility(View.INVISIBLE);
                break;
            case 6:
                sixthImage.setVisibility(View.INVISIBLE);
                break;


        }

    }

    /**
     * Mirrors hideDot by making the dot at the given 1-based position visible.
     */
    public void showDot(final int position) {


        switch (position) {
            case 1:
                firstImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                secondImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                thirdImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                fourthImage.setVisibility(View.VISIBLE);
                break;
            case 5:
                fifthImage.setVisibility(View.VISIBLE);
                break;
            case 6:
                sixthImage.setVisibility(View.VISIBLE);
                break;


        }

    }

    /**
     * Replaces the listener on each digit key with one that appends the digit and then hands the
     * callback the whole buffer; pressing 5 after "12" calls onPassword("125"). The callback also
     * fires when the buffer is full and the digit was ignored, passing the unchanged six digits.
     * The delete key keeps its listener from initViews, so deletions go through onClick and do not
     * call the callback.
     */
    public void setPasswordCallback(PasswordCallback callback) {

        zeroButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {


                appendDigit(0);

                // Reading the buffer after appendDigit means the callback sees the digit just
                // added.
                callback.onPassword(password.toString());

            }

        });

        oneButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {



                appendDigit(1);

                callback.onPassword(password.toString());

            }

        });

        twoButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(2);

                callback.onPassword(password.toString());

            }

        });

        twoButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(2);

                callback.onPassword(password.toString());

            }

        });

        threeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(3);

                callback.onPassword(password.toString());

            }

        });

        fourButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(4);

                callback.onPassword(password.toString());

            }

        });

        fiveButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(5);

                callback.onPassword(password.toString());

            }

        });

        sixButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(6);

                callback.onPassword(password.toString());

            }

        });

        sevenButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(7);

                callback.onPassword(password.toString());

            }

        });

        eightButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(8);

                callback.onPassword(password.toString());

            }

        });

        nineButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                appendDigit(9);

                callback.onPassword(password.toString());

            }

        });

    }




}
