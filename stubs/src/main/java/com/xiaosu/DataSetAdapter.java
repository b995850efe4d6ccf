// Stand-in for VerticalRollingTextView's DataSetAdapter: the list the view rolls through and the text shown for each item.
package com.xiaosu;

import java.util.List;

public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract String text(T data);

    int getCount() {
        return data.size();
    }

    String getText(int index) {
        return text(data.get(index));
    }
}
