/*
 * Shows a list of product pictures given as strings, or a blank view with a tip when there are
 * none. The pictures come from the fragment arguments when the view is first built.
 * refreshPictures either updates the live list or, before the view exists, stores them back into
 * the arguments for initViews to read.
 */
package com.android.pba.module.productinfo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.view.BlankView;

import java.util.ArrayList;
import java.util.List;

public class ProductPictureFragment extends BaseFragment {
    private View rootView;
    private RecyclerView recyclerView;
    private ProductImageAdapter2 adapter;
    /**
     * Shared with ProductImageAdapter2 and refilled in place, so a notify is enough to show new
     * pictures.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    private BlankView blankView;


    public static ProductPictureFragment newInstance(ArrayList<String> pictures) {
        ProductPictureFragment fragment = new ProductPictureFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("picture", pictures);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused: its old parent is emptied so the view can be attached again,
        // and initViews runs only once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_product_picture, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        // Fills pictures before the adapter is created over that same list.
        loadPictures(getArguments().getStringArrayList("picture"));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_product_picture);
        adapter = new ProductImageAdapter2(getActivity(), pictures);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void loadPictures(List<String> pictures) {
        if (pictures != null && !pictures.isEmpty()) {
            blankView.setVisibility(View.GONE);
            this.pictures.clear();
            this.pictures.addAll(pictures);
        } else {
            blankView.setTipText("没有相关图片哦！");
            blankView.setActionGone();
            blankView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshPictures(List<String> pictures) {
        // Pictures that arrive before the views exist wait in the arguments for initViews.
        if (adapter != null) {
            loadPictures(pictures);
            adapter.notifyDataSetChanged();
        } else {
            // The list must be an ArrayList, since it is cast here.
            getArguments().putStringArrayList("picture", (ArrayList<String>) pictures);
        }
    }

}
