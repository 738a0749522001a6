/*
 * Binds each Car in the list to a row built from the given layout: convert hands the row holder to
 * bindCar, which writes the car's plate as the left text of the row's CustomItemView.
 */
package com.zenlavex.homemate.scenelinkage.ep;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.ep.Car;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.List;

/**
 * Describe:车辆适配器
 */
public class CarAdapter extends CommonAdapter<Car> {

    public CarAdapter(Context context, List<Car> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Car car) {
        bindCar(holder, car);
    }

    /**
     * Expects the row layout to hold a CustomItemView with id civ_car_info; the view is cast
     * without a check.
     */
    public void bindCar(ViewHolder holder, Car car) {
        final CustomItemView civCarItem = (CustomItemView) holder.getView(R.id.civ_car_info);
        civCarItem.setLeftText(car.getPlate());
    }
}
