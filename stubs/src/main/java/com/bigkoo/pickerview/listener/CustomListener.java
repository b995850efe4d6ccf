// Stand-in for PickerView's CustomListener: handed the picker's custom top layout to bind its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
