/*
 * Shows, on construction, a bottom sheet with three fixed options whose checkboxes mirror the
 * first three entries of the caller's Boolean list. Each option row flips its entry in place and
 * swaps the checkbox image. Confirm hands the same list to the optional callback and closes the
 * sheet, while the close icon closes it without a callback. Because edits are made directly on the
 * caller's list, toggles made before closing with the icon stay in it.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;

public class TrucksSignDialog {

    private List<Boolean> selections = new ArrayList<>();
    private ImageView[] checkBoxes;

    /**
     * selections must have at least three non-null entries; indexes 0, 1 and 2 map to the first,
     * second and third option rows.
     */
    public TrucksSignDialog(Context context, List<Boolean> selections, final SignCallback callback){
        this.selections = selections;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_trucks_sign, null);
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Gravity and width are edited in place on the window attributes before show, so the sheet
        // opens full width at the bottom.
        dialog.show();
        ImageView cancelImage = view.findViewById(R.id.iv_close);
        // checkBoxes holds the three checkbox images in option order, so checkBoxes[i] is drawn
        // from selections entry i.
        checkBoxes = new ImageView[]{view.findViewById(R.id.iv_sign_checkbox_1), view.findViewById(R.id.iv_sign_checkbox_2), view.findViewById(R.id.iv_sign_checkbox_3)};
        LinearLayout sign1Layout = view.findViewById(R.id.ll_sign_1), sign2Layout = view.findViewById(R.id.ll_sign_2), sign3Layout = view.findViewById(R.id.ll_sign_3);
        Button confirmBtn = view.findViewById(R.id.btn_confirm);

        // Initial images come from the incoming list: for example true, false, true shows the
        // first and third options checked.
        if(selections.get(0)){
            checkBoxes[0].setImageResource(R.drawable.trucks_icon_checkbox_sel);
        }else{
            checkBoxes[0].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
        }

        if(selections.get(1)){
            checkBoxes[1].setImageResource(R.drawable.trucks_icon_checkbox_sel);
        }else{
            checkBoxes[1].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
        }

        if(selections.get(2)){
            checkBoxes[2].setImageResource(R.drawable.trucks_icon_checkbox_sel);
        }else{
            checkBoxes[2].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
        }

        cancelImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each handler sets the image and the list entry together so the two stay in step; tapping
        // an option twice returns it to its starting state.
        sign1Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(selections.get(0)){
                    checkBoxes[0].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                    selections.set(0, false);
                }else{
                    checkBoxes[0].setImageResource(R.drawable.trucks_icon_checkbox_sel);
                    selections.set(0, true);
                }
            }
        });
        sign2Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(selections.get(1)){
                    checkBoxes[1].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                    selections.set(1, false);
                }else{
                    checkBoxes[1].setImageResource(R.drawable.trucks_icon_checkbox_sel);
                    selections.set(1, true);
                }
            }
        });
        sign3Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(selections.get(2)){
                    checkBoxes[2].setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                    selections.set(2, false);
                }else{
                    checkBoxes[2].setImageResource(R.drawable.trucks_icon_checkbox_sel);
                    selections.set(2, true);
                }
            }
        });
        // The callback receives the same list object that was passed in, not a copy.
        confirmBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.onConfirm(selections);
                }
                dialog.dismiss();
            }
        });
    }

    public interface SignCallback{
        void onConfirm(List<Boolean> selections);
    }
}
