/*
 * Shows a promotion screen whose apply button opens SchoolApplyActivity unless the "status" extra
 * equals "1". The name extra is passed on to that screen. When it returns result code 1 with a
 * "tag" extra of "sucess", status becomes "1", so later clicks on the button do nothing.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;

public class SchoolPromoteActivity extends BaseActivity implements OnClickListener {

	private Button applyBtn ;		//申请按钮
	/**
	 * Read from the launching intent. "1" marks the state in which the button does nothing; it is
	 * null when the extra is absent.
	 */
	private String status ;			//申请状态
	private String spreadName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_main);
		initView() ;
	}
	
	private void initView(){
		status = getIntent().getStringExtra("status") ;
		spreadName = getIntent().getStringExtra("name");
		((TextView)findViewById(R.id.header_name)).setText("") ;
		
		applyBtn = (Button)findViewById(R.id.applt_btn) ;
		// With status "1" no listener is attached, so the button stays inert for the life of the
		// screen.
		if (status != null && status.equals("1")){
			applyBtn.setText("") ;
		}else{
			applyBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checked again at click time because onActivityResult can set status to "1"
					// after the listener was attached. A null status also makes the click do
					// nothing.
					if (status != null && !status.equals("1")){
						Intent intent = new Intent(SchoolPromoteActivity.this,SchoolApplyActivity.class) ;
						intent.putExtra("name", spreadName);
						// Request code 0 is not checked on return; only the result code is.
						startActivityForResult(intent, 0);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==  1){
			if(data != null && data.getStringExtra("tag").equals("sucess") ){
				applyBtn.setText("") ;
				status = "1" ;
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
	} 
}
