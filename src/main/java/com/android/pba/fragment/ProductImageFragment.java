/*
 * Shows product images in a non-scrolling list with a header and a load-more footer, revealing ten
 * more images per tap. The adapter is bound to shownImages, which showPage rebuilds as a prefix of
 * allImages each time.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.view.UnScrollListView;
import com.android.pba.view.ProductImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductImageFragment extends BaseFragment implements View.OnClickListener{
	
	private View rootView;
	private ListView imageListView;
	private View headerView;
	/**
	 * Full image list; only the prefix copied into shownImages is displayed.
	 */
	private List<String> allImages = new ArrayList<String>();
	/**
	 * Backing list owned by the adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<String> shownImages = new ArrayList<String>();
	private ProductImageAdapter imageAdapter;
	private View loadMoreView;
	private TextView loadMoreText;
	/**
	 * Starts at 0; each footer tap raises it by one, so the first tap shows up to 20 images.
	 */
	private int pageIndex;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.product_image_listview, null);
		
		imageListView = (UnScrollListView) rootView.findViewById(R.id.product_list_view);
		loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.productimage_loadmore, null);
		loadMoreText =(TextView) loadMoreView.findViewById(R.id.product_image_load_name);
		loadMoreText.setText(getResources().getString(R.string.product_image_load_more));
		loadMoreText.setOnClickListener(this);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.product_image_listview_headview, null);
		
		imageListView.addHeaderView(headerView);
		imageListView.addFooterView(loadMoreView);
		
		imageAdapter = new ProductImageAdapter(getActivity(), shownImages);
		imageListView.setAdapter(imageAdapter);
		
	}
	
	/**
	 * 更新list
	 * @param pageIndex 页码，从0开始，每页10张
	 */
	private void showPage(int pageIndex){
		// Shows the first (pageIndex+1)*10 images, capped at the total: with 25 images, pageIndex
		// 1 gives endIndex 20 and pageIndex 2 gives 25.
		shownImages.clear();
		int endIndex = (allImages.size()>(pageIndex*10+10)) ? (pageIndex*10+10) :allImages.size();
		for(int i=0;i<endIndex;i++){
			shownImages.add(allImages.get(i));
		}
		
		imageAdapter.notifyDataSetChanged();
		
		// Once every image is shown the footer is hidden; nothing here makes it visible again.
		if(shownImages.size()>=allImages.size()){
			loadMoreView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.product_image_load_name:
			pageIndex ++;
			showPage(pageIndex);
			break;
			default:
				break;
		}
		
		
	}

}
