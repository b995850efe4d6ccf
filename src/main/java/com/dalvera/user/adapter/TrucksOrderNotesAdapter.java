/*
 * Shows order note tags as a multi-choice list in which each tag toggles on its own. Selected tags
 * use the selected shape with white text, and the others use the plain shape with grey text.
 * setNotes loads the tags with none selected. A tap flips that tag's flag, rebinds the rows and
 * then reports the position and its new state to the listener. The selection is kept in
 * selectedFlags, which runs parallel to notes by index.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.TrucksCarInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TrucksOrderNotesAdapter extends RecyclerView.Adapter<TrucksOrderNotesAdapter.NoteViewHolder> {
    private Context context;
    public OnNoteSelectListener listener;
    private List<TrucksCarInfoBean.TagListBean> notes;
    /**
     * Holds one flag per note at the same index; binding reads it by position, so it must be at
     * least as long as notes.
     */
    private List<Boolean> selectedFlags;

    public interface OnNoteSelectListener {
        void onNoteSelected(int num, boolean isSele);
    }


    public TrucksOrderNotesAdapter(Context context){
        this.context = context;
        notes = new ArrayList<>();
        selectedFlags = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }


    @Override
    public TrucksOrderNotesAdapter.NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_trucks_order_notes_list,
                parent, false);
        return new TrucksOrderNotesAdapter.NoteViewHolder(itemView);
    }

    public void setNotes(List<TrucksCarInfoBean.TagListBean> carBeanList) {
        // A null list is ignored, and the previous notes stay shown.
        if (carBeanList == null) {
            return;
        }
        this.notes = carBeanList;
        // Every note starts unselected, so two notes add false, false.
        for (int i = 0; i < notes.size(); i++) {
            selectedFlags.add(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TrucksOrderNotesAdapter.NoteViewHolder holder, final int position) {
        // Concatenating with an empty string shows a null text as "null" instead of failing.
        holder.noteText.setText(""+notes.get(position).getText());
        if (selectedFlags.get(position)){
            holder.noteText.setBackgroundResource(R.drawable.shape_order_notes_is);
            holder.noteText.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.noteText.setBackgroundResource(R.drawable.shape_order_notes);
            holder.noteText.setTextColor(Color.parseColor("#9F9F9F"));
        }
        holder.noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs before the listener call, so the reported flag is the new state;
                // for example, tapping an unselected tag reports true.
                toggleNote(position);
                if (listener != null) {
                    listener.onNoteSelected(position,selectedFlags.get(position));
                }
            }
        });
    }
    /**
     * Flips only the tapped flag and leaves the others alone, so several notes can be selected at
     * once; all rows are then rebound.
     */
    private void toggleNote(int position) {
        if (selectedFlags.get(position)) {
            selectedFlags.set(position, false);
        } else {
            selectedFlags.set(position, true);
        }

        notifyDataSetChanged();
    }

    public void setOnNoteSelectListener(TrucksOrderNotesAdapter.OnNoteSelectListener listener) {
        this.listener = listener;
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        private TextView noteText;

        public NoteViewHolder(View itemView) {
            super(itemView);
            this.noteText = itemView.findViewById(R.id.tv_notes);
        }
    }
}
