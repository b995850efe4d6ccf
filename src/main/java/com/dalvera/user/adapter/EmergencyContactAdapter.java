/*
 * Shows a list of AddAddressBean entries as contact rows with name and phone number, and hides any
 * entry whose city is non-empty by collapsing its row to zero size. The list given to the
 * constructor is used directly, so later changes to it show up once the owner notifies the
 * adapter. A tap on a visible row's content area hands that row's position to the
 * ContactCallListener set through setCallListener.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.AddAddressBean;

import java.util.ArrayList;
import java.util.List;

/*
* 紧急联系人
* */
public class EmergencyContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ContactCallListener callListener;
    private List<AddAddressBean> contacts= new ArrayList<>();

    public EmergencyContactAdapter(Context context,List<AddAddressBean>  sharedContact){
        this.context=context;
        this.contacts=sharedContact;
    }

    @Override
    public int getItemCount() {
        // Both branches give contacts.size(). Hidden rows are still counted, so positions always
        // match list indexes.
        int itemCount = contacts.size()==0?0:contacts.size();
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        AddAddressBean  contact = contacts.get(position);
        // Entries with a city stay in the list but are collapsed. The entry at index 2 therefore
        // still binds at position 2 even when it is not shown.
        if(!TextUtils.isEmpty(contact.city)) {
            setItemVisible(false,holder);
        }else {
            // The cast holds because onCreateViewHolder only ever creates ContactViewHolder.
            ContactViewHolder common = (ContactViewHolder) holder;
            common.nameView.setText(contact.linkman);
            common.phoneView.setText(contact.mobile);
            // The listener is replaced on every bind so the captured position belongs to this row.
            // setCallListener must be called before any tap, because the click calls the listener
            // without a null check.
            common.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callListener.onContactClick(position);
                }
            });
            setItemVisible(true,holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_emergency_contact, parent, false);
        return new EmergencyContactAdapter.ContactViewHolder(view);
    }

    public void setCallListener(ContactCallListener callListener) {
        this.callListener=callListener;
    }

    public interface ContactCallListener{
        void onContactClick(int position);
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView stateView;
        private TextView phoneView;
        private RelativeLayout contentLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
            stateView = (TextView) itemView.findViewById(R.id.tv_contact_state);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_contact_img);
            phoneView = (TextView) itemView.findViewById(R.id.tv_contact_phone);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.cl_contact);
        }
    }

    /**
     * Hiding sets GONE and zero width and height. Showing restores WRAP_CONTENT height,
     * MATCH_PARENT width and VISIBLE, so a recycled holder that was hidden for one entry is sized
     * again for the next.
     */
    public void setItemVisible(boolean isVisible, RecyclerView.ViewHolder halfTimeHolder) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) halfTimeHolder.itemView.getLayoutParams();
        if (isVisible) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            halfTimeHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            halfTimeHolder.itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        // Setting the params again applies the changed size to the item view.
        halfTimeHolder.itemView.setLayoutParams(params);
    }
}
