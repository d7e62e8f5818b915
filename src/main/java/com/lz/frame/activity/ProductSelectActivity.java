/*
 * Lets the user pick a product category from a two-level list fetched from the server and returns
 * the choice to the caller as an activity result. initData starts the fetch. On success the parsed
 * Category tree is kept in mCategories, and showCategoryList flattens it into an array of
 * first-level names plus a name-to-children map; these two back the two list views. Tapping a
 * first-level row swaps the second list's contents, and tapping a second-level row resolves that
 * name to an id and finishes with RESULT_OK carrying "cid" and "cname". The back button finishes
 * without setting a result.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.model.Category;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSelectActivity extends BaseActivity implements View.OnClickListener {

    private ListView mFirstListView;
    private ListView mSecondListView;
    /**
     * First-level category names in server order; a row position in the first list indexes
     * straight into this array.
     */
    private String[] mFirstCategoryArray;
    /**
     * Maps a first-level name to its children's names; only parents with at least one child get an
     * entry, so looking up a childless parent yields null.
     */
    private HashMap<String, String[]> mSecondCategoryArray;

    private DropdownAdapter mFirstAdapter;
    private DropdownAdapter mSecondAdapter;

    /**
     * Parsed category tree from the last successful fetch; both the display arrays and
     * getCategoryId read from it.
     */
    private List<Category> mCategories;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_product_select);
    }

    @Override
    public void initView() {
        mFirstListView = (ListView) findViewById(R.id.listview_city_dropdown);
        mFirstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly because the first adapter was filled from
                // mFirstCategoryArray in the same order.
                String firstName = mFirstCategoryArray[position];
                String[] secondNames = mSecondCategoryArray.get(firstName);
                updateSecondList(secondNames);
            }
        });

        mSecondListView = (ListView) findViewById(R.id.listview_area_dropdown);
        mSecondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is at hand here, so the id is recovered by searching mCategories;
                // if two second-level categories share a name, the first one found wins.
                String secondName = mSecondAdapter.getItem(position).toString();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("cid", getCategoryId(secondName));
                returnIntent.putExtra("cname", secondName);
                // The caller receives cid and cname through onActivityResult; cid is -1 when no
                // name matched.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The progress dialog stays up until the success callback hides it.
        showDialog("");
        getCategoryList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    private void updateSecondList(String[] dropdownList) {
        // Points the existing second adapter at the new array and refreshes the list without
        // building a new adapter.
        mSecondAdapter.setDropdownList(dropdownList);
        mSecondAdapter.notifyDataSetChanged();
    }

    // Looks up the id of a second-level category by name; -1 if none matches.
    private int getCategoryId(String categoryName) {
        for (Category category : mCategories) {
            ArrayList<Category> secondCategories = category.getChildren();
            if (secondCategories != null && secondCategories.size() > 0) {
                for (Category secondCategory : secondCategories) {
                    // Matching is by exact name only.
                    if (secondCategory.getName().equals(categoryName)) {
                        return secondCategory.getCatId();
                    }
                }
            }
        }
        return -1;
    }

    private void showCategoryList() {
        // Rebuilt from scratch on each successful load, so names from an earlier response never
        // linger.
        mSecondCategoryArray = new HashMap<String, String[]>();
        mFirstCategoryArray = new String[mCategories.size()];
        for (int i = 0; i < mCategories.size(); i++) {
            mFirstCategoryArray[i] = mCategories.get(i).getName();
            if (mCategories.get(i).getChildren() != null && mCategories.get(i).getChildren().size() > 0) {
                String[] secondCategories = new String[mCategories.get(i).getChildren().size()];
                for (int j = 0; j < mCategories.get(i).getChildren().size(); j++) {
                    secondCategories[j] = mCategories.get(i).getChildren().get(j).getName();
                }
                // Keyed by name, so if two first-level categories share a name, only the later
                // one's children stay in the map.
                mSecondCategoryArray.put(mFirstCategoryArray[i], secondCategories);
            }
        }

        mFirstAdapter = new DropdownAdapter(this);
        mFirstAdapter.setDropdownList(mFirstCategoryArray);
        mFirstListView.setAdapter(mFirstAdapter);

        mSecondAdapter = new DropdownAdapter(this);
        // The second list starts with no items and fills only after a first-level row is tapped.
        mSecondListView.setAdapter(mSecondAdapter);
    }

    private void getCategoryList() {
        HttpUtil.queryCategory(null, new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // The "result" field holds a JSON array of categories with nested children,
                    // which Gson maps onto Category objects.
                    List<Category> categories = gson.fromJson(response.getJSONArray("result").toString(),
                            new TypeToken<List<Category>>() {
                            }.getType());
                    // On a null or empty list only the toast is shown, and any previously loaded
                    // data is kept.
                    if (categories == null || categories.size() == 0) {
                        Utils.showShortToast(ProductSelectActivity.this, "没有数据");
                    } else {
                        mCategories = categories;
                        showCategoryList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideDialog();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }

            @Override
            public void onRequestError() {
                requestError();
            }
        });
    }
}
