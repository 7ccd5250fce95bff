/*
 * Runs the multi-step form that registers a new extra account, registers the main account, or
 * edits it, chosen by the "mode" extra. All step fragments are added to one container and then
 * detached, and only the first step is attached. Each fragment then calls tabFragment to attach
 * the next step on the back stack, and its back button pops that step. Fragments write their
 * answers (name, sex, height, age, face) into this activity through the setters. In the
 * main-account modes, the face URL and nickname come from the "mine" object in UIApplication's
 * object map. Edit mode also keeps the "sourcePeople" entity so the wheel fragments can prefill
 * it.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.util.Logger;

public class BalanceRegisterActivity extends BaseFragmentActivity_{

    private final static String TAG = BalanceRegisterActivity.class.getSimpleName();
    //男
    public final static int SEX_BOY = 1;
    //女
    public final static int SEX_GIRL = 2;

    //注册主账号
    public final static int ACCOUNT_MAIN = 1;
    //注册副账号
    public final static int ACCOUNT_SUB = 2;
    //修改主账号
    public final static int ACCOUNT_MAIN_MODIFY = 3;

    private Fragment currentFragment;
    private Fragment sexFragment;
    private Fragment ageFragment;
    private Fragment heightFragment;
    private Fragment faceFragment;
    private Fragment tipFragment;

    private int sex;
    private String age;
    private String height;
    private String faceUrl = null;
    private String nameString;
    /**
     * The mode is one of ACCOUNT_MAIN, ACCOUNT_SUB or ACCOUNT_MAIN_MODIFY; fragments read it
     * through getMode.
     */
    private int mode;
    /**
     * Set only in ACCOUNT_MAIN_MODIFY. The age and height fragments read it when their views are
     * created, to prefill the wheels.
     */
    private BalancePeopleListEntity sourcePeopleEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "mode" extra falls back to registering an extra account.
        mode = getIntent().getIntExtra("mode",ACCOUNT_SUB);
        setMode(mode);
        setContentView(R.layout.activity_balance_register);
        // init runs after the layout is set because it adds fragments into
        // R.id.layout_balance_register, and it depends on mode already being stored.
        init();
        // mInfoPhoto is shared static state. It is cleared on entry and on exit so a photo
        // picked elsewhere never becomes this user's face.
        UIApplication.mInfoPhoto=null;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        UIApplication.mInfoPhoto=null;
    }


    /**
     * Builds every step fragment up front; the tip fragment is given the mode. In each branch, all
     * added fragments are detached and then only the first step is reattached, so a single
     * transaction leaves one visible step while the others keep their tags for later attaching.
     */
    private void init(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

		sexFragment = BalanceRegisterSexFragment.newInstance(0);
		ageFragment = BalanceRegisterAgeFragment.newInstance(0);
		heightFragment = BalanceRegisterHeightFragment.newInstance(0);
		tipFragment = BalanceRegisterTipFragment.newInstance(mode);
        faceFragment = BalanceRegisterAddPeopleFragment.newInstance(0);

        // An extra account starts on the face-and-nickname step, which is added only in this mode.
        if(mode == ACCOUNT_SUB){
            transaction.add(R.id.layout_balance_register,sexFragment,"sex");
            transaction.add(R.id.layout_balance_register,ageFragment,"age");
            transaction.add(R.id.layout_balance_register,heightFragment,"height");
            transaction.add(R.id.layout_balance_register,tipFragment,"tip");
            transaction.add(R.id.layout_balance_register,faceFragment,"face");
            transaction.detach(faceFragment);
            transaction.detach(sexFragment);
            transaction.detach(ageFragment);
            transaction.detach(heightFragment);
            transaction.detach(tipFragment);
            transaction.attach(faceFragment);
            currentFragment = faceFragment;
            transaction.commit();

        }else if(mode == ACCOUNT_MAIN){
            //TODO:根据Mine对象类设置相应的数值
            Mine mine = (Mine)UIApplication.getInstance().getObjMap().get("mine");
            if(mine.getAvatar() !=null){
                this.setFaceUrl(mine.getAvatar());
            }else {
                this.setFaceUrl("");
            }
            this.setNameString(mine.getMember_nickname());

            transaction.add(R.id.layout_balance_register,sexFragment,"sex");
            transaction.add(R.id.layout_balance_register,ageFragment,"age");
            transaction.add(R.id.layout_balance_register,heightFragment,"height");
            transaction.add(R.id.layout_balance_register,tipFragment,"tip");
            transaction.detach(sexFragment);
            transaction.detach(ageFragment);
            transaction.detach(heightFragment);
            transaction.detach(tipFragment);
            transaction.attach(sexFragment);
            currentFragment = sexFragment;
            transaction.commit();

        }else if(mode == ACCOUNT_MAIN_MODIFY){
            Mine mine = (Mine)UIApplication.getInstance().getObjMap().get("mine");
            if(mine.getAvatar() !=null){
                this.setFaceUrl(mine.getAvatar());
            }else {
                this.setFaceUrl("");
            }
            // The edited entity is stored before commit. The transaction runs after onCreate, so
            // the age and height fragments see it when they create their views.
            sourcePeopleEntity = (BalancePeopleListEntity)getIntent().getSerializableExtra("sourcePeople");
            this.setNameString(mine.getMember_nickname());

            transaction.add(R.id.layout_balance_register,sexFragment,"sex");
            transaction.add(R.id.layout_balance_register,ageFragment,"age");
            transaction.add(R.id.layout_balance_register,heightFragment,"height");
            transaction.add(R.id.layout_balance_register,tipFragment,"tip");
            transaction.detach(sexFragment);
            transaction.detach(ageFragment);
            transaction.detach(heightFragment);
            transaction.detach(tipFragment);
            transaction.attach(sexFragment);
            currentFragment = sexFragment;
            transaction.commit();
        }
    }

    /**
     * Attaches the named step without detaching the current one, and records the transaction on
     * the back stack. A fragment's popBackStack therefore undoes exactly one attach and shows the
     * previous step again. A page name that matches no branch still commits an empty back-stack
     * entry.
     */
    public void tabFragment(String page){

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);

        if(page.equals("age")){
            transaction.attach(ageFragment);
            currentFragment = ageFragment;
        }else if(page.equals("height")){
            transaction.attach(heightFragment);
            currentFragment = heightFragment;
        }else if(page.equals("sex")){
            transaction.attach(sexFragment);
            currentFragment = sexFragment;
        }else if(page.equals("tip")){
            transaction.attach(tipFragment);
            currentFragment = tipFragment;
        }else if(page.equals("face")){
            transaction.attach(faceFragment);
            currentFragment = faceFragment;
        }
        transaction.commit();
    }

    public int getSex(){
        return sex;
    }

    public void setSex(int sex){
        this.sex = sex;
    }

    public String getAge(){
        return age;
    }

    public void setAge(String age){
        this.age = age;
    }

    public String getHeight(){
        return height;
    }

    public void setHeight(String height){
        this.height = height;
    }

    public String getNameString(){
        return nameString;
    }

    public void setNameString(String nameString){
        this.nameString = nameString;
    }

    public String getFaceUrl(){
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl){
        this.faceUrl = faceUrl;
    }

    /**
     * Despite its name, it returns nothing and only logs the collected sex, height, age and name.
     */
    public void getString(){
        Logger.logInfo(TAG," sex: "+sex
                +" height: "+height
                +" age: "+age
                +" name:" +nameString);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public BalancePeopleListEntity getSourcePeopleEntity() {
        return sourcePeopleEntity;
    }

    public void setSourcePeopleEntity(BalancePeopleListEntity sourcePeopleEntity) {
        this.sourcePeopleEntity = sourcePeopleEntity;
    }
}
