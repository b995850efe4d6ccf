/*
 * Acts on the confirmation dialog opened by ChoiceListener: the right button deletes the
 * activity's order at its position when animate is set and cancels it otherwise, while the left
 * button does nothing.
 */
package com.dalvera.user.activity.dispatchOrder;

import com.dalvera.user.customizedialog.OrderMessageDialog;

class ConfirmListener implements OrderMessageDialog.ButtonListener {
    final ChoiceListener choiceListener;

    ConfirmListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onRightClick() {
        //点击确定下单
        if (choiceListener.animate) {
            choiceListener.orderActivity.deleteUserOrder(choiceListener.orderActivity.orderId, choiceListener.orderActivity.position);
        } else {
            //点击确定后即可取消订单
            choiceListener.orderActivity.cancelOrder();
        }
    }

    @Override
    public void onLeftClick() {

    }
}
