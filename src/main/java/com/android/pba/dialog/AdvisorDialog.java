/*
 * Shows a rating dialog and reads the chosen star value back as text; the confirm button's
 * listener must be set before the dialog is first shown, because onCreate attaches it only once.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.android.pba.R;

/**
 * 评分弹框
 */
public class AdvisorDialog extends Dialog {

    private RatingBar rating;
    private View.OnClickListener sureListener;

    public AdvisorDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }


    public AdvisorDialog(Context context, int defStyle) {
        super(context, defStyle);
    }

    public AdvisorDialog(Context context) {
        // Only this constructor applies the dialog_all style.
        super(context, R.style.dialog_all);
    }


    public void setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_advisor_layout);
        rating = (RatingBar) findViewById(R.id.ratingBar1);
        // The back key and touches outside the dialog both dismiss it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        if (sureListener != null) {
            findViewById(R.id.choice_sure).setOnClickListener(sureListener);
        }
    }

    /**
     * Works only after onCreate has run, when rating is set; 3.5 stars come back as "3.5".
     */
    public String getRating(){
        return String.valueOf(rating.getRating());    
    }
}
