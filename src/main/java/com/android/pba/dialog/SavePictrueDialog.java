/*
 * Shows a one-button dialog that, when tapped, asks the shared ImageLoader to save the image at
 * the given URL and then closes itself; tapping outside or pressing back just cancels it.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;

/**
 * 将图片保存到相册
 * 
 */
public class SavePictrueDialog extends Dialog {
    
    private String imageUrl;
    /**
	 * Constructor<br>
	 * 用法：
	 * <pre class="prettyprint">
	 * SavePictrueDialog dialog = new SavePictrueDialog(this,imageUrl);
	 * dialog.show();
	 * </pre>
	 * @param context
	 * @param imageUrl
	 */
	public SavePictrueDialog(Context context,String imageUrl) {
		super(context, R.style.dialog_all);
		// init runs before imageUrl is assigned, which is fine because the click listener reads
		// the field only when tapped, not when it is created.
		init(context.getApplicationContext());
		this.imageUrl = imageUrl;
	}

	private void init(Context context) {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_copy, null);
		setContentView(contentView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		Button btn = (Button) contentView.findViewById(R.id.copy_btn);
		
		btn.setText("保存图片到相册");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().saveImage(context, imageUrl);
				cancel();
			}
		});
	}

}
