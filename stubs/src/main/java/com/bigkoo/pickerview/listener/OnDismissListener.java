// Stand-in for PickerView's OnDismissListener: told when the picker is closed.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
