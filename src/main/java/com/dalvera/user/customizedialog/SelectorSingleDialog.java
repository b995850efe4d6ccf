/*
 * Builds a bottom-docked dialog holding one wheel of strings plus title, cancel and confirm
 * labels. The caller configures the builder with items, title and listener, then calls build,
 * which inflates the layout, binds the views and returns the dialog for the caller to show. The
 * wheel's selection listener keeps selectedIndex current, and confirm reports that index to the
 * ItemSelectListener before closing; cancel closes without reporting.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.dalvera.user.R;

import java.util.List;

public class SelectorSingleDialog extends Dialog {

    public SelectorSingleDialog(Context context) {
        super(context);
    }

    public SelectorSingleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class SingleSelectorBuilder {
        private Context context;
        private SelectorSingleDialog dialog;
        private List<String> items;
        private TextView cancelView;
        private TextView confirmView;
        private TextView titleView;
        private WheelView wheelView;
        private String title;
        /**
         * Index into items reported on confirm; it stays 0 until the wheel reports a selection, so
         * confirming without scrolling yields the first item.
         */
        private int selectedIndex = 0;


        public SingleSelectorBuilder(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        /**
         * Each call creates a fresh dialog and rebinds the views, replacing the dialog field that
         * the cancel and confirm handlers close.
         */
        public SelectorSingleDialog build() {
            dialog = new SelectorSingleDialog(context, R.style.custom_dialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_selector_single, null);
            dialog.setContentView(contentView);
            bindViews(contentView);
            wheelView.setAdapter(new ArrayWheelAdapter<String>(items));
            wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedIndex = index;
                }
            });

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full width and content height, so the sheet spans the bottom edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);

            return dialog;
        }

        private void bindViews(View contentView) {
            wheelView = (WheelView) contentView.findViewById(R.id.wheelview);
            titleView = (TextView) contentView.findViewById(R.id.tv_title);
            cancelView = (TextView) contentView.findViewById(R.id.tv_cancle);
            confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);


            // title is read once here during build, so setTitle must come before build for the
            // text to appear.
            titleView.setText(title + "");

            // Non-cyclic, so the wheel stops at the first and last items instead of wrapping.
            wheelView.setCyclic(false);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it may be set before or after
                    // build.
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(selectedIndex);
                    }
                    dialog.cancel();
                }
            });


        }

        public SingleSelectorBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SingleSelectorBuilder setOnItemSelectedListener(ItemSelectListener listener) {
            this.itemSelectListener = listener;
            return this;
        }

        private ItemSelectListener itemSelectListener;

        /**
         * Receives the position in the items list passed to the builder's constructor.
         */
        public interface ItemSelectListener {

            void onItemSelected(int index);

        }

    }

}
