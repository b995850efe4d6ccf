/*
 * Shows vehicle categories as a single-choice list in a RecyclerView. The selected car is drawn
 * with a highlighted background and white text, and the others with a transparent background and a
 * fixed dark text colour. setCars loads the list and selects the first car. A tap calls selectCar,
 * which moves the mark, rebinds all rows and passes the chosen position to the listener. The
 * selection is kept in selectedFlags, which runs parallel to cars by index.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvera.user.R;
import com.dalvera.user.bean.TrucksCarInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TrucksCarListAdapter extends RecyclerView.Adapter<TrucksCarListAdapter.CarViewHolder> {

    private Context context;
    public TrucksCarListAdapter.OnCarSelectListener listener;
    private List<TrucksCarInfoBean.CarCateBean> cars;
    /**
     * Holds one flag per car at the same index; binding reads it by position, so it must be at
     * least as long as cars.
     */
    private List<Boolean> selectedFlags;

    public interface OnCarSelectListener {
        void onCarSelected(int num);
    }

    public TrucksCarListAdapter(Context context) {
        this.context = context;
        this.cars = new ArrayList<>();
        this.selectedFlags = new ArrayList<>();
    }

    public void setCars(List<TrucksCarInfoBean.CarCateBean> carBeanList) {
        // A null list is ignored, and the previous cars stay shown.
        if (carBeanList == null) {
            return;
        }
        this.cars = carBeanList;
        for (int i = 0; i < cars.size(); i++) {
            // Inserts one false flag per car index; with three cars this adds false, false, false.
            selectedFlags.add(i, false);
        }
        if (!cars.isEmpty()) {
            // The first car starts selected, so three cars give the flags true, false, false.
            selectedFlags.set(0,true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public TrucksCarListAdapter.CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_trucks_car_list,
                parent, false);
        return new TrucksCarListAdapter.CarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TrucksCarListAdapter.CarViewHolder holder, final int position) {
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // failing.
        holder.carText.setText(""+cars.get(position).getCar_name());
        if (selectedFlags.get(position)){
            holder.carText.setBackgroundResource(R.drawable.btn_recharge_style_2);
            holder.carText.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.carText.setBackgroundResource(R.color.transparent);
            holder.carText.setTextColor(Color.parseColor("#403F3E"));
        }
        holder.carText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                selectCar(position);
            }
        });
    }

    /**
     * Clears every flag and then sets the chosen one, so a single car stays marked. All rows are
     * rebound before the listener receives the position, and the position must lie within the flag
     * list.
     */
    public void selectCar(int position) {
        for (int i = 0; i < cars.size(); i++) {
            selectedFlags.set(i, false);
        }
        selectedFlags.set(position, true);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCarSelected(position);
        }
    }

    public void setOnCarSelectListener(TrucksCarListAdapter.OnCarSelectListener listener) {
        this.listener = listener;
    }


    public class CarViewHolder extends RecyclerView.ViewHolder {
        private TextView carText;

        public CarViewHolder(View itemView) {
            super(itemView);
            this.carText = itemView.findViewById(R.id.tv_car);
        }
    }
}
