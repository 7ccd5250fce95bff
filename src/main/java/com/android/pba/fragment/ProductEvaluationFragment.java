/*
 * Shows a product's comments page by page, 10 per request, in a RecyclerView whose adapter is
 * wrapped together with a LoadMoreFooter. The first onCreateView builds everything from the
 * "goods_id" argument, starts the first load and then wires listeners; later calls only re-parent
 * the kept view. Scrolling and the footer's retry raise page and load with type 0, which appends,
 * while the first load and refresh use -1, which replaces the comments. Footer states and the
 * blank view report the end, empty and error results, and the comments and photos lists are shared
 * in place with the adapter and the photo popup.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.network.ApiClient;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.ResponseListener;
import com.android.pba.activity.ProductInfoActivity;
import com.android.pba.adapter.ProductEvaluationAdapter;
import com.android.pba.util.ToastUtil;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ProductEvaluationEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.view.PhotoPopupWindow;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评价
 */
public class ProductEvaluationFragment extends BaseFragment {

    private View rootView;
    private View loadingView;
    private String goodsId;
    private BlankView blankView;
    private int page = 1;
    private RecyclerView recyclerView;
    /**
     * Same list the adapter was built with; it is cleared and filled in place so the adapter
     * always reads current data.
     */
    private List<ProductEvaluationEntity.CommentEntity> comments = new ArrayList<>();
    /**
     * Shared with the popup when it is created, and refilled on each photo click.
     */
    private List<Photo> photos = new ArrayList<>();
    private ProductEvaluationAdapter adapter;
    private LoadMoreFooter footer;
    /**
     * Holds the last parsed response; each successful load overwrites it.
     */
    private ProductEvaluationEntity evaluationData;
    private PhotoPopupWindow photoPopup;

    public static ProductEvaluationFragment newInstance(String goods_id) {
        ProductEvaluationFragment fragment = new ProductEvaluationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", goods_id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the first-built view and clear its old parent's children, because a
        // view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            // Runs on the first call only. Views are built before the load and the listeners,
            // since both use adapter, footer and recyclerView.
            goodsId = getArguments().getString("goods_id");
            rootView = inflater.inflate(R.layout.fragment_product_evaluation, null);
            initViews();
            loadEvaluations(-1);
            initListeners();
        }
        return rootView;
    }

    /**
     * 注册监听器
     */
    private void initListeners() {
        adapter.setCommentActionListener(new ProductEvaluationAdapter.CommentActionListener() {
            @Override
            public void onPraiseClick(int position, String sourceId) {
                praiseComment(position, sourceId);
            }

            @Override
            public void onPhotoClick(int position, int index) {
                // Created on the first photo click, around the shared photos list.
                if (photoPopup == null) {
                    photoPopup = new PhotoPopupWindow(getActivity(), photos);
                }
                // The position is checked against the current list, because a refresh may have
                // replaced the comments since the row was bound.
                if (position < comments.size()) {
                    photos.clear();
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        // Items 0, 1 and 2 of each picture entry go to set_data, width and height,
                        // so every entry needs at least three items; index picks which of the
                        // rebuilt photos the popup shows first.
                        for (List<String> list : comment.getComment_pics()) {
                            Photo photo = new Photo();
                            photo.set_data(list.get(0));
                            photo.setPhotoWidth(list.get(1));
                            photo.setPhotoHeight(list.get(2));
                            photos.add(photo);
                        }
                        photoPopup.setmQuestionPhotos(photos);
                        photoPopup.notifyDataSetChanged();
                        photoPopup.show(index, rootView, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        recyclerView.a(new EndlessRecyclerOnScrollListener() {
            @Override
            public void a(View v) {
                // Calls the base implementation first, then requests a new page only while
                // footer.isEnd() is false.
                super.a(v);
                if (!footer.isEnd()) {
                    page++;
                    loadEvaluations(0);
                }
            }
        });
        footer.setRetryClickListener(new LoadMoreFooter.RetryListener() {
            @Override
            public void onRetry() {
                // The error path lowered page, so raising it here asks for the same page again.
                // For example, page 3 fails and drops to 2, and retry asks for 3; the footer is
                // set to state 1 first.
                page += 1;
                footer.setState(1);
                loadEvaluations(0);
            }
        });

        ((ProductInfoActivity) getActivity()).setBackPressedListener(new ProductInfoActivity.BackPressedListener() {
            // A back press first dismisses a showing photo popup and finishes the activity only
            // when none is showing; the cast requires the host to be ProductInfoActivity.
            @Override
            public void handleBackPressed() {
                if (photoPopup != null && photoPopup.isShowing()) {
                    photoPopup.dismiss();
                } else {
                    getActivity().finish();
                }
            }
        });


    }


    /**
     * 获取商品评价
     */
    private void loadEvaluations(final int type) {
        // The fixed count of 10 matches the size check below that decides whether more pages
        // follow.
        Map<String, String> reqParms = new HashMap<String, String>();
        reqParms.put("goods_id", goodsId);
        reqParms.put("page", "" + page);
        reqParms.put("count", "10");
        ApiClient.getInstance().request("http://app.example/api/shop/commentlist/", reqParms, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                // Skips callbacks that arrive after the fragment is detached, since they would
                // touch its views.
                if (!isAdded()) {
                    return;
                }
                // When hasError reports a failure, the response is ignored and the views stay as
                // they were.
                if (!ApiClient.getInstance().hasError(data)) {
                    Gson gson = new Gson();
                    evaluationData = gson.fromJson(data, ProductEvaluationEntity.class);
                    // Types -1 and refresh replace the comments, while type 0 keeps them and
                    // appends.
                    if (type != 0) {
                        comments.clear();
                    }
                    List<ProductEvaluationEntity.CommentEntity> evaluations = evaluationData.getListdata();
                    if (evaluations == null || evaluations.isEmpty()) {
                        // An empty replacing load sets footer state 4 and shows the blank view
                        // without its action, while an empty append only sets footer state 2.
                        if (type != 0) {
                            footer.setState(4);
                            blankView.setTipText("订单新增评价啦，快去试试吧！");
                            blankView.setActionGone();
                            blankView.setVisibility(View.VISIBLE);
                            adapter.notifyDataChanged();
                        } else {
                            footer.setState(2);
                        }
                    } else {
                        // A page of 7 sets footer state 2, while a full page of 10 leaves the
                        // footer state unchanged so scrolling can request the next page.
                        if (evaluations.size() < 10) {
                            footer.setState(2);
                        }
                        comments.addAll(evaluations);
                        adapter.notifyDataChanged();
                        blankView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // A failed append sets footer state 3 and steps page back for retry; a failed
                // first load or refresh shows the blank view with its action and hides the loading
                // view.
                if (type == 0) {
                    footer.setState(3);
                    page--;
                } else {
                    blankView.setTipText("出错了哦！");
                    blankView.setActionVisible();
                    blankView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
                ToastUtil.show("" + error.getErrMsg());
            }
        }, TAG);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setImageResource(R.drawable.no_evaluate);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_evaluation);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.a(new DividerItemDecoration(getActivity()));
        adapter = new ProductEvaluationAdapter(getActivity(), comments);
        HeaderAndFooterRecyclerViewAdapter wrapAdapter = new HeaderAndFooterRecyclerViewAdapter();
        footer = new LoadMoreFooter(getActivity());
        // The footer is handed to the wrapping adapter before the inner adapter, which reads the
        // shared comments list, is set.
        wrapAdapter.b(footer);
        wrapAdapter.setAdapter(adapter);
        recyclerView.setAdapter(wrapAdapter);
    }

    /**
     * 点赞
     *
     * @param sourceId 被赞对象的ID
     */
    private void praiseComment(final int position, String sourceId) {
        // Sends a fixed type of "4" with the comment's source id; the result is applied to the row
        // by its position.
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("source_id", sourceId);
        ApiClient.getInstance().post("http://app.example/api/member/praise/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String data) {
                if (!isAdded()) {
                    return;
                }
                // On success the row gets praise status 0 and its count rises by one, while
                // failure sets status 1; both skip the update when the position is no longer in
                // the list.
                if (position < comments.size()) {
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        comment.setPraise_status(0);
                        comment.setPraise_count(comment.getPraise_count() + 1);
                        adapter.refreshItem(position);
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                if (position < comments.size()) {
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        comment.setPraise_status(1);
                        adapter.refreshItem(position);
                    }
                }
                ToastUtil.show("" + error.getErrMsg());
            }
        }, this);
    }

    public void refresh() {
        // Goes back to page 1, sets footer state 1 and runs a replacing load.
        page = 1;
        footer.setState(1);
        loadEvaluations(-1);
    }
}
