/*
 * Shows a ranked list of members fetched page by page, with a header that holds a second list of
 * member entries loaded on its own. The superclass drives the main list: it calls createAdapter,
 * getDataList and loadData, and each response is handed back through LoadMoreController, which
 * fills superManList. initListView adds the header. The header list has its own thirdList,
 * thirdAdapter and page counter, asks for five entries per request, and offers a "more" text that
 * fetches the next page. The two remove methods let callers drop members by id from either list
 * and refresh the matching adapter.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.SuperManAdapter;
import com.android.pba.adapter.SuperManThirdAdapter;
import com.android.pba.util.LoadMoreController;
import com.android.pba.entity.SuperManEntity;
import com.android.pba.entity.SuperManThirdEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SuperManThirdFragment extends StandLoadMoreListFragment {

    private SuperManThirdAdapter thirdAdapter;

    private TextView thirdText, moreText;

    private UnScrollListView thirdListView;

    private View headerView;

    private SuperManAdapter superManAdapter;

    List<SuperManEntity> superManList = new ArrayList<SuperManEntity>();

    /**
     * Next page to request for the header list; loadThirdPage sends it and then increments it, so
     * a page number is never sent twice.
     */
    private int page = 1;

    /**
     * Entries per header-list request; a reply shorter than this ends the header paging.
     */
    private int pageSize = 5;

    private List<SuperManThirdEntity> thirdList = new ArrayList<SuperManThirdEntity>();

    private View headerLayout;

    public void removeThirdMembers(Map<String, String> map) {
        if (map == null || map.isEmpty())
            return;
        // An entry is removed only when the map holds its member id as a key with that same id as
        // the value. For id "7", {"7":"7"} removes it, while {"7":"8"} or a map without key "7"
        // keeps it. The iterator's remove drops entries while the list is being walked.
        Iterator<SuperManThirdEntity> iterator = thirdList.iterator();
        while (iterator.hasNext()) {
            SuperManThirdEntity thirdEntity = iterator.next();
            if (thirdEntity.getMember_id().equals(map.get(thirdEntity.getMember_id()))) {
                iterator.remove();
            }
        }
        thirdAdapter.notifyDataSetChanged();
    }

    public void removeSuperMembers(Map<String, String> map) {
        if (map == null || map.isEmpty())
            return;
        // Matching works as in removeThirdMembers; superManAdapter is notified only when the main
        // list had entries to check.
        if (superManList != null && !superManList.isEmpty()) {
            Iterator<SuperManEntity> iterator = superManList.iterator();
            while (iterator.hasNext()) {
                SuperManEntity superManEntity = iterator.next();
                if (superManEntity.getMember_id().equals(map.get(superManEntity.getMember_id()))) {
                    iterator.remove();
                }
            }
            superManAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In the shown code, only indexString is read back; loadData sends it as commend_type.
     */
    public static SuperManThirdFragment newInstance(int indexInt, String indexString) {
        SuperManThirdFragment fragment = new SuperManThirdFragment();
        Bundle args = new Bundle();
        args.putInt("indexInt", indexInt);
        args.putString("indexString", indexString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected void setBlankText(BlankView header) {
        // Empty-state setup: the action is hidden and the click listener cleared, so tapping the
        // blank view does nothing here.
        header.setImageResource(R.drawable.blank_comment);
        header.setTipText("暂时没有达人，等你上榜噢");
        header.setActionGone();
        header.setOnClickListener(null);
    }

    @Override
    protected boolean shouldLoadMore() {
        return true;
    }

    @Override
    protected List getDataList() {
        return superManList;
    }

    @Override
    protected BaseAdapter createAdapter() {
        superManAdapter = new SuperManAdapter(getActivity(), superManList);
        return superManAdapter;
    }

    @Override
    protected void loadData(final int position, final LoadMoreController listViewUtil, int page,
            final int count) {
        // The server picks the ranking from commend_type, which is the indexString argument given
        // to newInstance; page and count come from the caller. getArguments() must be non-null
        // here, so the fragment has to be made through newInstance.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("commend_type", getArguments().getString("indexString"));
        VolleyManager.getInstance().post("http://app.shop.example/api/membertask/mastercommend/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                boolean hasError = VolleyManager.getInstance().isEmptyResponse(response);
                // An empty response is shown as the empty-state text at this position instead of
                // being parsed.
                if (hasError) {
                    listViewUtil.onLoadError(position, "暂时没有达人，等你上榜噢");
                } else {
                    Gson gson = new Gson();
                    List<SuperManEntity> superManEntities = gson.fromJson(response,
                            new TypeToken<List<SuperManEntity>>() {
                            }.getType());
                    // listViewUtil puts the page into superManList, the list backing superManAdapter.
                    listViewUtil.updateList(superManEntities, position, count);
                }
            }

        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                // blankView and tag are inherited from the superclass. After a network error the
                // blank view's action is hidden and its button listener cleared, so the blank view
                // offers no retry.
                listViewUtil.onLoadVolleyError(position, error);
                blankView.setActionGone();
                blankView.setOnBtnClickListener(null);
            }

        }, tag);
    }

    @Override
    protected void initListView(LoadMoreListView listView) {
        // The header is inflated without a parent. Its list, its "more" text and its adapter over
        // thirdList are wired before the header is added to the list view. The first header page
        // is then requested right away, apart from the main list's loading.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_superman_third, null);
        thirdListView = (UnScrollListView) headerView.findViewById(R.id.unScrollListView);
        moreText = (TextView) headerView.findViewById(R.id.txt_more);
        thirdText = (TextView) headerView.findViewById(R.id.txt_third);
        thirdAdapter = new SuperManThirdAdapter(getActivity(), thirdList);
        thirdListView.setAdapter(thirdAdapter);
        headerLayout = headerView.findViewById(R.id.layout_header);

        listView.addHeaderView(headerView);

        moreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadThirdPage();
            }
        });

        loadThirdPage();
    }

    private void loadThirdPage() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        // page advances as soon as the request is built, whatever the outcome. Each call,
        // including repeated taps on the more text, therefore asks for the next page.
        page++;
        VolleyManager.getInstance().post("http://app.shop.example/api/membertask/sinacommend/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                boolean hasError = VolleyManager.getInstance().isEmptyResponse(response);
                if (hasError) {
                    // With nothing loaded yet, an empty reply hides the whole header. Once entries
                    // exist, it hides only the more text and keeps what is shown.
                    if (thirdList.isEmpty()) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        moreText.setVisibility(View.GONE);
                    }
                } else {
                    Gson gson = new Gson();
                    List<SuperManThirdEntity> thirdEntities = gson.fromJson(response,
                            new TypeToken<List<SuperManThirdEntity>>() {
                            }.getType());
                    thirdList.addAll(thirdEntities);

                    thirdAdapter.notifyDataSetChanged();

                    // A short page is taken as the last one. With pageSize 5, a reply of 3 entries
                    // hides the more text. A reply of exactly 5 keeps it, so a later empty reply
                    // is what hides it.
                    if (thirdEntities.size() < pageSize) {
                        moreText.setVisibility(View.GONE);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Any network error hides the whole header, including entries already loaded.
                headerLayout.setVisibility(View.GONE);
            }
        }, tag);
    }
}
