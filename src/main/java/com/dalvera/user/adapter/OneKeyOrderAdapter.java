/*
 * Lists one-key order entries as editable cards and adds one footer row after the data when the
 * list is not empty. Depending on isCopy, each card shows either the photo-info block or the
 * copy-info block, along with a two-digit order number, a remark and a receiver phone. Edits to
 * the remark and phone fields are written back into the bean in orders only while that field has
 * focus. A TextWatcher is attached when the field gains focus and removed when it loses focus.
 * Delete and photo taps are passed by position to listeners, which must be set before the first
 * tap.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.BizOneKeyOrderBean;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.BitmapUtils;

import java.util.List;

public class OneKeyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View footView;
    private ProgressBar progressBar;
    private TextView footText;
    private Context context;
    private List<BizOneKeyOrderBean> orders;

    //接口变量
    private OnOneKeyDeleteClickListener deleteListener;
    private OnOneKeyPhotoClickListener photoListener;
    /**
     * 构造方法
     */
    public OneKeyOrderAdapter(Context context, List<BizOneKeyOrderBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all. Otherwise the count is the number of entries plus
        // one footer slot; for example, 3 entries give 4 rows.
        return orders.size() == 0 ? 0 : orders.size() + 1;
    }

    /**
     * 最后一个位置返回1(Foot)，否则返回0(Item)
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // OneKeyFootViewHolder extends OneKeyOrderViewHolder, so the first instanceof check alone
        // would accept the footer. The second check keeps the footer position out of orders.get.
        if (holder instanceof OneKeyOrderViewHolder && !(holder instanceof OneKeyFootViewHolder)) {
            // An exception anywhere below is logged and skips the rest of this row's setup,
            // including the listener wiring.
            try {
                holder.itemView.setTag(position);
                final BizOneKeyOrderBean bean = orders.get(position);

                //图片订单是否显示
                if (bean.isCopy){
                    ((OneKeyOrderViewHolder) holder).photoInfoLayout.setVisibility(View.GONE);
                    ((OneKeyOrderViewHolder) holder).copyInfoLayout.setVisibility(View.VISIBLE);
                }else {
                    ((OneKeyOrderViewHolder) holder).copyInfoLayout.setVisibility(View.GONE);
                    ((OneKeyOrderViewHolder) holder).photoInfoLayout.setVisibility(View.VISIBLE);
                }

                ((OneKeyOrderViewHolder) holder).copyInfoEdit.setText(bean.quick_order_text);
                ((OneKeyOrderViewHolder) holder).contentEdit.setText(bean.mark_msg);
                ((OneKeyOrderViewHolder) holder).receivePhoneEdit.setText(bean.mobile+"");
                // Pads single-digit numbers to two places: 7 shows as "07", while 12 shows as
                // "12".
                if (bean.order_num < 10){
                    ((OneKeyOrderViewHolder) holder).addNumText.setText("0"+bean.order_num);
                }else {
                    ((OneKeyOrderViewHolder) holder).addNumText.setText(bean.order_num+"");
                }

                // The bitmap is decoded synchronously through BitmapUtils on every bind, so
                // scrolling back to a row decodes it again.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context,bean.img_src,1440.0F,900.0F);
                ((OneKeyOrderViewHolder) holder).photoView.setImageBitmap(bitmap);

                //删除Item
                ((OneKeyOrderViewHolder) holder).rlDeleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // There is no null check, so setOnDeleteClickListener must be called
                        // before any delete tap. The position passed is the one captured at bind
                        // time.
                        deleteListener.onDeleteClick(position);
                    }
                });

                ((OneKeyOrderViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // As with delete, setOnPhotoClickListener must be called before any photo
                        // tap.
                        photoListener.onPhotoClick(position);
                    }
                });

                //备注信息
                final TextWatcher contentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // Writes the trimmed remark into the bean at the bound position only
                            // while the field has focus. Changes made while the field is unfocused
                            // are ignored and not stored.
                            if (((OneKeyOrderViewHolder) holder).contentEdit.hasFocus()) {
                                Log.e("BizOneKeyAdapter", "有焦点更新数据  " + position);
                                orders.get(position).mark_msg = ((OneKeyOrderViewHolder) holder).contentEdit.getText().toString().trim();
                            } else {
                                Log.e("BizOneKeyAdapter", "无焦点不更新数据  " + position);
                            }
                        } catch (Exception e) {
                        }
                    }
                };

                //获取当前的焦点
                ((OneKeyOrderViewHolder) holder).contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Removing a watcher requires the same instance that was added, which is
                        // why the watcher is kept in a final local captured by this listener.
                        if (b) {
                            Log.e("BizOneKeyAdapter", "获取焦点->addTextChangedListener  " + position);
                            ((OneKeyOrderViewHolder) holder).contentEdit.addTextChangedListener(contentWatcher);
                        } else {
                            Log.e("BizOneKeyAdapter", "移除焦点->removeTextChangedListener  " + position);
                            ((OneKeyOrderViewHolder) holder).contentEdit.removeTextChangedListener(contentWatcher);
                        }
                    }
                });

                //联系人
                final TextWatcher mobileWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            if (((OneKeyOrderViewHolder) holder).receivePhoneEdit.hasFocus()) {
                                // Sets the border color: exactly 11 characters or an empty field
                                // gives the gray border, and any other length gives the red
                                // border, so 10 digits shows red. The trimmed text is stored in
                                // mobile whatever its length.
                                if (((OneKeyOrderViewHolder) holder).receivePhoneEdit.length() != 11) {
                                    if (((OneKeyOrderViewHolder) holder).receivePhoneEdit.length() != 0) {
                                        ((OneKeyOrderViewHolder) holder).receivePhoneLayout.setBackgroundResource(R.drawable.btn_red_corner_3);
                                    } else {
                                        ((OneKeyOrderViewHolder) holder).receivePhoneLayout.setBackgroundResource(R.drawable.btn_gray_corner_1);
                                    }
                                } else {
                                    ((OneKeyOrderViewHolder) holder).receivePhoneLayout.setBackgroundResource(R.drawable.btn_gray_corner_1);
                                }

                                //联系人监听
                                orders.get(position).mobile = ((OneKeyOrderViewHolder) holder).receivePhoneEdit.getText().toString().trim();
                            }
                        } catch (Exception e) {
                        }
                    }
                };

                ((OneKeyOrderViewHolder) holder).receivePhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Works like the remark field: the phone watcher is live only while this
                        // field has focus.
                        if (b) {
                            ((OneKeyOrderViewHolder) holder).receivePhoneEdit.addTextChangedListener(mobileWatcher);
                        } else {
                            ((OneKeyOrderViewHolder) holder).receivePhoneEdit.removeTextChangedListener(mobileWatcher);
                        }
                    }
                });


            } catch (Exception e) {
                // Logs and swallows any exception thrown while binding.
                AppUtils.LogUtils.log(e.getMessage() + "");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType 0 inflates a fresh card for each new holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_biz_onekey, parent, false);
            return new OneKeyOrderViewHolder(view);
        } else if (viewType == 1) {
            // Each time a footer is created it overwrites footView, progressBar and footText. The
            // footer starts hidden, with its spinner set to visible.
            footView = LayoutInflater.from(context).inflate(R.layout.item_foot_second, parent, false);
            footView.setVisibility(View.GONE);

            //默认隐藏流程 按需显示
            progressBar = (ProgressBar) footView.findViewById(R.id.progressBar);
            footText = (TextView) footView.findViewById(R.id.tv_item_foot_content);
            progressBar.setVisibility(View.VISIBLE);

            return new OneKeyFootViewHolder(footView);
        }
        return null;
    }

    /**
     * 设置删除监听
     */
    public void setOnDeleteClickListener(OnOneKeyDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 设置照片监听
     */
    public void setOnPhotoClickListener(OnOneKeyPhotoClickListener listener) {
        this.photoListener = listener;
    }

    /**
     * 点击按钮监听
     */
    public interface OnOneKeyDeleteClickListener {
        /**
         * Receives the position captured when the card was bound.
         */
        void onDeleteClick(int position);
    }

    /**
     * 照片点击监听
     */
    public interface OnOneKeyPhotoClickListener {
        /**
         * Receives the position captured when the card was bound.
         */
        void onPhotoClick(int position);
    }

    /**
     * ViewHolder
     */
    public class OneKeyOrderViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public EditText contentEdit;
        private RelativeLayout rlDeleteLayout,photoInfoLayout,copyInfoLayout,receivePhoneLayout;
        private TextView addNumText;
        private EditText copyInfoEdit;
        private EditText receivePhoneEdit;

        public OneKeyOrderViewHolder(View itemView) {
            super(itemView);
            rlDeleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            photoView = (ImageView) itemView.findViewById(R.id.img_photo);
            contentEdit = (EditText) itemView.findViewById(R.id.et_content);
            addNumText = (TextView)itemView.findViewById(R.id.tv_order_addnum);
            photoInfoLayout=(RelativeLayout)itemView.findViewById(R.id.rl_photo_info);
            copyInfoLayout = (RelativeLayout)itemView.findViewById(R.id.rl_copy_info);
            copyInfoEdit = (EditText) itemView.findViewById(R.id.et_copy_info);
            receivePhoneLayout = (RelativeLayout)itemView.findViewById(R.id.rl_receive_phone);
            receivePhoneEdit = (EditText)itemView.findViewById(R.id.et_receive_phone);


        }
    }

    /**
     * 底部跟View
     */
    private class OneKeyFootViewHolder extends OneKeyOrderViewHolder {
        /**
         * Runs the item holder's view lookups against the footer layout. Any id missing from that
         * layout leaves its field null, which does no harm because the footer position is never
         * bound.
         */
        public OneKeyFootViewHolder(View itemView) {
            super(itemView);
        }
    }
}
