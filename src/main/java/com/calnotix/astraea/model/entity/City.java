package com.calnotix.astraea.model.entity;

/**
 * A city of the city list: its name and the pinyin it is sorted and searched by.
 */
public class City {
    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
