/*
 * Presents seven tappable day-of-week buttons and records which are selected in a map keyed by the
 * day numbers "1" to "7". Taps reach onClick, which maps each button's id to its day key and
 * toggles it through makeDataByIdString. setSelectByWeeks replays a saved list of keys through the
 * same toggle. A key present in the map goes with a button at full opacity and marked selected,
 * and an absent key with a dimmed one. getSelectWeeks reorders the map by day before handing it
 * out.
 */
package com.android.pba.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmWeekLayout extends LinearLayout implements View.OnClickListener {

    public AlarmWeekLayout(Context context) {
        super(context);
        initView();
    }

    public AlarmWeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private static final String     TAG   = "AlarmWeekLayout";

    private TextView                one, two, three, four, five, six, seven;

    /**
     * Entries follow tap order until getSelectWeeks rebuilds the map in day order, which also
     * replaces each value with getStringById's label for its key.
     */
    private Map<String, String> weeks = new LinkedHashMap<String, String>();

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.alarm_week_layout, null);

        one = (TextView) v.findViewById(R.id.one);
        two = (TextView) v.findViewById(R.id.two);
        three = (TextView) v.findViewById(R.id.third);
        four = (TextView) v.findViewById(R.id.four);
        five = (TextView) v.findViewById(R.id.five);
        six = (TextView) v.findViewById(R.id.six);
        seven = (TextView) v.findViewById(R.id.seven);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);

        // Every day starts deselected and dimmed while the map starts empty, so the views and the
        // map agree before any toggle.
        setAlphaButton(one);
        setAlphaButton(two);
        setAlphaButton(three);
        setAlphaButton(four);
        setAlphaButton(five);
        setAlphaButton(six);
        setAlphaButton(seven);

        this.addView(v);
    }

    /**
     * Returns the internal map itself, not a copy, so callers see and can change the live
     * selection.
     */
    public Map<String, String> getSelectWeeks() {
        List<String> sortedWeeks = new ArrayList<String>();
        for(String week : weeks.keySet()) {
            sortedWeeks.add(week);
        }
        // Keys are single digits, so String order matches day order: taps on 5, 2 and 7 come out
        // as 2, 5, 7.
        Collections.sort(sortedWeeks, new WeekComparator());
        Logger.logDebug(TAG, sortedWeeks.toString());
        // Clearing and refilling the map is what makes it iterate in sorted order.
        weeks.clear();
        
        int length = sortedWeeks.size();
        for (int i = 0; i < length; i++) {
            weeks.put(sortedWeeks.get(i), getStringById(Integer.parseInt(sortedWeeks.get(i))));
        }
        return weeks;
    }

    /**
     * Toggles one day: a present key is removed and its view dimmed, and an absent key is added
     * with the given label and its view shown at full opacity.
     */
    private void makeDataByIdString(String id, String text, View view) {
        if (weeks.containsKey(id)) {
            weeks.remove(id);
            setAlphaButton(view);
        } else {
            weeks.put(id, text);
            setNormalButton(view);
        }
    }

    /**
     * Each entry toggles rather than sets, so a day that is already selected becomes deselected,
     * and a day listed twice ends unchanged; a null or empty list does nothing.
     */
    public void setSelectByWeeks(List<String> list) {
        if (list == null || list.isEmpty())
            return;
        for (int i = 0, length = list.size(); i < length; i++) {
            // A non-numeric entry makes Integer.parseInt throw NumberFormatException, and numbers
            // outside 1 to 7 get a null view and are skipped.
            View view = getViewByID(Integer.parseInt(list.get(i)));
            if (view != null) {
                makeDataByIdString(list.get(i), getStringById(Integer.parseInt(list.get(i))), view);
            }
        }
    }

    /**
     * Maps a day number from 1 to 7 to its button, or returns null for any other number.
     */
    private View getViewByID(int id) {
        View view = null;
        switch (id) {
        case 1:
            view = one;
            break;
        case 2:
            view = two;
            break;
        case 3:
            view = three;
            break;
        case 4:
            view = four;
            break;
        case 5:
            view = five;
            break;
        case 6:
            view = six;
            break;
        case 7:
            view = seven;
            break;

        default:
            break;
        }
        return view;
    }

    // Unselected days are shown dimmed.
    private void setAlphaButton(View view) {
        // 102 out of 255 gives 40 percent opacity.
        view.getBackground().setAlpha(102);
        view.setSelected(false);
    }

    private void setNormalButton(View view) {
        view.getBackground().setAlpha(255);
        view.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to the same key that getViewByID resolves back to this button.
        switch (view.getId()) {
        case R.id.one:
            makeDataByIdString("1", "\u4e00", view);
            break;
        case R.id.two:
            makeDataByIdString("2", "\u4e8c", view);
            break;
        case R.id.third:
            makeDataByIdString("3", "\u4e09", view);
            break;
        case R.id.four:
            makeDataByIdString("4", "\u56db", view);
            break;
        case R.id.five:
            makeDataByIdString("5", "\u4e94", view);
            break;
        case R.id.six:
            makeDataByIdString("6", "\u516d", view);
            break;
        case R.id.seven:
            makeDataByIdString("7", "\u4e03", view);
            break;
        default:
            break;
        }
    }

    /**
     * Supplies the label that getSelectWeeks stores for a day number, or an empty string outside 1
     * to 7.
     */
    private String getStringById(int id) {
        String string = "";
        switch (id) {
        case 1:
            string = "\u4e00";
            break;
        case 2:
            string = "\u4e8c";
            break;
        case 3:
            string = "\u4e09";
            break;
        case 4:
            string = "\u56db";
            break;
        case 5:
            string = "\u4e94";
            break;
        case 6:
            string = "\u516d";
            break;
        case 7:
            string = "\u65e5";
            break;
        default:
            break;
        }
        return string;
    }
    
    /**
     * Raw Comparator that casts both arguments to String, so it only fits lists of String keys
     * like the one getSelectWeeks sorts.
     */
    class WeekComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareStrings((String) o1, (String) o2);
        }

        public int compareStrings(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }
}
