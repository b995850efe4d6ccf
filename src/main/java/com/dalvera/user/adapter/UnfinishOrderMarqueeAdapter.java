/*
 * Feeds unfinished-order summaries to an XMarqueeView, one scrolling line per entry in mDatas.
 * Each line shows the entry's sum and a label chosen by its order_type ("truck", "drive" or
 * anything else), with the entry's name inserted. Tapping the unfinished-order text opens an order
 * list screen. Truck entries always go to TrucksOrderIndexActivity, other entries go to the screen
 * chosen by the constructor's type, and the entry's type_type picks the unfinished_order extra.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.bean.UnfinishOrderBean;
import com.stx.xmarqueeview.XMarqueeView;
import com.stx.xmarqueeview.XMarqueeViewAdapter;

import java.util.List;

public class UnfinishOrderMarqueeAdapter extends XMarqueeViewAdapter<UnfinishOrderBean> {
    private Context context;
    /**
     * Picks the screen for non-truck orders: 0 and 3 go to OrderIndexActivity (3 also adds
     * is_driver), 1 goes to GalraNixOrderActivity, and 2 goes to MajorOrderIndexActivity. Any other
     * value leaves the intent without a target class.
     */
    private  int type;

    public UnfinishOrderMarqueeAdapter(List<UnfinishOrderBean> datas, Context context,int type) {
        super(datas);
        this.context = context;
        this.type = type;
    }

    @Override
    public View onCreateView(XMarqueeView parent) {
        // Inflates with a null parent, so the item root's layout params are not resolved against
        // the marquee.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.marqueeview_item, null);
    }

    @Override
    public void onBindView(View parent, View view, final int position) {
        TextView marqueeTextOne = (TextView) view.findViewById(R.id.marquee_tv_one);
        TextView roundView = (TextView)view.findViewById(R.id.tv_round);
        TextView numText = (TextView)view.findViewById(R.id.tv_num);
        TextView unfinisText = (TextView)view.findViewById(R.id.tv_unfinish_order);
        // Read once at bind time and captured by the click listener below.
        final int orderType = mDatas.get(position).getType_type();
        // type_type values other than 1, 2 and 3 leave the round view's background as it was.
        if (orderType==1){
            roundView.setBackgroundResource(R.drawable.broadcast);
        }else if (orderType==2){
            roundView.setBackgroundResource(R.drawable.broadcast);
        }else if (orderType==3){
            roundView.setBackgroundResource(R.drawable.broadcast);
        }

        String name  = mDatas.get(position).getName();
        String sum  = mDatas.get(position).getSum();
        String text ;
        // equals is called on getOrder_type(), so it must not be null.
        if (mDatas.get(position).getOrder_type().equals("truck")){
             text  = "个货车类订单【"+name+"】" + "...";
        }else if (mDatas.get(position).getOrder_type().equals("drive")){
             text  = "个代驾类订单【"+name+"】" + "...";
        } else {
            text  = "个快速类订单【"+name+"】" + "...";
        }
        numText.setText(sum);
        marqueeTextOne.setText(text);

        unfinisText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the data list is empty.
                if (mDatas.size()==0){
                    return;
                }
                Intent intent = new Intent();
                // Truck entries ignore the adapter's type entirely.
                if (mDatas.get(position).getOrder_type().equals("truck")){
                    intent.setClass(context, TrucksOrderIndexActivity.class);
                } else {
                    switch (type){
                        case 0:
                            intent.setClass(context, OrderIndexActivity.class);
                            break;
                        case 1:
                            intent.setClass(context, GalraNixOrderActivity.class);
                            break;
                        case 2:
                            intent.setClass(context, MajorOrderIndexActivity.class);
                            break;
                        case 3:
                            intent.setClass(context, OrderIndexActivity.class);
                            intent.putExtra("is_driver", "139");
                            break;
                    }
                }
                // Values 0 to 4 each map to their own unfinished_order extra. Any other value
                // opens the screen without this extra.
                if (orderType==0){
                    intent.putExtra("unfinished_order","pubilish");
                }else if (orderType==1){
                    intent.putExtra("unfinished_order","ongoing");
                }else if (orderType==2){
                    intent.putExtra("unfinished_order","waitConfirm");
                }else if (orderType==3){
                    intent.putExtra("unfinished_order","finished");
                }else if (orderType==4){
                    intent.putExtra("unfinished_order","onConfirm");
                }
                // Starts the activity through the context given to the constructor.
                context.startActivity(intent);
            }
        });
    }
}
