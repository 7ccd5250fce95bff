/*
 * Fetches the shop category list for a view and turns it into one flat list of rows. load sends a
 * GET with the view's own request parameters. It reports back through onCategoryLoaded or
 * onCategoryError with the same position it was given, so the view can tell which page asked.
 * parseCategories walks the JSON array and adds a header row for each category, followed by one
 * row per tag in that category's "list" field. setActivity must be called before load, because
 * load reads the activity for the error string and to record the request tag.
 */
package com.android.pba.module.shopmall;

import com.android.pba.R;
import com.android.pba.entity.ShopClassificationEntity;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.base.BasePresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPresenter implements BasePresenter {
    /**
     * Set only through setActivity and cleared by detach; it supplies the resources for the error
     * text and the list of request tags.
     */
    private PBABaseActivity activity;
    private ShopMallContract.CategoryView view;

    public CategoryPresenter(ShopMallContract.CategoryView view) {
        this.view = view;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void load(final int position) {
        VolleyManager.getInstance()
                .getWithParams("http://app.mall.example/api/shop/category/",view.getRequestParams(), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response is reported as a failure with the load_failed string
                        // instead of being parsed.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            view.onCategoryLoaded(position, parseCategories(response));
                        } else {
                            view.onCategoryError(position, activity.getResources().getString(R.string.load_failed));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onCategoryError(position, VolleyManager.getErrorMessage(error));
                    }
                }, "ShopMallPresenter_getData");
        // The same tag string is passed to the request and recorded on the activity, so both name
        // one request.
        activity.addVolleyTag("ShopMallPresenter_getData");
    }

    @Override
    public void detach() {
        // load must not be called after this, since it reads both fields.
        activity = null;
        view = null;
    }

    /**
     * Returns rows in server order: for [{"name":"A","list":[t1,t2]},{"name":"B","list":[]}] the
     * result is A header, t1, t2, B header. If the JSON breaks part way, the rows built so far are
     * returned.
     */
    private List<ShopClassificationEntity> parseCategories(String response) {
        List<ShopClassificationEntity> classificationEntities = new ArrayList<>();
        try {
            classificationEntities.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<List<ShopTagEntity>>() {
            }.getType();
            JSONArray objArray = new JSONArray(response);
            int length = objArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject childObj = objArray.getJSONObject(i);
                String name = childObj.optString("name");
                String en_name = childObj.optString("en_name");
                String list = childObj.optString("list");

                // Header row: four-argument constructor with the fixed value 12 and no tag entity;
                // en_name is kept only on these rows.
                classificationEntities.add(new ShopClassificationEntity(name, en_name, 12, null));

                // The list field is read as a string and parsed again by Gson into tag entities; a
                // null result counts as zero tags below.
                List<ShopTagEntity> shopTagEntities = gson.fromJson(list, type);

                int tagCount = shopTagEntities == null ? 0 : shopTagEntities.size();
                for (int j = 0; j < tagCount; j++) {
                    ShopTagEntity tagEntity = shopTagEntities.get(j);
                    // Tag rows use the three-argument constructor with the fixed value 3 and keep
                    // the tag entity itself.
                    classificationEntities.add(new ShopClassificationEntity(tagEntity.getName(),
                            3, tagEntity));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return classificationEntities;
    }
}
