/*
 * Shows a product's comments in a paged list with a load-more footer, a blank placeholder for
 * empty or failed loads, and a photo popup. The first page loads once, when the view is first
 * built. Later pages load as the list scrolls to its end, and reload starts again from page 1.
 * Every page accumulates in comments, a list the adapter shares, so each response edits that list
 * and then notifies the adapter. The fragment also installs the host activity's back handler, and
 * a praise tap updates only the comment it came from.
 */
package com.android.pba.module.productinfo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ProductEvaluationEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.view.PhotoPopupWindow;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductEvaluationFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ProductEvaluationAdapter adapter;

    private String goodsId;//商品id
    private ProductEvaluationEntity evaluationEntity;//完整的评论数据
    /**
     * Shared with ProductEvaluationAdapter. It is changed here, and the adapter is only notified.
     */
    private List<ProductEvaluationEntity.CommentEntity> comments = new ArrayList<>();
    private View loadingView;//加载动画
    private BlankView blankView;//加载空页面
    private LoadMoreFooter footer;
    /**
     * The next page to request, starting at 1. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page = 1;//评论列表页标

    private PhotoPopupWindow photoPopup;//评论图片
    /**
     * A single list reused by the popup, cleared and refilled on each picture tap.
     */
    private List<Photo> photos = new ArrayList<>();

    public static ProductEvaluationFragment newInstance(String goodsId) {
        ProductEvaluationFragment fragment = new ProductEvaluationFragment();
        Bundle args = new Bundle();
        args.putString("goods_id", goodsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept. On later calls every child of its old parent is removed
        // so the cached view can be attached again. That way the arguments are read, and the first
        // load runs, only once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            goodsId = getArguments().getString("goods_id");
            rootView = inflater.inflate(R.layout.fragment_product_evaluation, null);
            initViews();
            // -1 marks a refresh: comments are cleared first, and an empty result shows the blank
            // view.
            loadEvaluations(-1);
            // setListeners uses adapter, footer and recyclerView, so it must run after initViews.
            setListeners();
        }
        return rootView;
    }

    private void setListeners() {
        adapter.setCommentActionListener(new ProductEvaluationAdapter.CommentActionListener() {
            @Override
            public void onPraiseClick(int position, String praiseId) {
                doPraise(position, praiseId);
            }

            @Override
            public void onPictureClick(int position, int index) {
                // The popup is created on the first tap and reused afterwards.
                if (photoPopup == null) {
                    photoPopup = new PhotoPopupWindow(getActivity(), photos);
                }
                if (position < comments.size()) {
                    photos.clear();
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        // Each picture entry is read as URL, width and height at indexes 0, 1 and
                        // 2, so it needs at least three items.
                        for (List<String> data : comment.getComment_pics()) {
                            Photo photo = new Photo();
                            photo.set_data(data.get(0));
                            photo.setPhotoWidth(data.get(1));
                            photo.setPhotoHeight(data.get(2));
                            photos.add(photo);
                        }
                        photoPopup.setmQuestionPhotos(photos);
                        photoPopup.notifyDataSetChanged();
                        // index selects the picture the popup opens on.
                        photoPopup.show(index, rootView, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
        //加载更多
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View currentView) {
                super.onLoadNextPage(currentView);
                // No request is sent once the footer has reached its end state.
                if (!footer.isEnd()) {
                    page++;
                    loadEvaluations(0);
                }
            }
        });
        //重试
        footer.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                // A failed load has already lowered page, so raising it here asks for the same
                // page again. For example, page 3 fails, page drops to 2, and retry sends 3.
                page++;
                footer.setState(LoadMoreFooter.Loading);
                loadEvaluations(0);
            }
        });
        ((ProductInfoActivity) getActivity()).setBackPressedListener(new ProductInfoActivity.BackPressedListener() {
            @Override
            public void handle() {
                if (photoPopup != null && photoPopup.isShowing()) {
                    photoPopup.dismiss();
                } else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    ProductDetailFragment fragment = (ProductDetailFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.resetVideoOrientation();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 加载评论
     *
     * @param extra 0 为加载更多，其它值为刷新
     */
    private void loadEvaluations(final int extra) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        params.put("page", "" + page);
        params.put("count", "10");
        VolleyManager.getInstance().post("https://app.shopapp.example/api/shop/commentlist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // isAdded keeps a late reply from touching views after the fragment has left its
                // activity. An empty response changes nothing, and the loading view stays as it
                // was.
                if (isAdded()&&!VolleyManager.getInstance().isEmptyResponse(response)) {
                    Gson gson = new Gson();
                    evaluationEntity = gson.fromJson(response, ProductEvaluationEntity.class);
                    if (extra != 0) {
                        // Any non-zero extra is a refresh, so earlier pages are dropped before the
                        // new one is added.
                        comments.clear();
                    }
                    List<ProductEvaluationEntity.CommentEntity> data = evaluationEntity.getListdata();
                    if (data == null || data.isEmpty()) {
                        // An empty load-more page only marks the end of paging. An empty refresh
                        // shows the blank view and redraws the now cleared list.
                        if (extra == 0) {
                            footer.setState(LoadMoreFooter.TheEnd);
                        } else {
                            footer.setState(LoadMoreFooter.None);
                            blankView.setTipText("订单新增评价啦，快去试试吧！");
                            blankView.setActionGone();
                            blankView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A page shorter than the requested count of 10 is treated as the last
                        // one. For example, 25 comments arrive as 10, 10 and then 5. A full last
                        // page needs one more, empty, request to reach state TheEnd.
                        if (data.size() < 10) {
                            footer.setState(LoadMoreFooter.TheEnd);
                        }
                        comments.addAll(data);
                        adapter.notifyDataSetChanged();
                        blankView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(isAdded()){
                    // A failed load-more lowers page back to the last page that loaded and sets
                    // the footer to Failed, from which the retry listener reloads. A failed
                    // refresh shows the blank view with its action visible.
                    if (extra == 0) {
                        footer.setState(LoadMoreFooter.Failed);
                        page--;
                    } else {
                        blankView.setTipText("出错了哦！");
                        blankView.setActionVisible();
                        blankView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    ToastUtils.showShortToast(error.getErrMsg());
                }
            }
        }, "ProductEvaluationFragment_getEvaluationInfo");
        // Same tag as the one passed to post above.
        activity.addVolleyTag("ProductEvaluationFragment_getEvaluationInfo");
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setImageResource(R.drawable.no_evaluate);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_evaluation);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new ProductEvaluationAdapter(getActivity(), comments);
        // The comment adapter is wrapped so the footer sits after the comments. The RecyclerView
        // is given the wrapper, not adapter itself.
        com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter();
        footer = new LoadMoreFooter(getActivity());
        headerAndFooterAdapter.addFooterView(footer);
        headerAndFooterAdapter.setAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterAdapter);
    }

    /**
     * 点赞
     */
    private void doPraise(final int position, String praiseId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("source_id", praiseId);
        VolleyManager.getInstance().getSigned("https://app.shopapp.example/api/member/praise/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded()){
                    // position is checked against the current size because comments may have been
                    // cleared or shortened while the request ran.
                    if (position < comments.size()) {
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        // On success the local comment gets praise_status 0 and one more praise,
                        // and only that row is redrawn.
                        comment.setPraise_status(0);
                        comment.setPraise_count(comment.getPraise_count() + 1);
                        adapter.notifyItemChanged(position);
                    }
                }
                }
                
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(isAdded()){
                    if (position < comments.size()) {
                    ProductEvaluationEntity.CommentEntity comment = comments.get(position);
                    if (comment != null) {
                        // On failure praise_status is set to 1 and the count is left unchanged.
                        comment.setPraise_status(1);
                        adapter.notifyItemChanged(position);
                    }
                }
                ToastUtils.showShortToast("" + error.getErrMsg());
                }
                
            }
        }, "ProductEvaluationFragment_doPrise");
        activity.addVolleyTag("ProductEvaluationFragment_doPrise");
    }

    /**
     * Starts over from page 1 with a refresh load. The footer shows Loading until the reply
     * arrives.
     */
    public void reload() {
        page = 1;
        footer.setState(LoadMoreFooter.Loading);
        loadEvaluations(-1);
    }
}
