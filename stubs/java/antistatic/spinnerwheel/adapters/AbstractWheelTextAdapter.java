package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for android-spinnerwheel's text adapter (antistatic.spinnerwheel; no registry serves
 * it), written from the app's calls: makes each wheel row from the item layout, with the item's
 * text in the layout's text view.
 */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    private int itemResource;
    private int itemTextResource;
    private Typeface textTypeface;
    private int textSize;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /** The row layout; without one, each row is a plain text view. */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /** The id of the text view inside the row layout. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        return makeRow(getItemText(index), parent);
    }

    /** A row with no text, standing before the first item or after the last one. */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return makeRow("", parent);
    }

    private View makeRow(CharSequence text, ViewGroup parent) {
        View row;
        if (itemResource != 0) {
            row = LayoutInflater.from(context).inflate(itemResource, parent, false);
        } else {
            TextView plain = new TextView(context);
            plain.setGravity(Gravity.CENTER);
            plain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row = plain;
        }
        View found = itemTextResource != 0 ? row.findViewById(itemTextResource) : row;
        if (found instanceof TextView) {
            TextView textView = (TextView) found;
            textView.setText(text);
            if (textTypeface != null) {
                textView.setTypeface(textTypeface);
            }
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        return row;
    }
}
