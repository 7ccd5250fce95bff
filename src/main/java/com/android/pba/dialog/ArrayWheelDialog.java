/*
 * A bottom-sheet-themed, full-screen dialog that shows one wheel of strings and reports the picked
 * value and its index to a listener. The list comes from getWheelData and is chosen by the type
 * given at construction: two gender strings or the notify_time string array. The confirm button
 * reads the wheel's current item. The confirm, cancel and outside-touch views all cancel the
 * dialog.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayWheelDialog extends AppCompatDialog {
    public static final int GENDER = 0;

    public static final int NOTIFY_TIME = 1;

    private int type;

    private WheelView wheelView;

    public ArrayWheelDialog(Context context, int type) {
        this(context, 0, type);
    }

    public ArrayWheelDialog(Context context, int themeResId, int type) {
        super(context, getThemeResId(context, themeResId));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // type must be assigned before initContentView, because getWheelData reads it to fill the
        // wheel.
        this.type = type;
        initContentView(context);
    }

    /**
     * This constructor never sets type, so it keeps its default of 0 and the wheel shows the
     * GENDER entries.
     */
    protected ArrayWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        initContentView(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The full-size window lets the touch_outside view in the layout cover the area around the
        // wheel and catch taps there.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A theme id of 0 means "use the context's bottomSheetDialogTheme attribute". When that
     * attribute is absent, the design library's light bottom-sheet style is used. Any non-zero id
     * is returned unchanged.
     */
    private static int getThemeResId(Context context, int themeId) {
        if (themeId == 0) {
            // If the provided theme is 0, then retrieve the bottomSheetDialogTheme from the context's theme
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                themeId = outValue.resourceId;
            } else {
                // bottomSheetDialogTheme is not provided; we default to our light theme
                themeId = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return themeId;
    }

    private void initContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_array_wheel_layout, null);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel_view);

        // The list is final so the confirm listener below can index into the same list the adapter
        // shows.
        final List<String> data = getWheelData(context, type);
        wheelView.setAdapter(new com.pickerview.adapter.ArrayWheelAdapter<>(data));
        wheelView.setCurrentItem(0);

        contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the wheel is still scrolling, so the reported item is the
                // one it settled on. The dialog cancels even when no listener is set.
                if(!wheelView.isScrolling() && isShowing()) {
                    if (onGenderSelectListener != null) {
                        int position = wheelView.getCurrentItem();
                        onGenderSelectListener.onItemSelected(data.get(position), position);
                        Logger.logDebug("WheelViewSelect", position + ": " + data.get(position));
                    }
                    cancel();
                }
            }
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    cancel();
                }
            }
        });

        contentView.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    cancel();
                }
            }
        });

        setContentView(contentView);
    }

    public void setCyclic(boolean isCyclic) {
        wheelView.setCyclic(isCyclic);
    }

    /**
     * Any type other than GENDER or NOTIFY_TIME yields an empty list.
     */
    private List<String> getWheelData(Context context, int type) {
        List<String> data = new ArrayList<>();
        switch (type) {
            case GENDER:
                data.add(context.getString(R.string.info_complete_info_boy));
                data.add(context.getString(R.string.info_complete_info_girl));
                break;

            case NOTIFY_TIME:
                Collections.addAll(data, context.getResources().getStringArray(R.array.notify_time));
                break;
        }

        return data;
    }


    private OnItemSelectListener onGenderSelectListener;

    public void setOnGenderSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onGenderSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(String value, int position);
    }

}
