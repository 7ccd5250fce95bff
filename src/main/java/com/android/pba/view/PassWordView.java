/*
 * Collects a six-character PIN in six one-character EditText boxes inflated from a layout, and
 * shows every typed character as a dot. One shared TextWatcher moves focus forward as each box
 * gets a character. When the sixth box fills, the watcher joins all boxes through getEditNumber
 * and reports them to the listener along with the stored state. One shared key listener handles
 * delete: it empties the last filled box, focuses it, and reports type 2 with a null password. The
 * next key-down after a delete moves focus to the first empty box. Touches are intercepted, so
 * focus is driven only by this code, and setNull resets the whole entry.
 */
package com.android.pba.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.util.InputMethodHelper;
import com.android.pba.util.Logger;

public class PassWordView extends LinearLayout{
    private static final String TAG="PassWordView";
    /**
     * The six boxes from left to right; getEditNumber joins them in this order. The delete logic
     * assumes they fill in order, so a joined length of n means boxes one to n hold text.
     */
    private EditText one_pwd;  
    private EditText two_pwd;
    private EditText three_pwd;
    private EditText four_pwd;
    private EditText five_pwd;
    private EditText six_pwd;
    
    /**
     * One masking instance holds no fields, so it serves all six boxes.
     */
    private MaskedPasswordTransformation asteriskPassword;  
    /**
     * One watcher is shared by all six boxes, so it finds the box being edited by checking which
     * one has focus.
     */
    private TextWatcher tw_pwd;
    private OnInputCompleteListener onEditTextListener;  
    private PasswordKeyListener onkeylistener;
    /**
     * Holds the last completed entry: the joined characters on completion, reset to "" on delete
     * and by setNull.
     */
    private String inputnumber="";
    /**
     * Sent as the type argument of inputComplete when the sixth box fills; it is set only through
     * setState and defaults to 0. A delete reports type 2 instead.
     */
    private int state;


    /**
     * Set by a delete key-down; the next non-delete key-down clears it and refocuses the first
     * empty box.
     */
    private boolean isCancleClickFirst=false;

    public OnInputCompleteListener getOnEditTextListener() {
        return onEditTextListener;
    }

    public void setOnEditTextListener(OnInputCompleteListener onEditTextListener) {
        this.onEditTextListener = onEditTextListener;
    }
    
    public PassWordView(Context context){
        super(context);
        init(context);
    }
    public PassWordView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }

    /**
     * Returning true consumes every touch at this layout, so the boxes never receive taps and
     * can't be focused by touch. On a down event it calls InputMethodHelper.showSoftInput with a
     * null view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();  
        if (action == MotionEvent.ACTION_DOWN){  
            InputMethodHelper imm = new InputMethodHelper(this.getContext()); 
            imm.showSoftInput(null);
        }  
        return true;  
    }
   
    /**
     * Wires each box the same three ways: masking, the shared watcher and the shared key listener.
     * editPwdWatcher must run before the addTextChangedListener calls, because tw_pwd stays null
     * until it creates the watcher.
     */
    private void init(Context context){
       LayoutInflater.from(getContext()).inflate(R.layout.pwd_layout, this);
       one_pwd=(EditText) findViewById(R.id.pwd1);
       two_pwd=(EditText) findViewById(R.id.pwd2);
       three_pwd=(EditText) findViewById(R.id.pwd3);
       four_pwd=(EditText) findViewById(R.id.pwd4);
       five_pwd=(EditText) findViewById(R.id.pwd5);
       six_pwd=(EditText) findViewById(R.id.pwd6);
       asteriskPassword=new MaskedPasswordTransformation();
       onkeylistener=new PasswordKeyListener();
       editPwdWatcher(context);
       
       //隐藏输入内容
       one_pwd.setTransformationMethod(asteriskPassword);
       two_pwd.setTransformationMethod(asteriskPassword);
       three_pwd.setTransformationMethod(asteriskPassword);
       four_pwd.setTransformationMethod(asteriskPassword);
       five_pwd.setTransformationMethod(asteriskPassword);
       six_pwd.setTransformationMethod(asteriskPassword);
       
       one_pwd.addTextChangedListener(tw_pwd);
       two_pwd.addTextChangedListener(tw_pwd);
       three_pwd.addTextChangedListener(tw_pwd);
       four_pwd.addTextChangedListener(tw_pwd);
       five_pwd.addTextChangedListener(tw_pwd);
       six_pwd.addTextChangedListener(tw_pwd);
       
       one_pwd.setOnKeyListener(onkeylistener);
       two_pwd.setOnKeyListener(onkeylistener);
       three_pwd.setOnKeyListener(onkeylistener);
       four_pwd.setOnKeyListener(onkeylistener);
       five_pwd.setOnKeyListener(onkeylistener);
       six_pwd.setOnKeyListener(onkeylistener);
        
    }
    


    private void editPwdWatcher(final Context context) {
        tw_pwd=new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            
            // Acts only when the edited box holds exactly one character, so setText("") from
            // delete or setNull gives length 0 and moves nothing. For boxes one to five, focus
            // passes to the next box; for example, typing 7 in box three focuses box four.
            @Override
            public void afterTextChanged(Editable s) {
            	if(s.toString().length()==1){
                  if(one_pwd.isFocused()){
                      Logger.logError(TAG,"-----one_pwdafterTextChanged-----"+one_pwd.isFocused());
                      one_pwd.clearFocus();
                      two_pwd.requestFocus();
                  }else if(two_pwd.isFocused()){
                      Logger.logError(TAG,"-----two_pwdafterTextChanged-----"+two_pwd.isFocused());
                      two_pwd.clearFocus();
                      three_pwd.requestFocus();
                  }else if(three_pwd.isFocused()){
                      Logger.logError(TAG,"-----three_pwdafterTextChanged-----"+three_pwd.isFocused());
                      three_pwd.clearFocus();
                      four_pwd.requestFocus();
                  }else if(four_pwd.isFocused()){
                      Logger.logError(TAG,"-----four_pwdafterTextChanged-----"+four_pwd.isFocused());
                      four_pwd.clearFocus();
                      five_pwd.requestFocus();
                  }else if(five_pwd.isFocused()){
                      Logger.logError(TAG,"-----five_pwdafterTextChanged-----"+five_pwd.isFocused());
                      five_pwd.clearFocus();
                      six_pwd.requestFocus();
                  }else if(six_pwd.isFocused()){
                      Logger.logError(TAG,"-----six_pwdafterTextChanged-----"+six_pwd.isFocused());
                      inputnumber=getEditNumber();
                      if(onEditTextListener!=null){
                          onEditTextListener.inputComplete(state,inputnumber);
                      }
                  }
                  
              } 
            }
        };
    }
    /**
     * Key handler shared by all six boxes. It always returns false, so the focused box's own key
     * handling still runs after this code.
     */
    class PasswordKeyListener implements OnKeyListener{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On delete key-down, the joined length tells which box was filled last; that box is
            // focused and emptied. For example, "123" clears box three and focuses it, leaving
            // "12". With all six filled no branch matches, and the box's default handling does the
            // delete. The listener then gets type 2 and a null password whether or not anything
            // was cleared.
            if ( keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                Logger.logError(TAG,"====== onKey =====");
                isCancleClickFirst=true;

                inputnumber="";
                String isText=getEditNumber();
                // Nothing is left to clear, so focus simply returns to box one.
                if(TextUtils.isEmpty(isText)){
                    Logger.logError(TAG,"-----one1-----");

                    one_pwd.requestFocus();
                    two_pwd.clearFocus();
                }else if(isText.length()==1){
                    Logger.logError(TAG,"-----two2-----");
                    one_pwd.requestFocus();
                    two_pwd.clearFocus();
                    one_pwd.setText("");
                }else if(isText.length()==2){
                    Logger.logError(TAG,"-----three3-----");
                    three_pwd.clearFocus();
                    two_pwd.requestFocus();
                    two_pwd.setText("");
                }else if(isText.length()==3){
                    Logger.logError(TAG,"-----four4-----");
                    four_pwd.clearFocus();
                    three_pwd.requestFocus();
                    three_pwd.setText("");
                }else if(isText.length()==4){
                    Logger.logError(TAG,"-----five5-----");
                    five_pwd.clearFocus();
                    four_pwd.requestFocus();
                    four_pwd.setText("");
                }else if(isText.length()==5){
                    Logger.logError(TAG,"-----six6-----");
                    six_pwd.clearFocus();
                    five_pwd.requestFocus();
                    five_pwd.setText("");
                }

                if(onEditTextListener!=null){
                    onEditTextListener.inputComplete(2, null);
                }
                Logger.logError(TAG,"----end of del----");
                }else if(isCancleClickFirst){
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        isCancleClickFirst=false;
                    String cancleString=getEditNumber();
                       if(TextUtils.isEmpty(cancleString)){
                           Logger.logError(TAG,"-----one-----");
                           one_pwd.requestFocus();
                       }else if(cancleString.length()==1){
                           Logger.logError(TAG,"-----two-----");
                           one_pwd.clearFocus();
                           two_pwd.requestFocus();
                       }
                       else if(cancleString.length()==2){
                           Logger.logError(TAG,"-----three-----");
                           two_pwd.clearFocus();
                           three_pwd.requestFocus();
                       }
                       else if(cancleString.length()==3){
                           Logger.logError(TAG,"-----four-----");
                           three_pwd.clearFocus();
                           four_pwd.requestFocus();
                       }
                       else if(cancleString.length()==4){
                           Logger.logError(TAG,"-----five-----");
                           four_pwd.clearFocus();
                           five_pwd.requestFocus();
                       }
                       else if(cancleString.length()==5){
                           Logger.logError(TAG,"-----six-----");
                           five_pwd.clearFocus();
                           six_pwd.requestFocus();
                       }
                }
            }
            return false;
        }
        
    }

   /**
    * Replaces the base class's masking: getTransformation wraps the text so every index reads as
    * '●'. The length still follows the real text.
    */
   class MaskedPasswordTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {

            private CharSequence text;

            public MaskedCharSequence(CharSequence cs) {
                text = cs;
            }

            @Override
            public int length() {
                return text.length();
            }

            @Override
            public char charAt(int i) {
                return '●';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return text.subSequence(start, end);
            }
        }
    }
    
    
    /**
     * Resets the view for a fresh entry. Focus goes to box one before the boxes are emptied. Each
     * setText("") fires the watcher with length 0, which moves nothing.
     */
    public void setNull(){
        
      inputnumber=""; 
      one_pwd.requestFocus();
      six_pwd.clearFocus();
      one_pwd.setText("");
      two_pwd.setText("");
      three_pwd.setText("");
      four_pwd.setText("");
      five_pwd.setText("");
      six_pwd.setText("");
    }
    
    /**
     * Joins the boxes in order, so partly filled boxes give only the non-empty ones; for example,
     * "12" when only the first two hold text.
     */
    public String getEditNumber(){
      return one_pwd.getText().toString()+two_pwd.getText().toString()+three_pwd.getText().toString()+four_pwd.getText().toString()+five_pwd.getText().toString()+six_pwd.getText().toString();  
    }

    /**
     * Sets the type value reported when the sixth box fills.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Receives either a completed entry (type = state, joined characters) or a delete notice (type
     * 2, null password).
     */
    public interface OnInputCompleteListener{
      public void inputComplete(int type,String password);

    }
}
