/*
 * Bottom picker dialog for choosing a two-level location from wheels fed by an SQLiteManager.
 * initContentView inflates the layout into view, setLocationPicker builds the wheels and wires the
 * buttons, and setSelection then moves the wheels. So setLocationPicker must run before
 * setSelection, and view must already be inflated. On confirm the chosen primary and secondary
 * addresses go to the registered listener.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.LocationAddressEntity;
import com.pickerview.wheel.WheelLocation;

public class LocationDialog extends BaseDialog {

    private View view;
    private WheelLocation wheelLocation;
    private LocationSelectListener onLocationSelectListener;

    public LocationDialog(Context context) {
        this(context, 0);
    }

    public LocationDialog(Context context, int theme) {
        super(context, theme);
    }

    protected LocationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
	public void initContentView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_location_selector, null);
		setContentView(view);
	}
    
    public void setLocationPicker(SQLiteManager sqlite){
		View locationView = view.findViewById(R.id.ll_location);
		// Replaces any earlier picker, so each call rebuilds the wheels from the database.
		wheelLocation = new WheelLocation(locationView, sqlite, 1);
		wheelLocation.init();
		// Passing nulls sets the wheels' initial position before any caller-supplied selection.
		wheelLocation.setSelection(null, null);
		
		// 点击外面使弹出框消失
		view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					cancel();
				}
			}
		});

		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					cancel();
				}
			}
		});

		view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // When no listener is set, confirm just closes the dialog.
                if (onLocationSelectListener != null) {
                    LocationAddressEntity primaryAdress = wheelLocation.getPrimaryAddress();
                    LocationAddressEntity secondaryAdress = wheelLocation.getSecondaryAddress();
                    if (primaryAdress != null && secondaryAdress != null) {
                        onLocationSelectListener.onLocationSelected(primaryAdress, secondaryAdress);
                    } else {
                        // If either level is unresolved, the dialog stays open and nothing is
                        // reported.
                        return;
                    }
                }
                if (isShowing()) {
                    cancel();
                }
            }
        });
    }

    public void setSelection(LocationAddressEntity lpa, LocationAddressEntity lsa) {
        // Throws if setLocationPicker has not run yet, because wheelLocation is still null.
        wheelLocation.setSelection(lpa, lsa);
    }

    public void setOnLocationSelectListener(LocationSelectListener listener) {
        this.onLocationSelectListener = listener;
    }

    public interface LocationSelectListener {
        public void onLocationSelected(LocationAddressEntity lpa, LocationAddressEntity lsa);
    }
}
