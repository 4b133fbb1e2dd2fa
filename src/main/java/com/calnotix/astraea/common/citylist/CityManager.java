package com.calnotix.astraea.common.citylist;

import android.content.Context;

import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads the city list from res/raw/cities.csv (one "name,pinyin" a line). getCities starts with a
 * placeholder for the hot-city row (pinyin "0"), then the cities sorted by pinyin.
 */
public class CityManager {
    private final Context context;
    private final List<City> all = new ArrayList<>();

    public CityManager(Context context) {
        this.context = context;
    }

    public void load() {
        all.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.cities), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length == 2) {
                    all.add(new City(parts[0], parts[1].toLowerCase(Locale.ROOT)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(all, (a, b) -> a.getPinyin().compareTo(b.getPinyin()));
    }

    public List<City> getCities() {
        List<City> cities = new ArrayList<>();
        cities.add(new City("定位", "0"));
        cities.addAll(all);
        return cities;
    }

    /**
     * Cities whose name contains the keyword or whose pinyin starts with it (case ignored).
     */
    public List<City> search(String keyword) {
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<City> result = new ArrayList<>();
        for (City city : all) {
            if (city.getName().contains(key) || city.getPinyin().startsWith(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
