/*
 * Keeps the selectable server regions and the chosen one in static state behind a singleton,
 * persisting the list through SharedPrefUtils under one key. loadRegions fills the in-memory list
 * from storage or, when nothing is stored, from defaultRegions. getCurrentRegion then picks the
 * entry whose checked flag is set and caches it. saveRegions replaces the list, stores it and
 * clears that cache, so the next getCurrentRegion reads the flags again.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.response.RegionModel;

import java.util.ArrayList;
import java.util.List;

public class RegionManager {
    private static RegionManager instance;

    private static List<RegionModel> regions = new ArrayList<>();
    private static RegionModel currentRegion;

    public static RegionManager getInstance(){
        //懒汉式
        synchronized (RegionManager.class){
            if(instance == null){
                synchronized (RegionManager.class) {
                    instance = new RegionManager();
                }
            }
        }
        return instance;
    }

    private RegionManager() {}

    public void saveRegions(Context context, List<RegionModel> rs){
        List<RegionModel> temp = new ArrayList<>();
        temp.clear();
        // A null or empty input falls back to the default entries, so this method does not store
        // an empty list.
        if(rs != null && rs.size() != 0){
            temp.addAll(rs);
        }else {
            temp.addAll(defaultRegions());
        }
        //清空旧数据，需要重新设置
        currentRegion = null;

        if (regions == null) {
            regions = new ArrayList<>();
        }
        regions.clear();
        regions.addAll(temp);

        SharedPrefUtils.putObject(context, "region_info_const_key", regions);
    }

    public void setCheckedRegion(Context context, String region){
        if (regions == null || regions.size() == 0){
            loadRegions(context);
        }
        // Flags change in memory only; unlike rebuildWithChecked, this neither saves the list nor
        // clears the cached current region. Every entry whose name equals region is checked.
        if (regions != null && regions.size() != 0){
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).getRegionName().equals(region)) {
                    regions.get(i).setChecked(true);
                }else {
                    regions.get(i).setChecked(false);
                }
            }
        }
    }


    public RegionModel getCurrentRegion(Context context){
        if(currentRegion == null){
            if(regions == null || regions.size() == 0){
                loadRegions(context);
            }
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).isChecked()) {
                    currentRegion = regions.get(i);
                    break;
                }
            }
            // With nothing checked, the first entry is marked and saved, which clears the cache,
            // and the recursive call then finds it. E.g. with two unchecked defaults, the first
            // becomes current.
            if(currentRegion == null){
                //若默认为空，则设置列表中的第一条数据
                rebuildWithChecked(context, regions.get(0).getRegionName());
                getCurrentRegion(context);
            }
            return currentRegion;
        }else {
            return currentRegion;
        }
    }

    public List<RegionModel> loadRegions(Context context){
        if(regions == null){
            regions = new ArrayList<>();
        }
        // Storage is read only while the in-memory list is empty; later calls return the cached
        // list.
        if(regions.size() == 0){
            List<RegionModel> temp = (List<RegionModel>) SharedPrefUtils.getObject(context, "region_info_const_key");
            if (temp != null && temp.size() > 0) {
                regions.clear();
                regions.addAll(temp);
            }else {
                saveRegions(context, defaultRegions());
            }
        }
        return regions;
    }

    public static List<RegionModel> defaultRegions(){
        List<RegionModel> rsources = new ArrayList<>();
        rsources.add(new RegionModel("dev(debug显示)", "http://dev.approute.example/api/route", "http://dev.example/", false));
        rsources.add(new RegionModel("test(debug显示)", "http://test.approute.example/api/route", "http://test.example/", false));
        return rsources;
    }

    public void rebuildWithChecked(Context context, String region){
        // Copies every entry, setting checked by name match, then saves through saveRegions; an
        // empty name leaves everything untouched.
        if(!TextUtils.isEmpty(region)){
            List<RegionModel> rs = new ArrayList<>();
            for (int i = 0; i < regions.size(); i++) {
                rs.add(new RegionModel(regions.get(i).getRegionName(), regions.get(i).getRouter(), regions.get(i).getUser_center_host(), regions.get(i).getRegionName().equals(region)));
            }
            saveRegions(context, rs);
        }
    }

    public String getCurrentRegionName(){
        // Reads the cached region, so getCurrentRegion must have run since the last save.
        return currentRegion.getRegionName();
    }
}
