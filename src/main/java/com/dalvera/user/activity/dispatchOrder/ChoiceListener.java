/*
 * Handles a pick in an order pop-up for the work-order activity. Position 1 calls the service
 * number. Position 0 does the same unless there are exactly two options; then it opens a
 * confirmation dialog that cannot be cancelled, and the dialog's ConfirmListener reads this
 * listener's activity and animate flag.
 */
package com.dalvera.user.activity.dispatchOrder;

import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;

class ChoiceListener implements OrderPopupWindow.SelectListener {
    /**
     * Shared with ConfirmListener, which uses it to delete or cancel the order.
     */
    final UserWorkOrderActivity orderActivity;
    final String[] options;
    final StringBuffer title;
    final StringBuffer content;
    final StringBuffer note;
    final boolean animate;

    ChoiceListener(UserWorkOrderActivity orderActivity, String[] options, StringBuffer title, StringBuffer content, StringBuffer note, boolean animate) {
        this.orderActivity = orderActivity;
        this.options = options;
        this.title = title;
        this.content = content;
        this.note = note;
        this.animate = animate;
    }


    @Override
    public void onSelect(String item, int position) {
        switch (position) {
            case 0:
                //选择取消
                if (options.length == 2) {
                    // The three buffers are read only at this point, so text appended to them
                    // after construction still appears in the dialog.
                    OrderMessageDialog messageDialog = new OrderMessageDialog(orderActivity, title.toString(), content.toString(),
                            note.toString(), new ConfirmListener(this));
                    messageDialog.setCancelable(false);
                    messageDialog.show();
                } else {
                    orderActivity.callServicePhone(orderActivity.serviceMobile);
                }
                break;
            case 1:
                //呼叫客服
                orderActivity.callServicePhone(orderActivity.serviceMobile);
                break;

            default:
                break;
        }
    }
}
