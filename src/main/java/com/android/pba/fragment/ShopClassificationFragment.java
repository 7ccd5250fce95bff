/*
 * Shows shop categories as a grid below a banner header. Each server group becomes a full-width
 * title row followed by its tags, three per row for the first group and four per row for every
 * later group. Data is fetched once, the first time the page becomes visible to the user, again on
 * pull-to-refresh, and on a tap of the blank view after a failed first load. parseCategories
 * refills the shared entities list, which the adapter, the span-size lookup and the spacing
 * decoration all read, so each row's span and its column name must agree for the grid to line up.
 * The view tree is built once and reused whenever the view is recreated.
 */
package com.android.pba.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.adapter.ShopClassificationAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.ShopClassificationEntity;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.shopmall.ShopMallFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.IBannerHeaderView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.a_2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopClassificationFragment extends BaseFragment {

    private View rootView;

    private View loadingView;

    private BlankView blankView;

    private PBAPtrFrameLayout ptrFrame;

    private RecyclerView recyclerView;

    private IBannerHeaderView bannerHeader;

    private ShopClassificationAdapter adapter;

    /**
     * Cleared and refilled in place, never reassigned, because the adapter, the span lookup and
     * the decoration were all handed this one instance.
     */
    private List<ShopClassificationEntity> entities = new ArrayList<>();

    /**
     * Retries after a failed first load: it hides the blank view, shows the spinner and repeats
     * the request as a first load (-1), so another failure brings the blank view back.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blankView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            fetchCategories(-1);
        }
    };

    /**
     * The banner list is stored under "banner" and read back in initViews. The list must be a
     * Serializable implementation such as ArrayList, or the cast throws ClassCastException.
     */
    public static ShopClassificationFragment newInstance(List<FindEntity> entities) {
        ShopClassificationFragment fragment = new ShopClassificationFragment();
        Bundle args = new Bundle();
        args.putSerializable("banner", (Serializable) entities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view when the view is recreated. It is first detached from its
        // previous parent, because a view can have only one parent; removeAllViews clears every
        // child of that parent, not only rootView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            // Views and listeners are set up only on first creation. The first fetch is not
            // started here; it waits for setUserVisibleHint.
            initViews();
            initListeners();
        }
        return rootView;
    }

    private void initListeners() {
        blankView.setOnClickListener(retryListener);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is refused unless the fragment sits inside a parent fragment, which
                // must be a ShopMallFragment for the cast to succeed. Otherwise the library's
                // default check decides whether the content is at its top.
                ShopMallFragment parent = (ShopMallFragment) getParentFragment();
                if (parent == null) {
                    return false;
                } else {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            }
        });
    }

    /**
     * Lets the parent push new banner data. The call is ignored until initViews has built the
     * header.
     */
    public void updateBanner(List<FindEntity> banners) {
        if (bannerHeader != null) {
            bannerHeader.notifyDataSetChanged(banners);
        }
    }

    /**
     * Tells the parent about the refresh and reloads as a refresh (-2), so a failure does not
     * cover the existing grid with the blank view. Without a parent the indicator is closed at
     * once so that it does not stay open.
     */
    private void refresh() {
        ShopMallFragment parent = (ShopMallFragment) getParentFragment();
        if (parent != null) {
            parent.onChildRefresh();
            fetchCategories(-2);
        } else {
            ptrFrame.refreshComplete();
        }
    }

    private void initViews() {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_shop_classifcation, null);
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_classification);

        // A 12-span grid lets both row layouts share one manager. A span size of 4 gives three
        // items per row, 3 gives four per row, and 12 fills the whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12);
        recyclerView.setLayoutManager(layoutManager);
        addSpacingDecoration();
        adapter = new ShopClassificationAdapter(getActivity(), entities);
        setSpanSizeLookup(layoutManager);
        a_2 headerAndFooterAdapter = new a_2(true);
        bannerHeader = new IBannerHeaderView(getActivity());
        bannerHeader.setFrom(4);
        // The banner list comes from the arguments set in newInstance, so the fragment must be
        // created through that method.
        bannerHeader.notifyDataSetChanged((List<FindEntity>) getArguments().getSerializable("banner"));
        headerAndFooterAdapter.a(bannerHeader);
        headerAndFooterAdapter.a(adapter);
        recyclerView.setAdapter(headerAndFooterAdapter);
    }

    private void setSpanSizeLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the full-width banner header, so entity indices are shifted by
                // one. Example: if the first group has two tags, entities holds its title at index
                // 0 and the tags at 1 and 2; position 3 maps to entities[2], a tag with span 4.
                // While entities is empty, every position spans the full width.
                if (entities.size() > 0) {
                    return (position == 0) ? 12 : entities.get(position - 1).getItemType();
                }
                return 12;
            }
        });
    }

    private void addSpacingDecoration() {
        // Worked numbers at 2 px per dp: 20dp is 40 px, so quarterSpacing is 10, fifthSpacing is 8
        // and edgeSpacing is 20 px. Integer division truncates any remainder.
        final int quarterSpacing = ViewUtil.dpToPx(getActivity(), 20) / 4;
        final int fifthSpacing = ViewUtil.dpToPx(getActivity(), 20) / 5;
        final int edgeSpacing = ViewUtil.dpToPx(getActivity(), 10);
        recyclerView.a(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.d(view);
                // Position 0, the banner header, gets no offsets. Entity lookups use position - 1,
                // as in the span lookup.
                if (position != 0) {
                    if (entities.size() != 0) {
                        int spanCount = entities.get(position - 1).getItemType();
                        String item = entities.get(position - 1).getPosition();
                        // For three-column rows (span 4), the outer cells take edgeSpacing on
                        // their outside and pull in by quarterSpacing on the inside, while the
                        // middle cell gets quarterSpacing on each side. At 2 px per dp, "one" gets
                        // left 20 and right -10, "two" gets 10 and 10, and "three" gets -10 and
                        // 20.
                        if (spanCount == 4) {
                            if ("one".equals(item)) {
                                outRect.left = edgeSpacing;
                                outRect.right = -quarterSpacing;
                            } else if ("two".equals(item)) {
                                outRect.left = quarterSpacing;
                                outRect.right = quarterSpacing;
                            } else if ("three".equals(item)) {
                                outRect.left = -quarterSpacing;
                                outRect.right = edgeSpacing;
                            }
                        } else if (spanCount == 3) {
                            if ("one".equals(item)) {
                                outRect.left = edgeSpacing;
                                outRect.right = -fifthSpacing;
                            } else if ("two".equals(item)) {
                                outRect.left = fifthSpacing;
                            } else if ("three".equals(item)) {
                                outRect.right = fifthSpacing;
                            } else if ("four".equals(item)) {
                                outRect.left = -fifthSpacing;
                                outRect.right = edgeSpacing;
                            }
                        }
                    }
                }
            }
        });
    }

    // loadType: -1 首次加载，-2 下拉刷新
    private void fetchCategories(final int loadType) {
        // Posts with no parameters. Both callbacks check isAdded() because the reply can arrive
        // after the fragment has left its activity, when its views must not be touched.
        VolleyManager.getInstance().postSimple("http://app.mall.example/api/shop/category/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()) {
                    // The indicator, the spinner and the blank view are all cleared before
                    // parsing. This order lets a parse error in parseCategories bring the blank
                    // view back afterwards.
                    ptrFrame.refreshComplete();
                    loadingView.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    parseCategories(response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    // Only a failed first load shows the blank view. A failed refresh keeps the
                    // current grid on screen.
                    if (loadType == -1) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                    ptrFrame.refreshComplete();
                }
            }
        });
    }

    /**
     * Expects a JSON array of groups, each with a "name" and a "list" whose string form Gson
     * decodes into ShopTagEntity items. Everything is built into a new list and swapped into
     * entities only after the whole response parses. As a result, a JSONException or
     * JsonSyntaxException partway through leaves the previous grid untouched.
     */
    private void parseCategories(String response) {
        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
            try {
                List<ShopClassificationEntity> parsed = new ArrayList<>();
                Gson gson = new Gson();
                Type type = new TypeToken<List<ShopTagEntity>>() {
                }.getType();
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String groupName = object.optString("name");
                    String goodsTagListStr = object.optString("list");
                    // Each group starts with a full-width (12) title row named "five", which the
                    // decoration leaves without horizontal offsets.
                    ShopClassificationEntity groupEntity = new ShopClassificationEntity(groupName, 12, null);
                    groupEntity.setPosition("five");
                    parsed.add(groupEntity);
                    List<ShopTagEntity> tagEntities = gson.fromJson(goodsTagListStr, type);
                    // A null Gson result counts as zero tags, so the group then contributes only
                    // its title row.
                    int size = tagEntities == null ? 0 : tagEntities.size();
                    for (int j = 0; j < size; j++) {
                        ShopTagEntity tagEntity = tagEntities.get(j);
                        ShopClassificationEntity entity;
                        // The first group's tags span 4 and cycle through three column names.
                        // Later groups span 3 and cycle through four names, which matches the
                        // number of columns each span gives in the 12-span grid.
                        if (i == 0) {
                            entity = new ShopClassificationEntity(tagEntity.getName(), 4, tagEntity);
                            entity.setPosition(positionName(j, 3));
                        } else {
                            entity = new ShopClassificationEntity(tagEntity.getName(), 3, tagEntity);
                            entity.setPosition(positionName(j, 4));
                        }
                        parsed.add(entity);
                    }
                }
                entities.clear();
                entities.addAll(parsed);
                adapter.d();
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
                // The blank view appears only if nothing was shown before. A bad refresh keeps the
                // old data visible.
                if (entities.isEmpty()) {
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps an index to its column name by remainder. With column 3, index 5 gives 5 % 3 = 2, so
     * "three"; with column 4, index 7 gives 3, so "four". Any remainder above 3 gives "five".
     */
    private String positionName(int i, int column) {
        String position;
        if ((i % column) == 0) {
            position = "one";
        } else if ((i % column) == 1) {
            position = "two";
        } else if ((i % column) == 2) {
            position = "three";
        } else if ((i % column) == 3) {
            position = "four";
        } else {
            position = "five";
        }
        return position;
    }

    /**
     * Guards the lazy first load so that it runs only the first time the fragment becomes visible.
     * Later visibility changes do not refetch.
     */
    private boolean loaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            loaded = true;
            fetchCategories(-1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's auto-scroll while the fragment is paused, and onResume restarts it.
        // The null checks cover lifecycle calls that arrive before initViews has run.
        if (bannerHeader != null) {
            bannerHeader.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerHeader != null) {
            bannerHeader.setAutoScroll(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner header is recycled only on destroy, not when the view is torn down, because
        // the same header is reused with the cached rootView.
        if (bannerHeader != null) {
            bannerHeader.recycle();
        }
    }
}
