/*
 * Lets the user edit a truck order's remark, either by typing or by toggling the note tags shown
 * in a four-column grid. initData loads the tags and any existing remark from the Intent, and
 * onNoteSelected rewrites the remark text each time the adapter reports a tag toggle. The confirm
 * button returns the trimmed remark to the caller.
 */
package com.dalvera.user.activity.trucks;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.TrucksOrderNotesAdapter;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.TrucksCarInfoBean;

import java.util.ArrayList;

/**
 * 订单备注 of a truck order. TrucksHomeActivity passes the note tags of truck/index ("list") and the
 * current remark ("order_remark"); tapping a tag adds its text to the remark or takes it out
 * again. "确定" returns RESULT_OK with the remark in "content" and the attached image ids in
 * "imgs" (none are attached here, so it is empty).
 */
public class TrucksOrderNotesActivity extends BaseActivity implements View.OnClickListener,
        TrucksOrderNotesAdapter.OnNoteSelectListener {
    private View backButton;
    private TextView titleText;
    private TextView confirmText;
    private EditText remarkEdit;
    private RecyclerView notesRecycler;
    private TrucksOrderNotesAdapter notesAdapter;
    /**
     * Starts empty so the adapter and onNoteSelected have a list to use even when the Intent
     * carries no tags.
     */
    private ArrayList<TrucksCarInfoBean.TagListBean> tagList = new ArrayList<>();

    @Override
    protected int getLayoutID() {
        return R.layout.activity_trucks_order_notes;
    }

    @Override
    protected void initView() {
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = (TextView) titleView.findViewById(R.id.top_title);
        titleText.setText("订单备注");
        remarkEdit = (EditText) findViewById(R.id.et_order_notes);
        confirmText = (TextView) findViewById(R.id.tv_notes_confirm);
        notesRecycler = (RecyclerView) findViewById(R.id.rv_order_notes);
        notesRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        notesAdapter = new TrucksOrderNotesAdapter(this);
        notesAdapter.setOnNoteSelectListener(this);
        notesRecycler.setAdapter(notesAdapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Returns null when the "list" extra is absent, in which case the empty list is kept.
        ArrayList<TrucksCarInfoBean.TagListBean> list = intent.getParcelableArrayListExtra("list");
        if (list != null) {
            tagList = list;
        }
        notesAdapter.setNotes(tagList);
        String orderRemark = intent.getStringExtra("order_remark");
        if (orderRemark != null) {
            remarkEdit.setText(orderRemark);
            // Puts the cursor after the existing remark so typing continues at the end.
            remarkEdit.setSelection(orderRemark.length());
        }
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onNoteSelected(int num, boolean isSele) {
        String tag = tagList.get(num).getText();
        String remark = remarkEdit.getText().toString();
        if (isSele) {
            if (!remark.contains(tag)) {
                // An empty or blank remark becomes just the tag; otherwise the tag follows the
                // trimmed remark after one space, so "fragile" plus "urgent" gives "fragile
                // urgent".
                remark = remark.trim().length() == 0 ? tag : remark.trim() + " " + tag;
            }
        } else {
            int index = remark.indexOf(tag);
            if (index >= 0) {
                // Cutting "urgent" out of "fragile urgent load" leaves "fragile  load"; collapsing
                // the double space and trimming gives "fragile load".
                remark = (remark.substring(0, index) + remark.substring(index + tag.length())).replace("  ", " ").trim();
            }
        }
        remarkEdit.setText(remark);
        // setText puts the cursor at the start, so it is moved back to the end.
        remarkEdit.setSelection(remark.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_notes_confirm:
                Intent data = new Intent();
                data.putExtra("content", remarkEdit.getText().toString().trim());
                // The caller always receives "imgs" as an empty string.
                data.putExtra("imgs", "");
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
