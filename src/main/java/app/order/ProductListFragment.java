/*
 * Inflates the product list layout and sets up its RecyclerView as a two-column grid; no adapter
 * is attached here, so the grid shows no rows.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;

public class ProductListFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The span count of 2 places items in two columns, filled row by row.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(glm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_list, container,false);
        getArguments();
        initRecyclerView();
        return rootView;
    }
}
