// Stand-in for IndexableRecyclerView's IndexableLayout: a RecyclerView of the entities grouped by first letter, with a side index bar.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;
    private static Transliterator toPinyin;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final List<IndexableHeaderAdapter<?>> headers = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> letterPositions = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();
    private LinearLayoutManager layoutManager;
    private IndexableAdapter<?> adapter;
    private TextView overlay;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
        setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rowAdapter);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    /** Shows the touched index letter large in the middle of the list. */
    public void setOverlayStyle_Center() {
        if (overlay == null) {
            overlay = new TextView(getContext());
            overlay.setGravity(Gravity.CENTER);
            overlay.setTextColor(Color.WHITE);
            overlay.setTextSize(36);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x99000000);
            background.setCornerRadius(dp(8));
            overlay.setBackground(background);
            overlay.setVisibility(GONE);
            addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
        }
    }

    public void setAdapter(IndexableAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setDataObserver(this::rebuild);
        rebuild();
    }

    public void addHeaderAdapter(IndexableHeaderAdapter<?> header) {
        headers.add(header);
        rebuild();
    }

    /**
     * Header rows first, then the entities sorted by the pinyin of getFieldIndexBy(), under a title
     * row for each first letter ('#' for the rest).
     */
    private void rebuild() {
        rows.clear();
        letters.clear();
        letterPositions.clear();
        for (IndexableHeaderAdapter<?> header : headers) {
            addLetter(header.index);
            if (header.indexTitle != null) {
                rows.add(new Row(TYPE_TITLE, header.indexTitle, null));
            }
            for (Object item : header.datas) {
                Row row = new Row(header.getItemViewType(), null, item);
                row.header = header;
                rows.add(row);
            }
        }
        List<? extends IndexableEntity> items = adapter == null ? null : adapter.getItems();
        if (items != null) {
            List<Row> content = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity entity = items.get(i);
                String pinyin = pinyin(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(pinyin);
                char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
                Row row = new Row(TYPE_CONTENT, first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#", entity);
                row.sortKey = pinyin;
                row.originalPosition = i;
                content.add(row);
            }
            // Letters in order, '#' after 'Z'; within a letter by the whole pinyin.
            Collections.sort(content, (a, b) -> {
                int byLetter = Boolean.compare(a.title.equals("#"), b.title.equals("#"));
                if (byLetter == 0) {
                    byLetter = a.title.compareTo(b.title);
                }
                return byLetter != 0 ? byLetter : a.sortKey.compareTo(b.sortKey);
            });
            String letter = null;
            for (int i = 0; i < content.size(); i++) {
                Row row = content.get(i);
                if (!row.title.equals(letter)) {
                    letter = row.title;
                    addLetter(letter);
                    rows.add(new Row(TYPE_TITLE, letter, null));
                }
                row.currentPosition = i;
                rows.add(row);
            }
        }
        rowAdapter.notifyDataSetChanged();
        indexBar.invalidate();
    }

    private void addLetter(String letter) {
        letters.add(letter);
        letterPositions.add(rows.size());
    }

    private static String pinyin(String text) {
        if (text == null) {
            return "";
        }
        // Chinese is read as pinyin where the system has ICU (Android 7 and up).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (toPinyin == null) {
                toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
            }
            return toPinyin.transliterate(text).trim();
        }
        // Below Android 7 the text is only upper-cased, so a Chinese name gets no pinyin and is
        // filed under '#'. The library turns Chinese into pinyin on every Android version.
        return text.trim().toUpperCase();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static class Row {
        final int type;
        final String title;
        final Object item;
        IndexableHeaderAdapter<?> header;
        String sortKey;
        int originalPosition;
        int currentPosition;

        Row(int type, String title, Object item) {
            this.type = type;
            this.title = title;
            this.item = item;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                final RecyclerView.ViewHolder holder = adapter.onCreateContentViewHolder(parent);
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    IndexableAdapter.OnItemContentClickListener listener = adapter.getContentClickListener();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        Row row = rows.get(position);
                        listener.onItemClick(v, row.originalPosition, row.currentPosition, row.item);
                    }
                });
                return holder;
            }
            for (IndexableHeaderAdapter<?> header : headers) {
                if (header.getItemViewType() == viewType) {
                    return header.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("no header adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else if (row.type == TYPE_CONTENT) {
                ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row.item);
            } else {
                ((IndexableHeaderAdapter) row.header).onBindContentViewHolder(holder, row.item);
            }
        }
    }

    /** The letters down the side; touching one scrolls its group to the top. */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
            paint.setColor(0xFF666666);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(11));
        }

        private float cellHeight() {
            return letters.isEmpty() ? 0 : Math.min(getHeight() / (float) letters.size(), paint.getTextSize() * 1.6f);
        }

        private float top() {
            return (getHeight() - cellHeight() * letters.size()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = cellHeight();
            for (int i = 0; i < letters.size(); i++) {
                float y = top() + cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (overlay != null) {
                    overlay.setVisibility(GONE);
                }
                return true;
            }
            int i = (int) ((event.getY() - top()) / cellHeight());
            i = Math.max(0, Math.min(letters.size() - 1, i));
            layoutManager.scrollToPositionWithOffset(letterPositions.get(i), 0);
            if (overlay != null) {
                overlay.setText(letters.get(i));
                overlay.setVisibility(VISIBLE);
            }
            return true;
        }
    }
}
