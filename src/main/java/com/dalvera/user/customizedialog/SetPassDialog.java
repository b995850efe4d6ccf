/*
 * Presents a six-digit numeric keypad in a bottom-docked, full-width inner Dialog and collects the
 * keys pressed into the password buffer. Digit keys go through appendDigit, which ignores input
 * once six digits are held and reveals the indicator for the new length; the delete key goes
 * through deleteDigit, which hides the indicator for the current length before dropping the last
 * digit. show and dismiss act on the inner dialog, which holds the keypad layout. Callers read
 * input by receiving the live buffer, by getting the six indicator views, or by installing a
 * PasswordCallback that reports the text after each digit press.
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

public class SetPassDialog extends Dialog implements
        android.view.View.OnClickListener {

    // 保存密码密码缓冲区
    public  StringBuffer password = new StringBuffer("");

    private Context context;
    private View contentView;
    /**
     * The keypad's window: it owns contentView, and show() and dismiss() act on it rather than on
     * this dialog's own window.
     */
    private Dialog innerDialog;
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

    /**
     * Public so callers can style them; showIndicator and hideIndicator toggle only their
     * visibility, one per entered digit position.
     */
    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView fourthImage;
    public ImageView fifthImage;
    public ImageView sixthImage;

    /**
     * Fed the password as a String after each digit press, once installed through
     * setOnNumberClickListener.
     */
    public interface PasswordCallback {
        public abstract void onPassword(String password);
    }

    /**
     * Handed the live buffer itself, so edits made through it change what the keypad holds.
     */
    public interface PasswordBufferCallback {
        public abstract void onPasswordBuffer(StringBuffer password);
    }

    public interface IndicatorsCallback {
        public abstract void onIndicators(View firstImage, View secondImage, View thirdImage, View fourthImage, View fifthImage, View sixthImage);
    }

    public SetPassDialog(Context context) {
        super(context);
        this.context = context;
        this.innerDialog = new Dialog(context);

        contentView = View.inflate(this.context, R.layout.setpass_dialog, null);
        // The no-title feature has to be requested before setContentView, which Android requires
        // for window features.
        innerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        innerDialog.setContentView(contentView);


        Window window = innerDialog.getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        this.innerDialog.setCanceledOnTouchOutside(true);

        // Must run after contentView is inflated, since every lookup in initViews searches it.
        this.initViews();
    }


    /**
     * 方法功能：初始化进入对话界面
     */
    private void initViews() {


        // 填好密码显示的圆
        firstImage = contentView.findViewById(R.id.sz_first_img);
        secondImage = contentView.findViewById(R.id.sz_second_img);
        thirdImage = contentView.findViewById(R.id.sz_third_img);
        fourthImage = contentView.findViewById(R.id.sz_fourth_img);
        fifthImage = contentView.findViewById(R.id.sz_five_img);
        sixthImage = contentView.findViewById(R.id.sz_six_img);

        // 初始化数字按钮
        zeroButton = (LinearLayout) contentView.findViewById(R.id.sz_num_0_btn);
        oneButton = (LinearLayout) contentView.findViewById(R.id.sz_num_1_btn);
        twoButton = (LinearLayout) contentView.findViewById(R.id.sz_num_2_btn);
        threeButton = (LinearLayout) contentView.findViewById(R.id.sz_num_3_btn);
        fourButton = (LinearLayout) contentView.findViewById(R.id.sz_num_4_btn);
        fiveButton = (LinearLayout) contentView.findViewById(R.id.sz_num_5_btn);
        sixButton = (LinearLayout) contentView.findViewById(R.id.sz_num_6_btn);
        sevenButton = (LinearLayout) contentView.findViewById(R.id.sz_num_7_btn);
        eightButton = (LinearLayout) contentView.findViewById(R.id.sz_num_8_btn);
        nineButton = (LinearLayout) contentView.findViewById(R.id.sz_num_9_btn);
        deleteButton = (LinearLayout) contentView.findViewById(R.id.sz_delete_btn);


        // This object handles all eleven keys through onClick until setOnNumberClickListener
        // replaces the ten digit listeners.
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
    public void dismiss() {
        // Closes only the inner dialog that show() opened; the password buffer and indicators are
        // left as they are, so reopening shows the earlier digits.
        this.innerDialog.dismiss();
    }


    private void appendDigit(int digit) {
        // Caps the buffer at six digits; a seventh press is ignored and no indicator changes.
        // After the append, length is the 1-based position of the new digit, e.g. buffer 12 plus a
        // 3 gives length 3 and reveals thirdImage.
        if (password.length() < 6) {
            password.append(String.valueOf(digit));
            showIndicator(password.length());
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below fall through with no effect.
        switch (view.getId()) {
            case R.id.sz_num_0_btn:
                this.appendDigit(0);
                break;
            case R.id.sz_num_1_btn:
                this.appendDigit(1);
                break;
            case R.id.sz_num_2_btn:
                this.appendDigit(2);
                break;
            case R.id.sz_num_3_btn:
                this.appendDigit(3);
                break;
            case R.id.sz_num_4_btn:
                this.appendDigit(4);
                break;
            case R.id.sz_num_5_btn:
                this.appendDigit(5);
                break;
            case R.id.sz_num_6_btn:
                this.appendDigit(6);
                break;
            case R.id.sz_num_7_btn:
                this.appendDigit(7);
                break;
            case R.id.sz_num_8_btn:
                this.appendDigit(8);
                break;
            case R.id.sz_num_9_btn:
                this.appendDigit(9);
                break;
            case R.id.sz_delete_btn:
                this.deleteDigit();
                break;
        }
    }

    @Override
    public void show() {

        this.innerDialog.show();
    }


    public void fetchPassword(PasswordBufferCallback callback) {
        // Passes the field itself, not a copy, so later key presses keep changing what the
        // callback holds.
        callback.onPasswordBuffer(password);
    }


    public void provideIndicators(IndicatorsCallback callback) {
        // The six views are passed in position order, first to sixth.
        callback.onIndicators(this.firstImage, this.secondImage, this.thirdImage, this.fourthImage, this.fifthImage, this.sixthImage);
    }

    /**
     * Replaces the this-based listeners on the ten digit keys; each new listener appends through
     * appendDigit and then reports the whole buffer, so a press at six digits still calls back
     * with the unchanged text. The delete key keeps onClick, so deletions are not reported.
     */
    public void setOnNumberClickListener(final PasswordCallback callback) {

        this.zeroButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(0);
                callback.onPassword(password.toString());
            }
        });

        this.oneButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(1);
                callback.onPassword(password.toString());
            }
        });

        this.twoButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(2);
                callback.onPassword(password.toString());
            }
        });

        this.twoButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(2);
                callback.onPassword(password.toString());
            }
        });

        this.threeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(3);
                callback.onPassword(password.toString());
            }
        });

        this.fourButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(4);
                callback.onPassword(password.toString());
            }
        });

        this.fiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(5);
                callback.onPassword(password.toString());
            }
        });

        this.sixButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(6);
                callback.onPassword(password.toString());
            }
        });

        this.sevenButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(7);
                callback.onPassword(password.toString());
            }
        });

        this.eightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(8);
                callback.onPassword(password.toString());
            }
        });

        this.nineButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(9);
                callback.onPassword(password.toString());
            }
        });
    }

    private void deleteDigit() {
        // An empty buffer makes delete do nothing. The indicator is hidden by the length before
        // removal, e.g. with 123 held, thirdImage is hidden and the buffer becomes 12.
        if (password.length() > 0) {
            hideIndicator(password.length());
            password.deleteCharAt(password.length() - 1);
        }
    }

    public void hideIndicator(int num) {
        // num is a 1-based digit position; values outside 1 to 6 change nothing.
        switch (num) {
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

    public void showIndicator(int num) {
        // Mirror of hideIndicator for the same 1-based positions.
        switch (num) {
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

}
