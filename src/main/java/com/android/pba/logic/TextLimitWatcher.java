/*
 * Shows a length counter once typed text exceeds a limit: onTextChanged reveals the container with
 * the current length and hides it again at or below the limit.
 */
package com.android.pba.logic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextLimitWatcher implements TextWatcher {

    private LinearLayout container;
    private TextView counterView;
    private int maxLength;

    public TextLimitWatcher(TextView counterView, LinearLayout container, int maxLength) {
        this.counterView = counterView;
        this.container = container;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null text leaves the current visibility unchanged.
        if (s != null) {
            // With maxLength 140, 141 characters show the container reading 141, while 140 hides
            // it.
            if (s.length() > maxLength) {
                container.setVisibility(View.VISIBLE);
                counterView.setText(String.valueOf(s.length()));
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
