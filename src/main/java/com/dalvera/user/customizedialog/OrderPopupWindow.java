/*
 * A PopupWindow listing plain text items in a ListView, shown below an anchor view and reporting
 * the picked item through SelectListener. addItems appends strings and marks the list stale;
 * showAt rebuilds the adapter only when that mark is set, measures the anchor and places the popup
 * from the right screen edge. Clicking a row dismisses the popup before calling the listener.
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
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.utils.DensityUtils2;

import java.util.ArrayList;

// 菜单栏弹窗
public class OrderPopupWindow extends PopupWindow {

    /**
     * Screen rectangle of the anchor, refilled by each showAt call; only its bottom is used for
     * placement.
     */
    private Rect popupBounds = new Rect();
    private final int[] anchorLocation = new int[2];//x,y位置
    private int gravity = Gravity.TOP | Gravity.RIGHT;

    private Activity activity;
    private ArrayList<String> items = new ArrayList<>();
    private ListView titleList;
    /**
     * Set by addItems and cleared by setupAdapter, so items added after a show appear only on the
     * next showAt.
     */
    private boolean needsRefresh;
    private SelectListener listener;

    public interface SelectListener{
        void onSelect(String item, int position);
    }

    public OrderPopupWindow(Activity activity, int w, int h, SelectListener listener) {

        this.activity = activity;
        this.listener = listener;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(w);
        setHeight(h);

        // An empty drawable gives the popup a non-null background, which older platform versions
        // need for outside touches and the back key to dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        View rootView = LayoutInflater.from(activity).inflate(R.layout.order_popup, null);
        setContentView(rootView);
        setupItemClick();
    }

    private void setupItemClick() {
        titleList = (ListView) getContentView().findViewById(R.id.title_list);
        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null){
                    // position indexes items directly, matching the adapter's getItem and
                    // getItemId.
                    listener.onSelect(items.get(position),position);
                }
            }
        });
    }

    private void setupAdapter() {
        // A fresh adapter is set rather than notifying the old one; it reads the shared items list
        // live.
        needsRefresh = false;
        titleList.setAdapter(new BaseAdapter() {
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
                TextView item;
                // Styling is applied only to newly created rows; recycled rows keep it and just
                // get new text.
                if (convertView == null) {
                    TextView t = new TextView(activity);
                    t.setTextColor(activity.getResources().getColor(R.color.gray20));
                    t.setTextSize(16);
                    t.setGravity(Gravity.CENTER);
                    t.setPadding(0, 20, 0, 20);
                    t.setSingleLine(true);
                    item = t;
                } else {
                    item = (TextView) convertView;
                }
                item.setText(items.get(position));
                return item;
            }
        });
    }

    public void showAt(View anchor) {
        anchor.getLocationOnScreen(anchorLocation);
        popupBounds.set(anchorLocation[0],
                anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());
        if (needsRefresh) {
            setupAdapter();
        }
        // Example: an anchor at screen y 100 with height 48 has bottom 148; if dp2px gives 24px
        // for 8dp, y is 124 and the popup overlaps the anchor by 24px. With TOP|RIGHT gravity, x
        // puts it 20px in from the right screen edge.
        int margin = DensityUtils2.dp2px(activity, 8f);
        int x = 20;
        int y = popupBounds.bottom - margin;
        showAtLocation(anchor, gravity, x, y);
    }

    public void addItems(String... strings) {
        // A null array is ignored; null elements and duplicates are appended as they are.
        if (strings != null) {
            for (String item : strings) {
                this.items.add(item);
                needsRefresh = true;
            }
        }
    }
}
