/*
 * Binds contact rows for SectionedListAdapter. Each WheelItem's display info and number go into
 * two TextViews nested inside the row's infoRowContainer view.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;

import app.callback.WheelItem;

import java.util.List;

public class ContactAdapter extends SectionedListAdapter {
    public ContactAdapter(Context context, int layoutNum, List<WheelItem> items) {
        super(context, layoutNum, items);
    }

    @Override
    public void bindItemText(View v, WheelItem contact, int position){
        // Both TextViews are looked up under infoRowContainer, so the row layout must nest tv_name
        // and tv_mobile inside it.
        View infoView = v.findViewById(R.id.infoRowContainer);
        TextView ivContactHeadImg = (TextView)infoView.findViewById(R.id.tv_name);
        TextView ivContactName = (TextView)infoView.findViewById(R.id.tv_mobile);
        ivContactHeadImg.setText(contact.getDisplayInfo());
        ivContactName.setText(contact.getNumber());
    }
}
