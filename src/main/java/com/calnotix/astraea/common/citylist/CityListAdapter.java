/*
 * Feeds a list of cities. Position 0 is a header holding a grid of hot cities, and later rows show
 * city names, with a section letter above the first city of each group. The constructor inserts a
 * placeholder entry into the caller's list, then scans the list once to record where each section
 * key first starts; getPositionForLetter answers lookups from that map. A pick made in the header
 * grid or in a row reaches OnCityClickListener as a city name.
 */
package com.calnotix.astraea.common.citylist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.oss.SectionKeyUtil;
import com.calnotix.astraea.model.entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private List<City> cities;
    private OnCityClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private HashMap<String, Integer> letterPositions;
    private String[] letters;

    public CityListAdapter(Context context, List<City> aCities) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        if (aCities == null) {
            aCities =new ArrayList<>();
        }
        this.cities = aCities;
        // Math.min(1, size) puts the placeholder at index 1, or at index 0 when the list is empty.
        // A list of 5 cities becomes 6, with the placeholder at 1. The passed list is changed in
        // place, and a null argument is replaced by a new list.
        aCities.add(Math.min(1, aCities.size()), new City("热门", "1"));
        final int count = aCities.size();
        this.letterPositions = new HashMap<>();
        this.letters = new String[count];
        for (int i = 0; i < count; i++) {
            final String pinyin = aCities.get(i).getPinyin();
            final String sectionKey = SectionKeyUtil.getSectionKey(pinyin);
            // Index 0 is compared with an empty key, so it opens a section whenever its own key is
            // non-empty. A later index opens a section only when its key differs from the previous
            // city's key.
            final String beforeKey = i >= 1 ? SectionKeyUtil.getSectionKey(aCities.get(i - 1).getPinyin()) : "";
            if (!TextUtils.equals(sectionKey, beforeKey)) {
                // If a key comes back after another section, put overwrites it, so the later start
                // is the one recorded.
                letterPositions.put(sectionKey, i);
                letters[i] = sectionKey;
            }
        }
    }

    public int getPositionForLetter(String aLetter) {
        Integer pos = letterPositions.get(aLetter);
        // -1 means no section starts with this letter.
        return pos == null ? -1 : pos;
    }

    @Override public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override public int getViewTypeCount() {
        // Two view types keep the header out of the row recycling pool, so a convertView handed to
        // a row is always a row layout.
        return 2;
    }

    @Override public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override public Object getItem(int position) {
        return cities == null ? null : cities.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // The header is inflated fresh on every call, with a new grid adapter; convertView
                // is ignored here.
                final View view =
                        inflater.inflate(R.layout.view_hot_city, parent, false);
                final WrapHeightGridView gridHot =
                        view.findViewById(R.id.gridview_hot_city);
                final HotCityAdapter adapter = new HotCityAdapter(context);
                gridHot.setAdapter(adapter);
                gridHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // The grid position maps to a name in HotCityAdapter's fixed list.
                            listener.onCitySelected(adapter.getCity(position));
                        }
                    }
                });
                return view;
            case 1:
                CityViewHolder holder;
                // The placeholder row is never bound, so it always gets a freshly inflated view.
                if (convertView == null || position == 1) {
                    convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
                    holder = new CityViewHolder();
                    holder.letterView = convertView.findViewById(R.id.tv_item_city_listview_letter);
                    holder.nameView = convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (CityViewHolder) convertView.getTag();
                }
                // Positions 0 and 1 carry no city to bind, so only real cities from index 2 on get
                // their text set.
                if (position > 1) {
                    final String name = cities.get(position).getName();
                    holder.nameView.setText(name);
                    final String key = SectionKeyUtil.getSectionKey(cities.get(position).getPinyin());
                    // Uses the same previous-key rule as the constructor, so a letter header
                    // appears where a section starts.
                    final String beforeKey = position >= 1 ? SectionKeyUtil.getSectionKey(cities.get(position - 1).getPinyin()) : "";
                    if (!TextUtils.equals(key, beforeKey)) {
                        holder.letterView.setVisibility(View.VISIBLE);
                        holder.letterView.setText(key);
                    } else {
                        holder.letterView.setVisibility(View.GONE);
                    }
                    // A new listener is set on every bind so that a recycled view reports the city
                    // it now shows.
                    holder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (listener != null) {
                                listener.onCitySelected(name);
                            }
                        }
                    });
                }
                return convertView;
        }
        return convertView;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }

  public static class CityViewHolder {
        TextView letterView;
        TextView nameView;
    }

    public interface OnCityClickListener {
        void onCitySelected(String aCityName);
    }
}
