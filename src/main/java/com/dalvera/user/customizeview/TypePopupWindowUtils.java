/*
 * Shows a full-width drop-down popup with a three-column grid of type entries and reports what the
 * user picks. setup builds the popup, grid and adapter once, from the constructor. Picking an
 * entry reports its index to the listener, stores it and dismisses the popup. Any dismissal then
 * reports the stored index through onPopupDismissed. show refuses to open when there are no types.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.TypePopupAdapter;
import com.dalvera.user.bean.TypePopupDean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型弹窗
 */

public class TypePopupWindowUtils implements View.OnClickListener {

    private Context context;

    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private View closeView;

    /**
     * With the context-only constructor this stays an empty list, so show returns false for that
     * instance.
     */
    private List <TypePopupDean> types = new ArrayList <>();
    private TypePopupAdapter adapter;

    private OnTypeSelectListener listener;
    /**
     * The last index picked. It starts at 0 and persists across showings, so a dismissal without a
     * new pick reports the previous value.
     */
    private int selectedIndex;

    public TypePopupWindowUtils(Context context, List <TypePopupDean> types) {
        this.context = context;
        // types must be assigned before setup runs, because setup hands the list to the adapter.
        this.types = types;
        setup();
    }

    public TypePopupWindowUtils(Context context) {
        this.context = context;
        setup();
    }

    private void setup() {
        popupWindow = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.type_popup_window, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.type_popup_window_recycler);
        closeView = view.findViewById(R.id.type_popup_window_close);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);//若为false，点击返回按钮就不会起作用
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // This later call overrides the true set above, so outside touches end up disabled.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);//取消半透明阴影
        popupWindow.setBackgroundDrawable(cd);

        popupWindow.update();

        closeView.setOnClickListener(this);

        adapter = new TypePopupAdapter(context, types);
        recyclerView.setAdapter(adapter);
        adapter.setSelectListener(new TypePopupAdapter.OnTypePopupSelectListener() {
            @Override
            public void onSelect(int index) {
                // The listener hears the pick first; dismissPopup then triggers onPopupDismissed
                // with the same index.
                if (listener != null) listener.onTypeSelected(index);
                selectedIndex = index;
                dismissPopup();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The second argument is always true.
                if (listener != null) listener.onPopupDismissed(selectedIndex, true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered with this handler.
        switch (v.getId()) {
            case R.id.type_popup_window_close:
                if (popupWindow == null) return;
                popupWindow.dismiss();
                break;
        }
    }

    public void dismissPopup() {
        if (popupWindow == null) return;
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow == null) return false;
        return popupWindow.isShowing();
    }

    public boolean show(View anchor) {
        if (popupWindow == null) return false;
        // With null or empty types nothing is shown and false is returned.
        if (types == null || types.size() <= 0) return false;
        // Opens directly below the anchor view.
        popupWindow.showAsDropDown(anchor);
        return true;
    }

    public void setListener(OnTypeSelectListener l) {
        listener = l;
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(int index);

        void onPopupDismissed(int index, boolean dismissed);
    }
}
