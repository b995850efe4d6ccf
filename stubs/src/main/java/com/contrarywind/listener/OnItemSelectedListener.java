// Stand-in for PickerView's (contrarywind) OnItemSelectedListener: told the index a wheel stopped at.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
