/*
 * Fragment that inflates the address layout and ties its list to an empty view. The list hides and
 * the empty view shows while the list's adapter has no items; callers set that adapter through
 * getListView.
 */
package app.order;

import android.view.View;
import android.widget.ListView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseFragment;

public class AddressEmptyFragment extends BaseFragment {

    private ListView listView;
    private View emptyView;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_address;
    }

    @Override
    protected void bindViews(View view) {
        this.listView  = (ListView)view.findViewById(R.id.lv_content);
        this.emptyView = view.findViewById(R.id.emtpy);
    }

    @Override
    protected void initData() {
        // Needs bindViews to have set both fields first; otherwise listView is still null here.
        this.listView.setEmptyView(this.emptyView);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns null until bindViews has run.
     */
    public ListView getListView() {
        return this.listView;
    }
}
