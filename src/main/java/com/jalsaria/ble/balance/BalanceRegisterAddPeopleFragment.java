/*
 * Shows the first step of adding an extra account: a nickname field and a tappable circular face
 * image. Tapping the face opens PhotoSelectDialog. Each time the fragment resumes, it checks the
 * photo held in the shared UIApplication.mInfoPhoto. It compresses the photo, rotates and re-saves
 * it if it carries a non-zero orientation, and shows it as a circle. The next button requires a
 * nickname, hands it to BalanceRegisterActivity and moves to the sex step. The back button closes
 * the whole activity.
 */
package com.jalsaria.ble.balance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.image.ImageUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.view.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BalanceRegisterAddPeopleFragment extends BaseFragment implements View.OnClickListener{

	private ImageView faceImageView;
    private EditText editText ;
    //设置显示图像
    private Bitmap bmp;

	public static BalanceRegisterAddPeopleFragment newInstance(int index){
		BalanceRegisterAddPeopleFragment fragment = new BalanceRegisterAddPeopleFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup group,Bundle saveInstanceState){
		super.onCreateView(inflater, group, saveInstanceState);
		View view = null;
		// With no container, no view is inflated and null is returned, so the fields stay null.
		if(group != null){
			view = inflater.inflate(R.layout.fragment_balance_register_add_people, null);
            initTitle(view);
            faceImageView = (ImageView)view.findViewById(R.id.imageView_face);
            faceImageView.setOnClickListener(this);
            editText = (EditText)view.findViewById(R.id.editText);
            //editText的空白点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a photo chosen in the picker appears as soon as the fragment
        // returns to the front. The shared photo's path is replaced by the compressed copy first,
        // and all later steps read that new path.
        if (UIApplication.mInfoPhoto != null) {
            String imagepath = UIApplication.mInfoPhoto.get_data();
            String path = ImageUtils.compressImage(imagepath,1);
            UIApplication.mInfoPhoto.set_data(path);

            if (!TextUtils.isEmpty(UIApplication.mInfoPhoto.getOrientation())) {
                //TODO:旋转角度
                int v = Integer.parseInt(UIApplication.mInfoPhoto.getOrientation());

                Logger.logDebug("TAG", "图片旋转角度: " + v);
                //旋转图像
                if (v != 0) {		//图像需要旋转的情况下
                    Matrix matrix = new Matrix();
                    Bitmap ibmp = BitmapFactory.decodeFile(UIApplication.mInfoPhoto.get_data());

                    int bmpW = ibmp.getWidth();
                    int bmpH = ibmp.getHeight();
                    matrix.setRotate(v);
                    Bitmap brmp = Bitmap.createBitmap(ibmp, 0, 0, bmpW, bmpH, matrix, true);
                    try {
                        File imgFile = new File(FileUtil.imageDir + UIApplication.mInfoPhoto.getOrientation() + "i" + ".jpg");
                        FileOutputStream fos = new FileOutputStream(imgFile);
                        // The path is switched to the rotated file only if compress reports
                        // success; otherwise the unrotated compressed file stays in use.
                        if (brmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            UIApplication.mInfoPhoto.set_data(FileUtil.imageDir + UIApplication.mInfoPhoto.getOrientation() + "i" + ".jpg");
                            UIApplication.mInfoPhoto.setOrientation(String.valueOf(0));

                            Logger.logDebug("TAG", "旋转后的图片地址: " + UIApplication.mInfoPhoto.get_data());
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The previous bitmap is recycled before decoding the current path, so repeated
            // resumes hold one decoded image at a time.
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
            bmp = BitmapFactory.decodeFile(UIApplication.mInfoPhoto.get_data());
            faceImageView.setImageBitmap(CommonUtils.toCircleBitmap(getActivity(), bmp));
        }
    }

    private void initTitle(View view){
		view.findViewById(R.id.txt_back).setOnClickListener(this);
		((TextView)view.findViewById(R.id.txt_title)).setText("添加用户");
		view.findViewById(R.id.txt_next).setOnClickListener(this);
	}


	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.txt_next:
            // An empty nickname blocks the step and shows a toast; no other check is applied.
            if(TextUtils.isEmpty(editText.getText().toString()))
                ToastUtils.showShortToast("昵称,不为空");
			else{
                // The nickname is stored on the activity before switching, and the next screen is
                // the sex step.
                BalanceRegisterActivity a = (BalanceRegisterActivity)getActivity();
                a.setNameString(editText.getText().toString());
                a.tabFragment("sex");
            }
			break;
		// Back here finishes the activity, because this is the first step of the extra-account
		// flow and there is nothing to pop.
		case R.id.txt_back:
			getActivity().finish();
            break;
		case R.id.imageView_face:
            new PhotoSelectDialog(getActivity(),"fromInfo","yes").show();
            ((InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            break;
		}
	}
}
