/*
 * Shows a product's image, price, quantity, spec and name next to editable fields for the
 * receiver's area, detailed address, phone, name and an order remark. onCreate sets the layout,
 * limits swipe-to-go-back to the left edge and paints the status bar white. It calls initView
 * last, because the view lookups need the inflated layout. The back button closes the screen and
 * returns to whichever activity started it.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ExchangeAddressActivity extends SwipeBackActivity {
    /*商品图片*/
    private ImageView productImage;
    /*商品价格*/
    private TextView productPrice;
    /*购买数量*/
    private TextView buyNumber;
    /*规格名称*/
    private TextView specsName;
    /*商品名称*/
    private TextView productName;
    /*收货地区*/
    private EditText receiverAreaInput;
    /*收货详细地址*/
    private EditText addressDetailInput;
    /*收货人手机号*/
    private EditText receiverPhoneInput;
    /*收货人*/
    private EditText receiverNameInput;
    /*订单备注*/
    private EditText orderRemarkInput;

    /**
     * Caches each view by its id into the matching field. An id that is absent from
     * activity_exchange_address makes findViewById return null, and the field then stays null
     * until it is first used.
     */
    private void initView() {
        this.productImage = (ImageView) findViewById(R.id.iv_product_image);
        this.productPrice = (TextView) findViewById(R.id.tv_product_price);
        this.buyNumber = (TextView) findViewById(R.id.tv_buy_number);
        this.specsName = (TextView) findViewById(R.id.tv_specs_name);
        this.productName = (TextView) findViewById(R.id.tv_product_name);

        this.receiverAreaInput = (EditText) findViewById(R.id.et_receiver_area_value);
        this.addressDetailInput = (EditText) findViewById(R.id.et_address_detail_value);
        this.receiverPhoneInput = (EditText) findViewById(R.id.et_receiver_phone_value);
        this.receiverNameInput = (EditText) findViewById(R.id.et_receiver_value);
        this.orderRemarkInput = (EditText) findViewById(R.id.et_order_remark_value);
        // Closing with finish() pops this activity off the back stack, just as the left-edge swipe
        // does.
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_exchange_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, since findViewById only searches the content view set here.
        setContentView(R.layout.activity_exchange_address);
        // Only a drag that starts at the left edge is tracked, so a drag from any other edge does
        // not dismiss the screen.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBar(getResources().getColor(R.color.white));
        initView();
    }
}
