/*
 * Shows a vertical list of the picture strings given through the arguments, or a blank view with a
 * tip when there are none. newInstance stores the list under "picture", the first onCreateView
 * reads it into pictures, and updatePictures later replaces that content and asks the adapter to
 * refresh.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.adapter.PictureAdapter;
import com.android.pba.view.BlankView;

import java.util.ArrayList;
import java.util.List;

public class ProductPictureFragment extends BaseFragment {

	private View contentView;
	private PictureAdapter adapter;

	private ArrayList<String> pictures = new ArrayList<String>();

	private RecyclerView recyclerView;
	private BlankView blankView;

	public static ProductPictureFragment newInstance(ArrayList<String> pictures) {
		ProductPictureFragment fragment = new ProductPictureFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picture", pictures);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creations, and its old parent is emptied so the
		// same view can be returned again.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		} else {
			contentView = inflater.inflate(R.layout.fragment_product_picture,
					null);
			initViews();
		}

		return contentView;
	}

	private void initViews() {
		// Found before loadPictures runs, since that method shows or hides it.
		blankView = (BlankView) contentView.findViewById(R.id.blank_view);
		ArrayList<String> postList = getArguments().getStringArrayList(
				"picture");
		loadPictures(postList);
		recyclerView = (RecyclerView) contentView
				.findViewById(R.id.recycle_view_product_picture);
		// Built after loadPictures, so it starts with the filled pictures list.
		adapter = new PictureAdapter(getActivity(), pictures);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
	}

	private void loadPictures(List<String> postList) {
		if (postList == null || postList.isEmpty()) {
			// 没有图片
			blankView.setTipText("没有相关图片哦！");
			blankView.setActionGone();
			blankView.setVisibility(View.VISIBLE);
		} else {
			blankView.setVisibility(View.GONE);
			pictures.clear();
			pictures.addAll(postList);

		}
	}

	public void updatePictures(List<String> postList) {
		// Before the first onCreateView the adapter is null, so the new list is ignored.
		if (adapter != null) {
			loadPictures(postList);
			adapter.refresh();
		}
	}

}
