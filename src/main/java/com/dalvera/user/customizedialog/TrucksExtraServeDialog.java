/*
 * Shows, on construction, a bottom sheet listing extra services, each row with an icon, title,
 * charge text and a checkbox tied to the same index of the caller's Boolean list. Tapping a row
 * flips that entry in place and redraws the list. Confirm passes the same list object to the
 * callback and closes the sheet, while the close icon only closes it. Since edits go straight into
 * the caller's list, toggles made before closing with the icon remain in it.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.bean.TrucksCarInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TrucksExtraServeDialog {

    /**
     * Kept for the adapter, which inflates its rows with it.
     */
    private Context context;
    private List<Boolean> selections = new ArrayList<>();

    /**
     * selections must hold a non-null entry for every service index, since rows read and write it
     * by position; selectionCallback must be non-null, as confirm calls it without a check.
     */
    public TrucksExtraServeDialog(Context context, List<Boolean> selections, List<TrucksCarInfoBean.ServiceDataBean> serviceDataBeans, final SelectionCallback selectionCallback){
        this.context = context;
        this.selections = selections;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_trucks_extra_serve, null);
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        // These in-place edits of the window attributes take effect because they happen before
        // show adds the window; MATCH_PARENT stretches the sheet across the screen.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.show();

        ImageView cancelImage = view.findViewById(R.id.iv_close);
        Button confirmBtn = view.findViewById(R.id.btn_confirm);
        ListView mListView = view.findViewById(R.id.mListView);

        cancelImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The adapter reads selections through the enclosing instance, so it works on the same
        // list the callback later receives.
        ServiceAdapter serviceAdapter = new ServiceAdapter(serviceDataBeans);
        mListView.setAdapter(serviceAdapter);

        confirmBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                selectionCallback.onSelectionConfirmed(selections);
                dialog.dismiss();
            }
        });

    }

    public interface SelectionCallback{
        void onSelectionConfirmed(List<Boolean> selections);
    }

    public class ServiceAdapter extends BaseAdapter{
        List<TrucksCarInfoBean.ServiceDataBean> serviceDataBeans;

        public ServiceAdapter(List<TrucksCarInfoBean.ServiceDataBean> serviceDataBeans){
            this.serviceDataBeans = serviceDataBeans;
        }

        @Override
        public int getCount() {
            // A null service list shows an empty sheet.
            return serviceDataBeans == null ? 0 : serviceDataBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceDataBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Any exception while binding, for example an index past the end of selections, is
            // printed and the partly bound row is still returned.
            try {
                ServiceViewHolder holder = null;

                // Holder pattern: a new row stores its looked-up views as its tag, and a recycled
                // row reuses them.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_trucks_extra_serve, null);
                    holder = new ServiceViewHolder();
                    holder.checkBox = convertView.findViewById(R.id.iv_sign_checkbox);
                    holder.itemLayout = convertView.findViewById(R.id.ll_sign);
                    holder.nameText = convertView.findViewById(R.id.tv_name);
                    holder.extraText = convertView.findViewById(R.id.tv_extra_text);
                    holder.iconImage = convertView.findViewById(R.id.iv_img);
                    convertView.setTag(holder);
                } else {
                    holder = (ServiceViewHolder) convertView.getTag();
                }

                if (selections.get(position)) {
                    holder.checkBox.setImageResource(R.drawable.trucks_icon_checkbox_sel);
                } else {
                    holder.checkBox.setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                }

                // Concatenation with empty strings turns a null title or charge text into the word
                // null rather than throwing.
                holder.nameText.setText("" + serviceDataBeans.get(position).getTitle());
                holder.extraText.setText("   (" + serviceDataBeans.get(position).getCharge_text() + ")");

                // Icons follow list position, not service data: rows 0 to 3 get four fixed icons,
                // and any later row, say position 5, reuses the row 1 icon.
                switch (position){
                    case 0:
                        holder.iconImage.setImageResource(R.drawable.trucks_carry_icon);
                        break;
                    case 1:
                        holder.iconImage.setImageResource(R.drawable.trucks_packup_icon);
                        break;
                    case 2:
                        holder.iconImage.setImageResource(R.drawable.trucks_trolley_icon);
                        break;
                    case 3:
                        holder.iconImage.setImageResource(R.drawable.trucks_bill_icon);
                        break;
                    default:
                        holder.iconImage.setImageResource(R.drawable.trucks_packup_icon);
                        break;
                }

                // The listener is reattached on every bind, so it always targets this row's
                // current position and holder.
                final ServiceViewHolder finalHolder = holder;
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the entry at this position, updates the checkbox at once, then
                        // notifies the adapter so the visible rows rebind.
                        if (selections.get(position)) {
                            selections.set(position, false);
                            finalHolder.checkBox.setImageResource(R.drawable.trucks_icon_checkbox_unsel);
                        } else {
                            finalHolder.checkBox.setImageResource(R.drawable.trucks_icon_checkbox_sel);
                            selections.set(position, true);
                        }
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    class ServiceViewHolder {
        ImageView iconImage, checkBox; TextView nameText, extraText; LinearLayout itemLayout;
    }
}
