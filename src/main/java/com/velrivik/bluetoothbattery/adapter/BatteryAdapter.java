/*
 * Binds BatteryInfoEntity rows, such as those DeviceUtil.getBatteryInfo builds, into grid cells
 * that show a name, a millivolt text and a Battery progress view. Views are recycled through a
 * Holder kept in each view's tag.
 */
package com.velrivik.bluetoothbattery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivik.bluetoothbattery.R;
import com.velrivik.bluetoothbattery.view.Battery;
import com.velrivik.tsmart.ble.entity.BatteryInfoEntity;

public class BatteryAdapter extends IBaseAdapter<BatteryInfoEntity> {


    public BatteryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Only a fresh view is inflated and gets its progress height set to the more_icon_cell
        // drawable's intrinsic height; recycled views keep that height and are just rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_battery_item, null);
            holder = new Holder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);

            holder.tv_mv = convertView.findViewById(R.id.tv_mv);
            holder.progress = convertView.findViewById(R.id.battery);
            convertView.setTag(holder);
            //改变进度条的高度
            holder.progress.getLayoutParams().height = context.getResources().getDrawable(R.drawable.more_icon_cell).getIntrinsicHeight();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(getItem(position).name);
        holder.tv_mv.setText(getItem(position).mv);
        holder.progress.setProgress(getItem(position).progressbar);
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs once per inflated view.
     */
    class Holder {
        public TextView tv_name;
        public TextView tv_mv;
        public Battery progress;
    }

}
