/*
 * A PopupWindow holding a ListView of TextIconItem rows whose views come from a caller-supplied
 * ItemRenderer, shown below an anchor with a click callback. Callers add items, set the renderer
 * and listener, then call showAt, which rebuilds the adapter only if items changed since the last
 * build and places the popup from the right screen edge. A row click dismisses the popup and then
 * reports the item and its position.
 */
package com.dalvera.user.customizedialog;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvera.user.R;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.TextIconItem;

import java.util.ArrayList;

/**
 * 自定义PopupWindow
 */
public class TitlePopupWindow extends PopupWindow {

    private Rect popupBounds = new Rect();
    private final int[] anchorLocation = new int[2];
    private int gravity = Gravity.TOP | Gravity.RIGHT;

    private Activity activity;
    private ArrayList<TextIconItem> items = new ArrayList<TextIconItem>();
    private ListView listView;
    /**
     * True after any accepted addItem until setupAdapter runs; items added while showing appear
     * only on the next showAt.
     */
    private boolean needsRefresh;
    private ItemClickListener listener;
    /**
     * Must be set before showAt with items, because getView calls it without a null check.
     */
    private ItemRenderer itemRenderer;

    /**
     * item点击回调接口
     */

    public interface ItemClickListener {
        void onItemClick(TextIconItem item, int position);
    }

    /**
     * 创建一个Popup
     */

    public TitlePopupWindow(Activity activity, int w, int h) {
        this.activity = activity;

        setFocusable(true);//获得焦点
        setTouchable(true);//初始化这个popup对触摸事件有反应
        setOutsideTouchable(true);//允许弹窗外触摸

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        setWidth(w);//为Popup设置一个固定的宽度
        setHeight(h);//为Popup设置一个固定的高度

        //为windows设置一个空的背景初始化这个
        setBackgroundDrawable(new BitmapDrawable());
        View rootView = LayoutInflater.from(activity).inflate(R.layout.title_popup, null);
        setContentView(rootView);
        setupItemClick();
    }

    private void setupItemClick() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // position maps straight into items, the same list the adapter serves.
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
    }

    /**
     * listView Adapter
     */

    private void setupAdapter() {
        needsRefresh = false;
        // The new adapter reads the items list directly, so it reflects the list's current
        // contents.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The renderer receives the whole list and must pick items.get(position) itself;
                // reusedView is the recycled row or null.
                return itemRenderer.render(position, convertView, parent, items);
            }
        });
    }

    /**
     * 在某个view下方显示弹窗
     *
     * @param anchor 锚点view
     */
    public void showAt(View anchor) {
        anchor.getLocationOnScreen(anchorLocation);//得到anchor在屏幕上的坐标位置
        popupBounds.set(anchorLocation[0],
                anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());
        if (needsRefresh) {
            setupAdapter();//更新adapter
        }
        // Example: an anchor bottom of 148px with dp2px giving 24px for 8dp yields y 124;
        // TOP|RIGHT gravity puts the popup's right edge 20px in from the screen's right edge.
        int margin = DensityUtils2.dp2px(activity, 8f);
        int x = 20;
        int y = popupBounds.bottom - margin;
        showAtLocation(anchor, gravity, x, y);
    }

    /**
     * 加入一个弹窗item
     *
     * @param appMessageItem 要加入的item
     */
    public void addItem(TextIconItem appMessageItem) {
        // Null items are ignored and leave needsRefresh untouched; duplicates are added again.
        if (appMessageItem != null) {
            this.items.add(appMessageItem);
            needsRefresh = true;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * item样式渲染
     *
     * @param render item渲染器
     */
    public void setItemRenderer(ItemRenderer render) {
        this.itemRenderer = render;
    }

    /**
     * 处理item view
     */
    public interface ItemRenderer {
        View render(int position, View reusedView, ViewGroup parent, ArrayList<TextIconItem> items);
    }
}
