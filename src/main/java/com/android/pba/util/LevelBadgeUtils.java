/*
 * Puts a level badge icon at the right end of a TextView, either from a numeric level or from a
 * level string whose prefix is stripped to leave the number.
 */
package com.android.pba.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.pba.R;

public class LevelBadgeUtils {

    public static void setLevelIconFromString(Context context,TextView textView,String fullLevel){
        if (!TextUtils.isEmpty(fullLevel) && textView != null) {
            // Strips a 4-character prefix when the string contains "test", and 2 characters
            // otherwise, then parses the rest; for example "ab7" leaves "7" and shows level 7. A
            // remainder that isn't an integer makes Integer.valueOf throw NumberFormatException.
            StringBuilder sb = new StringBuilder(fullLevel);
            if(fullLevel.contains("test")){
                sb.delete(0, 4);            // [0,4)
            }else{
                sb.delete(0, 2);
            }
            setLevelIcon(context.getApplicationContext(),  textView,Integer.valueOf(sb.toString()));
        }
    }

    public static void setLevelIcon(Context context, TextView textView, int level) {
        // Only levels 1 to 10 have an icon; any other level, or a null context, leaves the
        // TextView unchanged.
        if(level > 0 && level < 11 && context != null){
            Drawable icon = null;
            switch (level) {
                case 1:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv1);
                    break;
                case 2:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv2);
                    break;
                case 3:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv3);
                    break;
                case 4:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv4);
                    break;
                case 5:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv5);
                    break;
                case 6:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv6);
                    break;
                case 7:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv7);
                    break;
                case 8:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv8);
                    break;
                case 9:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv9);
                    break;
                case 10:
                    icon = context.getResources().getDrawable(R.drawable.icon_lv10);
                    break;
            }
            if(icon != null){
                // setCompoundDrawables uses the drawable's own bounds, which start at zero size,
                // so they must be set first or the icon would not show.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                // Sets only the right-hand drawable and clears the left, top and bottom ones.
                textView.setCompoundDrawables(null, null, icon, null);
            }
        }
    }
}
