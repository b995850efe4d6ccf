/*
 * Shows picked bitmaps together with an add cell, where a null entry in the list stands for the
 * add button. getItemViewType gives type 0 for a bitmap and type 1 for null, and
 * onCreateViewHolder inflates the matching layout. The holder then looks up only that layout's
 * views. Tapping an image's clear icon removes it from the list and tells the listener. Tapping an
 * image or the add cell also goes to the listener, except that the add cell declines once the list
 * holds four entries.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TrucksOrderExtraImageAdapter extends RecyclerView.Adapter<TrucksOrderExtraImageAdapter.ImageViewHolder> {
    private Context context;
    /**
     * setImages replaces this with the caller's list itself, so removals made here also change the
     * caller's list.
     */
    private List<Bitmap> images = new ArrayList<>();
    /**
     * Public, and also set through setOnImageActionListener; every callback checks it for null
     * first.
     */
    public ImageActionListener listener;

    public interface ImageActionListener {

        void onAddImage();

        void onRemoveImage(int position);

        void onImageClick(int position);
    }

    public TrucksOrderExtraImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    // A null entry stands for the "add image" cell
    @Override
    public int getItemViewType(int position) {
        // Type 0 means a bitmap row and type 1 the add cell; onCreateViewHolder and the holder use
        // the same two numbers.
        return images.get(position)!=null?0:1;
    }

    public void setImages(List<Bitmap> carBeanList) {
        this.images = carBeanList;
        notifyDataSetChanged();
    }

    @Override
    public TrucksOrderExtraImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Only types 0 and 1 can occur, since getItemViewType returns nothing else.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_trucks_order_img,
                        parent, false);
            break;
            case 1:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_trucks_order_img_add,
                        parent, false);
            break;
        }
        return new ImageViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(TrucksOrderExtraImageAdapter.ImageViewHolder holder, final int position) {
        // This branch matches the view type, so only the views looked up for that type are used
        // here.
        if (images.get(position) != null) {
            holder.imageView.setImageBitmap(images.get(position));
            holder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the shared list first, then tells the listener the
                    // removed position, then rebinds every row, because all later positions move
                    // down by one.
                    images.remove(position);
                    if (listener != null) {
                        listener.onRemoveImage(position);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position);
                    }
                }
            });
        } else {
            holder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count includes the null add entry, e.g. three bitmaps plus the add cell
                    // make four, in which case a long toast is shown and onAddImage is not called.
                    if (images.size()==4){
                        ToastUtils.showLongToast(context,"最多三张照片");
                    }else {
                        if (listener != null) {
                            listener.onAddImage();
                        }
                    }

                }
            });
        }
    }

    public void setOnImageActionListener(TrucksOrderExtraImageAdapter.ImageActionListener listener) {
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView addImageView;
        ImageView clearView;
        ImageView imageView;

        /**
         * Looks up only the views that exist in the layout for the given type; the views for the
         * other type stay null.
         */
        public ImageViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType){
                case 0:
                    this.clearView = itemView.findViewById(R.id.iv_clear);
                    this.imageView = itemView.findViewById(R.id.iv_img);
                    break;
                case 1:
                    this.addImageView = itemView.findViewById(R.id.iv_img_add);
                    break;
            }
        }
    }
}
