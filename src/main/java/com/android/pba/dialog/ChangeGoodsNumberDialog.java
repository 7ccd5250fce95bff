/*
 * A quantity editor with minus and plus buttons around a number field, reporting the final count
 * through OnNumberChangeListener when confirmed. mGoodsNum holds the count. The buttons change it
 * and rewrite the field, and the text watcher reads typed values back into it and caps them at
 * 1000. Views are built in initContentView during BaseDialog's constructor, and the listener is
 * stored afterwards by the two-argument constructor.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;

public class ChangeGoodsNumberDialog extends BaseDialog {
    private TextView mSubTv,mAddTv;
    private EditText mInputEt;
    /**
     * Starts at 1. This initializer runs after BaseDialog's constructor, which is fine because
     * initContentView never assigns this field.
     */
    private int mGoodsNum = 1;

    public ChangeGoodsNumberDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private OnNumberChangeListener mChangetNumInterface;

    public ChangeGoodsNumberDialog(Context context, OnNumberChangeListener changetNum) {
        this(context, 0);
        this.mChangetNumInterface = changetNum;
    }

    private View view;
    @Override
    public void initContentView(Context context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.dialog_change_goods_number, null);
        setContentView(view);
        initView();

    }

    private void initView() {
        mSubTv = (TextView) view.findViewById(R.id.tv_sub);
        mAddTv = (TextView) view.findViewById(R.id.tv_add);
        mInputEt = (EditText) view.findViewById(R.id.et_num);

        view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 or below the count is not lowered. The field is rewritten with the current
                // value, which also refills it if it was cleared.
                if (mGoodsNum <= 1){
                    mInputEt.setText(mGoodsNum + "");
                    mInputEt.setSelection(mInputEt.getText().length());
                }else
                    setNum(false);
            }
        });
        mAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNum(true);
            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Reports mGoodsNum as last updated by the buttons or the watcher.
                mChangetNumInterface.onNumberChanged(mGoodsNum);
            }
        });
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                {
                    // Empty text and text starting with "-" are skipped, and mGoodsNum keeps its
                    // last value. BigInteger compares long digit strings without int overflow. For
                    // example, if plus is pressed at 1000, the field shows "1001" and gets reset
                    // to "1000". That nested change re-enters this method with 1000, which is not
                    // above the cap, so mGoodsNum becomes 1000. Only the upper bound is checked
                    // here.
                    if (!TextUtils.isEmpty(s)&&!s.toString().startsWith("-")){
                        if(new BigInteger(s.toString()).compareTo(BigInteger.valueOf(1000)) > 0){
                            mInputEt.setText("1000");
                            mInputEt.setSelection(mInputEt.getText().length());
                            ToastUtils.showShortToast("亲，超过最大数量了！");
                        }else{
                            mGoodsNum = Integer.valueOf((mInputEt.getText().toString()));
                        }
                    }
                }
            }

        });
    }

    /**
     * Does nothing while the field is empty. Otherwise it steps the count by one and rewrites the
     * field, which runs the text watcher again. The cursor is then moved to the end of the text.
     */
    public void setNum(boolean i) {
        if (TextUtils.isEmpty(mInputEt.getText())){
            return;
        }
        if(i){
            mGoodsNum++;
        }else{
            --mGoodsNum;
        }
        mInputEt.setText(mGoodsNum + "");
        mInputEt.setSelection(mInputEt.getText().length());
    }

    public interface OnNumberChangeListener{
        void onNumberChanged(int num);
    }
}
