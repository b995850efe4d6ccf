// Stand-in for IndexableRecyclerView's IndexableAdapter: the entities an IndexableLayout lists and the holders for titles and rows.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private List<T> datas;
    private OnItemContentClickListener<T> contentClickListener;
    private Runnable dataObserver;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        this.datas = datas;
        if (dataObserver != null) {
            dataObserver.run();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    List<T> getItems() {
        return datas;
    }

    OnItemContentClickListener<T> getContentClickListener() {
        return contentClickListener;
    }

    void setDataObserver(Runnable observer) {
        this.dataObserver = observer;
    }

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition the entity's place in the list given to setDatas
         * @param currentPosition  its place in the sorted list
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
