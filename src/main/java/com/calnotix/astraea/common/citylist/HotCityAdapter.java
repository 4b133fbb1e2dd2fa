/*
 * Adapter for the hot-city grid. It holds a fixed list of nine city names, filled in the
 * constructor, and shows each as a text cell. getCity lets a click handler map a grid position
 * back to its name.
 */
package com.calnotix.astraea.common.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotix.astraea.R;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private Context context;
    private List<String> cities;

    public HotCityAdapter(Context context) {
        this.context = context;
        cities = new ArrayList<>();
        cities.add("北京");
        cities.add("上海");
        cities.add("广州");
        cities.add("深圳");
        cities.add("杭州");
        cities.add("南京");
        cities.add("天津");
        cities.add("武汉");
        cities.add("重庆");
    }

    @Override public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override public Object getItem(int position) {
        return getCity(position);
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0..8.
     */
    public String getCity(int pos) {
        return cities == null ? null : cities.get(pos);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        HotCityViewHolder holder;
        // A cell is inflated only when the grid offers no recycled view; otherwise the holder
        // stored in the recycled view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_city_gridview, parent, false);
            holder = new HotCityViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_hot_city_name);
            convertView.setTag(holder);
        } else {
            holder = (HotCityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(cities.get(position));
        return convertView;
    }

    public static class HotCityViewHolder {
        TextView nameView;
    }

}
