/*
 * Callback an adapter can invoke with item class, position and clicked view.
 */
package com.velrivik.bluetoothbattery.adapter;

import android.view.View;

public interface IAdapterItemClickCallback<T> {
    void onAdapterItemClick(Class<T> clazz, int position, View view);
}
