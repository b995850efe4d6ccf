/*
 * Presents a six-digit numeric keypad in a full-width dialog at the bottom of the screen, and
 * mirrors the entered digits as six dots. Each key press goes through appendDigit or deleteDigit.
 * These edit inputBuffer and then show or hide the dot whose position equals the buffer length, so
 * dots and buffer stay in step as long as only these methods change the buffer. Callers get the
 * input through setPasswordListener, readPassword or the public buffer. The view lives in an inner
 * Dialog, and only show and dismiss are forwarded to it.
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
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * One onClick, keyed on view id, handles all eleven keys until setPasswordListener replaces the
 * digit listeners.
 */
public class InputPassDialog extends Dialog implements View.OnClickListener {

    /**
     * Public so the caller can set their text and listeners; this class does neither.
     */
    public TextView titleText,forgetPassText;

    //password control view
    public ImageView firstImage,secondImage,thirdImage,fourthImage,fifthImage,sixthImage;

    // number key view
    private LinearLayout numZeroButton,numOneButton,numTwoButton,numThreeButton,numFourButton;
    /**
     * Their listeners are set in bindViews and may later be replaced by setPasswordListener.
     */
    private LinearLayout numFiveButton,numSixButton,numSevenButton,numEightButton,numNineButton;

    /**
     * Always keeps the class listener, so a delete never notifies a PasswordListener.
     */
    private LinearLayout deleteButton;

    // [password]
    public StringBuffer inputBuffer = new StringBuffer("");

    //inflate the view
    private Dialog dialog;
    /**
     * The inflated dialog_pass layout. bindViews looks up every key and dot inside it, so it must
     * be inflated first.
     */
    private View view;

    /*interface*/
    public interface PasswordListener {
        /**
         * Called after each digit press with a String snapshot of the buffer.
         */
        void onPasswordChanged(String password);
    }
    public interface PasswordReader {
        /**
         * Receives the buffer object itself, so changes made here alter the input and can leave
         * the dots out of step.
         */
        void read(StringBuffer buffer);
    }
    public interface PassDotsBinder {
        /**
         * Receives the six dot views in order, first to sixth.
         */
        void bindDots(View firstDot, View secondDot,
                      View thirdDot, View fourthDot, View fifthImage, View sixthImage);
    }

    // constructor
    public InputPassDialog(Context context){
        // The outer Dialog is never shown; the view goes into the inner dialog created next.
        super(context);

        this.dialog = new Dialog(context);
        this.view = View.inflate(context, R.layout.dialog_pass, null);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(this.view);

        Window dialogWindow=dialog.getWindow();

        // Zero decor padding together with the MATCH_PARENT width makes the keypad span the full
        // screen width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        // A touch outside closes the keypad without clearing the buffer.
        dialog.setCanceledOnTouchOutside(true);
        // bind views
        bindViews();
    }

    /**
     * Every key id must exist in dialog_pass, or the setOnClickListener calls below throw
     * NullPointerException.
     */
    private void bindViews(){

        titleText = (TextView) view.findViewById(R.id.inputpass_title);
        forgetPassText = (TextView) view.findViewById(R.id.input_forgetpass);

        firstImage = (ImageView) view.findViewById(R.id.first_img);
        secondImage = (ImageView) view.findViewById(R.id.second_img);
        thirdImage = (ImageView) view.findViewById(R.id.third_img);
        fourthImage = (ImageView) view.findViewById(R.id.fourth_img);
        fifthImage = (ImageView) view.findViewById(R.id.five_img);
        sixthImage = (ImageView) view.findViewById(R.id.six_img);

        numZeroButton = (LinearLayout) view.findViewById(R.id.num_0_btn);
        numOneButton = (LinearLayout) view.findViewById(R.id.num_1_btn);
        numTwoButton = (LinearLayout) view.findViewById(R.id.num_2_btn);
        numThreeButton = (LinearLayout) view.findViewById(R.id.num_3_btn);
        numFourButton = (LinearLayout) view.findViewById(R.id.num_4_btn);
        numFiveButton = (LinearLayout) view.findViewById(R.id.num_5_btn);
        numSixButton = (LinearLayout) view.findViewById(R.id.num_6_btn);
        numSevenButton = (LinearLayout) view.findViewById(R.id.num_7_btn);
        numEightButton = (LinearLayout) view.findViewById(R.id.num_8_btn);
        numNineButton = (LinearLayout) view.findViewById(R.id.num_9_btn);

        deleteButton = (LinearLayout) view.findViewById(R.id.delete_btn);

        // number button
        numZeroButton.setOnClickListener(this);
        numOneButton.setOnClickListener(this);
        numTwoButton.setOnClickListener(this);
        numThreeButton.setOnClickListener(this);
        numFourButton.setOnClickListener(this);
        numFiveButton.setOnClickListener(this);
        numSixButton.setOnClickListener(this);
        numSevenButton.setOnClickListener(this);
        numEightButton.setOnClickListener(this);
        numNineButton.setOnClickListener(this);
        // delete key
        deleteButton.setOnClickListener(this);

    }

    @Override
    public void dismiss() {

        // Only hides the inner dialog. inputBuffer and the dots are kept, so showing it again
        // continues the earlier input.
        this.dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the eleven keys fall through with no effect.
        switch (view.getId()) {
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
                break;
            case R.id.num_9_btn:
                appendDigit(9);
                break;
            case R.id.num_0_btn:
                appendDigit(0);
                break;
            case R.id.delete_btn:
                deleteDigit();
                break;
        }
    }

    private void appendDigit(int digit) {
        // Input stops at six digits; further presses are ignored and no dot changes.
        if(inputBuffer.length() < 6) {
            inputBuffer.append(String.valueOf(digit));
            // The new length is the 1-based position of the digit just added: with "12" in the
            // buffer, pressing 5 gives "125" and shows the third dot.
            showDot(inputBuffer.length());

        }
    }

    private void deleteDigit(){
        // Nothing happens on an empty buffer.
        if(inputBuffer.length() > 0) {
            // The dot is hidden before the digit is removed, because its position is the current
            // length: with "125", hideDot(3) runs and then the buffer becomes "12".
            hideDot(inputBuffer.length());
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);

        }
    }

    /**
     * Positions 1 to 6 map to the six dots in order; any other value is ignored.
     */
    public void hideDot(int position) {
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
     * Mirrors hideDot: positions 1 to 6 become visible, and other values are ignored.
     */
    public void showDot(int position) {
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
    @Override
    public void show() {
        this.dialog.show();
    }
    public void readPassword(PasswordReader reader) {
        // Passes the same StringBuffer object, not a copy.
        reader.read(inputBuffer);
    }
    public void bindDotViews(PassDotsBinder binder) {
        // The order is first to sixth, matching dot positions 1 to 6.
        binder.bindDots(firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage);
    }

    // set listener
    public void setPasswordListener(final PasswordListener listener) {
        // Each digit key's listener from bindViews is replaced by one that appends and then
        // notifies. The delete key is not replaced. When a seventh digit is ignored, the listener
        // is still called with the unchanged string.
        numZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(0);
                // The listener gets a snapshot string, so later presses do not change what it
                // received.
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(1);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(2);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(2);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(3);
                listener.onPasswordChanged(inputBuffer.toString());

            }
        });

        numFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(4);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(5);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(6);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numSevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(7);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numEightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(8);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
        numNineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(9);
                listener.onPasswordChanged(inputBuffer.toString());
            }
        });
    }


}
