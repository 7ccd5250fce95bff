/*
 * Finds two WheelViews under the given view, or adds them to it when it is a ViewGroup. init()
 * fills the first with the regions whose parent is the root id, and each change of the first
 * refills the second with its child regions, starting from the first row. Until init() runs both
 * lists are empty, so setSelection selects nothing and both getters return null.
 */
package com.pickerview.wheel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.LocationAddressEntity;
import com.pickerview.adapter.ArrayWheelAdapter;
import com.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pickerview library's region picker (com.pickerview; no registry serves it),
 * written from the app's calls: two wheels inside the given view, the regions under the root
 * region and the regions under the chosen one, read from the app's region table. Wheels that the
 * view does not hold are added to it when it is a ViewGroup.
 */
public class WheelLocation {

    private final SQLiteManager sqlite;
    private final int rootRegionId;
    private final WheelView primaryWheel;
    private final WheelView secondaryWheel;
    private List<LocationAddressEntity> primaryList = new ArrayList<>();
    private List<LocationAddressEntity> secondaryList = new ArrayList<>();

    public WheelLocation(View view, SQLiteManager sqlite, int rootRegionId) {
        this.sqlite = sqlite;
        this.rootRegionId = rootRegionId;
        List<WheelView> wheels = new ArrayList<>();
        findWheels(view, wheels);
        while (wheels.size() < 2) {
            WheelView wheel = new WheelView(view.getContext());
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            wheels.add(wheel);
        }
        primaryWheel = wheels.get(0);
        secondaryWheel = wheels.get(1);
    }

    private static void findWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), wheels);
            }
        }
    }

    /** Fills the first wheel from the table; the second follows the first one's choice. */
    public void init() {
        primaryList = regionsUnder(rootRegionId);
        primaryWheel.setAdapter(new ArrayWheelAdapter<>(names(primaryList)));
        primaryWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showSecondary(0);
            }
        });
        showSecondary(0);
    }

    private List<LocationAddressEntity> regionsUnder(int parentId) {
        List<LocationAddressEntity> list = sqlite.getLocation(String.valueOf(parentId));
        return list == null ? new ArrayList<LocationAddressEntity>() : list;
    }

    private static List<String> names(List<LocationAddressEntity> list) {
        List<String> names = new ArrayList<>();
        for (LocationAddressEntity entity : list) {
            names.add(entity.getRegion_name());
        }
        return names;
    }

    private void showSecondary(int index) {
        LocationAddressEntity primary = getPrimaryAddress();
        secondaryList = primary == null ? new ArrayList<LocationAddressEntity>() : regionsUnder(primary.getRegion_id());
        secondaryWheel.setAdapter(new ArrayWheelAdapter<>(names(secondaryList)));
        secondaryWheel.setCurrentItem(index);
    }

    /** Selects the given regions; null selects the first one. */
    public void setSelection(LocationAddressEntity primary, LocationAddressEntity secondary) {
        primaryWheel.setCurrentItem(indexOf(primaryList, primary));
        showSecondary(0);
        secondaryWheel.setCurrentItem(indexOf(secondaryList, secondary));
    }

    private static int indexOf(List<LocationAddressEntity> list, LocationAddressEntity entity) {
        if (entity != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRegion_id() == entity.getRegion_id()) {
                    return i;
                }
            }
        }
        return 0;
    }

    public LocationAddressEntity getPrimaryAddress() {
        int index = primaryWheel.getCurrentItem();
        return index < primaryList.size() ? primaryList.get(index) : null;
    }

    public LocationAddressEntity getSecondaryAddress() {
        int index = secondaryWheel.getCurrentItem();
        return index < secondaryList.size() ? secondaryList.get(index) : null;
    }
}
