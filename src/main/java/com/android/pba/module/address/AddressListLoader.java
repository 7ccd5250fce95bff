/*
 * Fetches the full address list in one request and passes it to the attached presenter, handing
 * the event code back unchanged. attach must be called before load. An empty response and one
 * specific error number both arrive as an empty list. Other errors arrive as onError.
 */
package com.android.pba.module.address;

import com.android.pba.entity.AddressList;
import com.android.pba.module.base.PageContract.PagePresenter;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PageContract.PageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AddressListLoader implements PageLoader {
    private PagePresenter presenter;

    @Override
    public void load(final int event) {
        // The request is tagged with the fragment's tag plus a fixed suffix, so it can be matched
        // to this screen.
        String tag = presenter.getFragmentTag2() + "AddressListModel_getData";
        VolleyManager.getInstance().getSimple("https://app.store.example/api/my/addresslist/", new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                List<AddressList> addresses = null;
                // An empty response becomes an empty list instead of null, so the presenter always
                // receives a list on success.
                if (!VolleyManager.getInstance().isEmptyResponse(result)) {
                    addresses = VolleyManager.getInstance().parseJson(result, new TypeToken<List<AddressList>>() {
                    });
                    presenter.onDataResult(event, addresses);
                } else {
                    addresses = new ArrayList<>();
                    presenter.onDataResult(event, addresses);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // This one error number is reported as an empty result rather than as an error.
                if (null != error && "110080".equals(error.getErrNo())) {
                    presenter.onDataResult(event, new ArrayList());
                } else if (null != error) {
                    // A null code or message is replaced with empty text, so the presenter never
                    // receives null. A null error object produces no callback at all.
                    presenter.onError(event, error.getErrNo() == null ? "" : error.getErrNo(), error.getErrMsg() != null ? error.getErrMsg() : "");
                }
            }
        }, tag);
        // The tag is registered with the host activity only when the presenter is a ListPresenter.
        if (presenter instanceof ListPresenter) {
            ((ListPresenter) presenter).activity.addVolleyTag(tag);
        }
    }


    @Override
    public void attach(PagePresenter presenter) {
        this.presenter = presenter;
    }

}
