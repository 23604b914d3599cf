/*
 * A serializable region entry whose subs list holds more entries of the same type, so one instance
 * can head a nested tree of regions. The constructor sets all seven fields at once, the setters
 * change them one by one, and toString prints only the id and the name.
 */
package com.ixtetix.flashloan.mine.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地区bean
 */
public class CityBean implements Serializable{

    private int affiliation;
    private int is_used;
    private String letter;
    private String low_en;
    /**
     * Child entries of the same type. The list is stored as passed, so it may be null or empty for
     * a leaf. Each child may hold its own subs to any depth.
     */
    private List<CityBean> subs;
    private int zone_id;
    private String zone_name;

    public CityBean(int affiliation, int is_used, String letter, String low_en, List<CityBean> subs, int zone_id, String zone_name) {
        this.affiliation = affiliation;
        this.is_used = is_used;
        this.letter = letter;
        this.low_en = low_en;
        this.subs = subs;
        this.zone_id = zone_id;
        this.zone_name = zone_name;
    }

    public int getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(int affiliation) {
        this.affiliation = affiliation;
    }

    public int getIs_used() {
        return is_used;
    }

    public void setIs_used(int is_used) {
        this.is_used = is_used;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLow_en() {
        return low_en;
    }

    public void setLow_en(String low_en) {
        this.low_en = low_en;
    }

    public List<CityBean> getSubs() {
        return subs;
    }

    public void setSubs(List<CityBean> subs) {
        this.subs = subs;
    }

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    @Override
    public String toString() {
        // The output leaves out subs and the other fields. Printing a parent therefore never walks
        // its children, and {zone_id=1, zone_name='A'} is the whole result whatever the child
        // count.
        return "CityBean{" +
                "zone_id=" + zone_id +
                ", zone_name='" + zone_name + '\'' +
                '}';
    }
}
