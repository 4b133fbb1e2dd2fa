/*
 * Supplies the rows of a ListView of cities, inflating one row layout per visible row and showing
 * each city's name in it. Rows are recycled through a holder kept in the row's tag, so each
 * TextView is looked up only once. The list can be null until setCities is first called; the count
 * then reads as zero.
 */
package com.calnotix.astraea.common.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.City;

import java.util.List;

public class CitySearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<City> cities;

    public CitySearchResultAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    /**
     * The first call adopts the given list object itself. Later calls clear the held list and copy
     * the new items into it. Either way the list view is told to redraw.
     */
    public void setCities(List<City> cities) {
        if (this.cities == null){
            this.cities = cities;
        }else {
            this.cities.clear();
            this.cities.addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getView for a row.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public City getCity(int position) {
        // Returns null only when no list is held. An out-of-range position still throws from the
        // list.
        return cities == null ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder vh;
        // A null convertView means there is no recycled row: inflate one and cache its name view
        // in the tag. A recycled row reuses the cached holder instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_listview, parent, false);
            vh = new CityViewHolder();
            vh.nameView = convertView.findViewById(R.id.tv_item_result_listview_name);
            convertView.setTag(vh);
        } else {
            vh = (CityViewHolder) convertView.getTag();
        }

        vh.nameView.setText(cities.get(position).getName());
        return convertView;
    }

    public static class CityViewHolder{
        TextView nameView;
    }
}
