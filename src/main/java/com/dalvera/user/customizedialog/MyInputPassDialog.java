/*
 * Shows a six-digit PIN pad as a full-screen, bottom-anchored dialog and mirrors each entered
 * digit as a filled dot. The class extends Dialog but draws nothing itself: the constructor builds
 * a separate inner dialog from the inflated layout, and show and dismiss forward to it. Key
 * presses go through onClick, or through the per-digit listeners installed by setPassListener,
 * into appendDigit and deleteLast. Both keep passBuffer and the six dots in step. The buffer is
 * never cleared here, so the digits survive a dismiss and a later show of the same instance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;

public class MyInputPassDialog extends Dialog implements View.OnClickListener {

    /**
     * The window that is actually displayed; the Dialog this class extends is never shown, so
     * every window setting below targets this object instead.
     */
    private Dialog progressDialog;
    private View dialogView;
    /**
     * Public so callers can change the texts or attach their own click listeners, for example on
     * forgetPassText.
     */
    public TextView titleText, forgetPassText, payPassText;
    private LinearLayout num1Button, num2Button, num3Button, num4Button, num5Button, num6Button;
    private LinearLayout num7Button, num8Button, num9Button, num0Button, deleteButton;
    /**
     * Dot i (1 to 6) is visible exactly when passBuffer holds at least i digits; appendDigit and
     * deleteLast keep this in step.
     */
    public ImageView firstDot, secondDot, thirdDot, fourthDot, fifthDot, sixthDot;
    public RelativeLayout exitLayout;
    /**
     * Digits typed so far, holding zero to six characters, each one of '0' to '9'.
     */
    public StringBuffer passBuffer = new StringBuffer("");

    public MyInputPassDialog(Context context) {
        super(context);
        progressDialog = new Dialog(context, R.style.Custom_Progress);
        dialogView = View.inflate(context, R.layout.dialog_pass_new, null);
        Window window = progressDialog.getWindow();
        // Zero decor padding together with MATCH_PARENT width and height below lets the layout
        // reach the screen edges with no inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        progressDialog.setContentView(dialogView);
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims what lies behind the inner dialog to 60 percent.
        params.dimAmount = 0.6f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // Touching outside closes the inner dialog without going through dismiss(), and the typed
        // digits and dots stay as they are.
        progressDialog.setCanceledOnTouchOutside(true);
        // Needs dialogView already inflated, since every lookup in bindViews searches that view.
        bindViews();
    }

    /**
     * Looks up every view from dialogView and routes all ten digit keys, delete and exit through
     * onClick; setPassListener must come after this, because it replaces the digit listeners set
     * here.
     */
    private void bindViews() {
        titleText = (TextView) dialogView.findViewById(R.id.inputpass_title);
        forgetPassText = (TextView) dialogView.findViewById(R.id.input_forgetpass);
        payPassText = (TextView) dialogView.findViewById(R.id.tv_pay_pass);
        firstDot = (ImageView) dialogView.findViewById(R.id.first_img);
        secondDot = (ImageView) dialogView.findViewById(R.id.second_img);
        thirdDot = (ImageView) dialogView.findViewById(R.id.third_img);
        fourthDot = (ImageView) dialogView.findViewById(R.id.fourth_img);
        fifthDot = (ImageView) dialogView.findViewById(R.id.five_img);
        sixthDot = (ImageView) dialogView.findViewById(R.id.six_img);

        exitLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_exit);
        num0Button = (LinearLayout) dialogView.findViewById(R.id.num_0_btn);
        num1Button = (LinearLayout) dialogView.findViewById(R.id.num_1_btn);
        num2Button = (LinearLayout) dialogView.findViewById(R.id.num_2_btn);
        num3Button = (LinearLayout) dialogView.findViewById(R.id.num_3_btn);
        num4Button = (LinearLayout) dialogView.findViewById(R.id.num_4_btn);
        num5Button = (LinearLayout) dialogView.findViewById(R.id.num_5_btn);
        num6Button = (LinearLayout) dialogView.findViewById(R.id.num_6_btn);
        num7Button = (LinearLayout) dialogView.findViewById(R.id.num_7_btn);
        num8Button = (LinearLayout) dialogView.findViewById(R.id.num_8_btn);
        num9Button = (LinearLayout) dialogView.findViewById(R.id.num_9_btn);
        deleteButton = (LinearLayout) dialogView.findViewById(R.id.delete_btn);
        num0Button.setOnClickListener(MyInputPassDialog.this);
        num1Button.setOnClickListener(MyInputPassDialog.this);
        num2Button.setOnClickListener(MyInputPassDialog.this);
        num3Button.setOnClickListener(MyInputPassDialog.this);
        num4Button.setOnClickListener(MyInputPassDialog.this);
        num5Button.setOnClickListener(MyInputPassDialog.this);
        num6Button.setOnClickListener(MyInputPassDialog.this);
        num7Button.setOnClickListener(MyInputPassDialog.this);
        num8Button.setOnClickListener(MyInputPassDialog.this);
        num9Button.setOnClickListener(MyInputPassDialog.this);
        deleteButton.setOnClickListener(MyInputPassDialog.this);
        exitLayout.setOnClickListener(MyInputPassDialog.this);
    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Digit keys append their own digit, delete removes the last one, and exit closes the
        // dialog; views with any other id are ignored. No listener is notified on this path.
        switch (v.getId()) {
            case R.id.num_0_btn:
                appendDigit(0);

                break;
            case R.id.num_1_btn:
                appendDigit(1);
                break;
            case R.id.num_2_btn:
                appendDigit(2);
                break;
            case R.id.num_3_btn:
                appendDigit(3);
                break;
            case R.id.num_4_btn:
                appendDigit(4);
                break;
            case R.id.num_5_btn:
                appendDigit(5);
                break;
            case R.id.num_6_btn:
                appendDigit(6);
                break;
            case R.id.num_7_btn:
                appendDigit(7);
                break;
            case R.id.num_8_btn:
                appendDigit(8);
                // Writes a line to standard output; apart from that, key 8 behaves like every
                // other digit.
                System.out.println("lg=====888");
                break;
            case R.id.num_9_btn:
                appendDigit(9);
                break;
            case R.id.delete_btn:
                deleteLast();
                break;
            case R.id.rl_exit:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        progressDialog.show();
    }

    public void setPayPassText(String tips) {
        payPassText.setText(tips);
    }

    /**
     * Replaces the click handler of each digit key with one that appends the digit and then passes
     * the whole buffer to listener. For example, pressing 4 then 7 reports "4" and then "47".
     * Delete and exit stay on onClick, so deleting reports nothing. When six digits are already
     * entered, a press leaves the buffer as it is but still reports the same six digits.
     */
    public void setPassListener(final PassInputListener listener) {
        num0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(0);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(1);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(2);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(2);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(3);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(4);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(5);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(6);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(7);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(8);
                listener.onPassInput(passBuffer.toString());
            }
        });
        num9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(9);
                listener.onPassInput(passBuffer.toString());
            }
        });
    }

    /**
     * Ignores input once six digits are held; otherwise it shows the dot matching the new length.
     * For example, "12" plus 5 gives "125", length 3, which shows thirdDot.
     */
    private void appendDigit(int num) {
        if (passBuffer.length() < 6) {
            passBuffer.append(String.valueOf(num));
            showDot(passBuffer.length());
        }
    }

    /**
     * Hides the dot at the current length before removing the character, because after removal the
     * length points at the previous dot. For example, "125" hides thirdDot and leaves "12". An
     * empty buffer is left untouched.
     */
    private void deleteLast() {
        if (passBuffer.length() > 0) {
            hideDot(passBuffer.length());
            passBuffer.deleteCharAt(passBuffer.length() - 1);
        }
    }

    /**
     * n is a dot position from 1 to 6; any other value changes nothing.
     */
    public void hideDot(int n) {
        switch (n) {
            case 1:
                firstDot.setVisibility(View.INVISIBLE);
                break;
            case 2:
                secondDot.setVisibility(View.INVISIBLE);
                break;
            case 3:
                thirdDot.setVisibility(View.INVISIBLE);
                break;
            case 4:
                fourthDot.setVisibility(View.INVISIBLE);
                break;
            case 5:
                fifthDot.setVisibility(View.INVISIBLE);
                break;
            case 6:
                sixthDot.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Same 1 to 6 mapping as hideDot; any other value changes nothing.
     */
    public void showDot(int n) {
        switch (n) {
            case 1:
                firstDot.setVisibility(View.VISIBLE);
                break;
            case 2:
                secondDot.setVisibility(View.VISIBLE);
                break;
            case 3:
                thirdDot.setVisibility(View.VISIBLE);
                break;
            case 4:
                fourthDot.setVisibility(View.VISIBLE);
                break;
            case 5:
                fifthDot.setVisibility(View.VISIBLE);
                break;
            case 6:
                sixthDot.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Gets the full entered string, one to six digits, after each digit press once registered
     * through setPassListener.
     */
    public interface PassInputListener {
        void onPassInput(String password);
    }
}
