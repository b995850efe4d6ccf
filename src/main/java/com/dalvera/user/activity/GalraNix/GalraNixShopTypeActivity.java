/*
 * Lets the user pick one business-category tag from a four-column grid and submit it. initView
 * reads an intent extra and builds the presenter, and initData uses both, so it depends on
 * initView having run first. initData shows a progress dialog and asks the presenter to load tags
 * for the extra. onShopTypesLoaded then installs the list, the preselected id and an update flag.
 * A tapped tag's id goes into selectedId, and confirm sends that id with the same extra through
 * updateMajorTag only while the flag is true.
 */
package com.dalvera.user.activity.GalraNix;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.BizTypeAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.BizTypeBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.ShopTypeView;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.MajorTagPresenter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONObject;

public class GalraNixShopTypeActivity extends BaseStatusBarActivity implements View.OnClickListener ,
        ShopTypeView, BizTypeAdapter.OnTagClickListener {

    private RelativeLayout btnBack;
    /**
     * Replaced as a whole on every load; onTagClick indexes into it, so adapter positions must
     * refer to this same list.
     */
    private List<BizTypeBean> shopTypes = new ArrayList<>();
    private BizTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Comes from the "update" field of the load response; it gates the confirm action and picks
     * the button background.
     */
    private boolean canSubmit;
    private TextView confirmButton;
    private MajorTagPresenter presenter;
    /**
     * Starts as the server's selected_id and is overwritten on each tag tap; an empty value blocks
     * submission in onClick.
     */
    private String selectedId;
    /**
     * Passed unchanged to both loadMajorTags and updateMajorTag.
     */
    private String intentExtra;
    private SwipeBackLayout swipeBackLayout;


    @Override
    public void showErrorMessage(String errorMessage) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, errorMessage);
    }

    @Override
    public void onTagClick(int position) {
        // Both id and position go to the adapter so it can mark the chosen cell.
        selectedId = shopTypes.get(position).tag_id;
        adapter.setSelectedTagId(selectedId);
        adapter.setSelectedPosition(position);
    }

    @Override
    protected void initData() {
        // Stays up until onShopTypesLoaded or showErrorMessage dismisses it.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);

        presenter.loadMajorTags(intentExtra);
    }

    @Override
    protected void initView() {
        intentExtra = getIntent().getStringExtra("");
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        presenter = new MajorTagPresenter(this);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        confirmButton = (TextView) findViewById(R.id.tv_comfirm);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4 );
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void listener() {
        btnBack.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.galranix_type_activity;
    }

    @Override
    public void onShopTypesLoaded(JSONObject object) {
        shopTypes.clear();
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // optString and optBoolean fall back to empty and false on a missing key, so a response
        // without "update" leaves confirm disabled.
        selectedId = object.optString("selected_id");
        canSubmit = object.optBoolean("update");
        shopTypes = JSON.parseArray(object.optString("list"), BizTypeBean.class);
        // A new adapter is built on every load, seeded with the server's current selection.
        adapter = new BizTypeAdapter(this, shopTypes, selectedId);
        recyclerView.setAdapter(adapter);
        adapter.setOnTagClickListener(this);
        // Only the look changes here; the button stays clickable and onClick checks canSubmit
        // again.
        if (canSubmit) {
            confirmButton.setBackgroundResource(R.drawable.btn_big_oval_shape);
        } else {
            confirmButton.setBackgroundResource(R.drawable.btn_big_oval_greysholid_shape);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_comfirm:
                // The time gate is checked before the selection, so a closed window shows its
                // toast even when nothing is selected.
                if (!canSubmit){
                    ToastUtils.showShortToast(this, "未到修改经营品类的时间哦!");
                    return;
                }
                if (TextUtils.isEmpty(selectedId)) {
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                // Dismissed by onSubmitSuccess on success or by showErrorMessage on failure.
                Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
                presenter.updateMajorTag(selectedId, intentExtra);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmitSuccess(String message) {
        if(Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, "");
        finish();
    }
}
