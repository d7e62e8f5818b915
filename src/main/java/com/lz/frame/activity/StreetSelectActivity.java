/*
 * Lets the user pick an area of the configured city and then one of its streets, and returns the
 * choice to the caller through setResult. initData fetches the city with its areas and streets
 * from the server, and updateStreetInfo flattens it into an array of area names for the first list
 * and a map from area name to street short names for the second. Despite their names,
 * mCityListView shows areas and mAreaListView shows streets, and the result extras follow the same
 * shift: "cityId"/"cityName" carry the area, "areaId"/"areaName" the street, and "id" the city.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.model.Area;
import com.lz.frame.model.City;
import com.lz.frame.model.Street;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StreetSelectActivity extends BaseActivity implements View.OnClickListener {
    
    private ListView mCityListView, mAreaListView;
    private City mCity;
    private DropdownAdapter mCityAdapter, mAreaAdapter;
    /**
     * Area names in the order of mCity.getAreas(), indexed directly by positions in the first
     * list.
     */
    private String[] mAreaNames;
    /**
     * Only areas with a non-null street list get an entry, so a missing key means the area is
     * returned at once with no street step; for duplicate area names the later entry wins.
     */
    private HashMap<String, String[]> mStreetNames;
    /**
     * Id of the area picked in the first list; -1 before any pick or when the name is not found.
     */
    private int mAreaId = -1;
    private String mAreaName;
    
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_area_select);
    }
    
    @Override
    public void initView() {
        mCityListView = (ListView) findViewById(R.id.listview_city_dropdown);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAreaNames directly, which works because the first list's
                // adapter was filled from this same array.
                String areaName = mAreaNames[position];
                mAreaId = getAreaId(areaName);
                mAreaName = areaName;
                String[] streets = mStreetNames.get(areaName);
                // An area without streets ends the selection at once with areaId -1, an empty
                // areaName and no lon/lat extras.
                if (streets == null) {
                    Intent intent = new Intent();
                    // The city id is held as a string and parsed here, so a non-numeric id throws
                    // NumberFormatException.
                    intent.putExtra("id", Integer.parseInt(mCity.getCityId()));
                    intent.putExtra("cityId", mAreaId);
                    intent.putExtra("areaId", -1);
                    intent.putExtra("cityName", areaName);
                    intent.putExtra("areaName", "");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    updateStreetList(streets);
                }
            }
        });
        mAreaListView = (ListView) findViewById(R.id.listview_area_dropdown);
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The street name is read back from the adapter and matched by short name within
                // the area picked earlier.
                String streetName = mAreaAdapter.getItem(position).toString();
                Street street = getStreet(streetName);
                Intent intent = new Intent();
                intent.putExtra("id", Integer.parseInt(mCity.getCityId()));
                intent.putExtra("cityId", mAreaId);
                // When no street matches, the result carries -1 as its id and 0.0 for both
                // coordinates.
                intent.putExtra("areaId", (street == null ? -1 : street.getId()));
                intent.putExtra("cityName", mAreaName);
                intent.putExtra("areaName", streetName);
                intent.putExtra("lon", (street == null ? 0.0 : street.getLon()));
                intent.putExtra("lat", (street == null ? 0.0 : street.getLat()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
    }
    
    @Override
    public void initData() {
        getStreetInfo();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        }
    }
    
    private void updateStreetList(String[] streets) {
        mAreaAdapter.setDropdownList(streets);
        mAreaAdapter.notifyDataSetChanged();
    }
    
    private int getAreaId(String areaName) {
        // Linear scan that returns the id of the first area with an equal name, parsed from its
        // string form, or -1 when none matches.
        for (Area area : mCity.getAreas()) {
            if (area.getArea().equals(areaName)) {
                return Integer.parseInt(area.getAreaId());
            }
        }
        return -1;
    }
    
    private Street getStreet(String shortName) {
        for (Area area : mCity.getAreas()) {
            // Only the area picked in the first list is searched, and areas without streets are
            // skipped, so a street with the same short name in another area is never returned.
            if (area.getStreets() == null || !area.getArea().equals(mAreaName)) {
               continue;
            }
            for (Street street : area.getStreets()) {
                if (street.getShortname().equals(shortName)) {
                    return street;
                }
            }
        }
        return null;
    }
    
    private void updateStreetInfo() {
    	// The array and the map are rebuilt from scratch on each call, replacing any earlier data.
    	mStreetNames = new HashMap<String, String[]>();
        ArrayList<Area> areas = mCity.getAreas();
        mAreaNames = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            mAreaNames[i] = areas.get(i).getArea();
            if (areas.get(i).getStreets() != null) {
                String[] streetNames = new String[areas.get(i).getStreets().size()];
                for (int j = 0; j < areas.get(i).getStreets().size(); j++) {
                    streetNames[j] = areas.get(i).getStreets().get(j).getShortname();
                }
                mStreetNames.put(mAreaNames[i], streetNames);
            }
        }
        // The adapters are only created here, after the data has arrived, so neither list holds
        // rows before then; the street adapter starts with no list until an area is picked.
        mCityAdapter = new DropdownAdapter(this);
        mCityAdapter.setDropdownList(mAreaNames);
        mCityListView.setAdapter(mCityAdapter);
        mAreaAdapter = new DropdownAdapter(this);
        mAreaListView.setAdapter(mAreaAdapter);
    }
    
    private void getStreetInfo() {
        // Every callback path calls hideDialog, so the progress dialog opened here closes on
        // success, on a parse failure and on both error types.
        showDialog("");
        HttpUtil.queryStreetList(0.0, 0.0, Configs.getCity(this), new ResponseHandler() {
            
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                try {
                    Gson gson = new Gson();
                    JSONObject dataObject = jsonObject.getJSONObject("result");
                    // Expects {"result": {"city": {...}}}; when the city is null, updateStreetInfo
                    // is skipped and the lists keep no adapter.
                    mCity = gson.fromJson(dataObject.getJSONObject("city").toString(), City.class);
                    if (mCity != null) {
                        updateStreetInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
            
            @Override
            public void onRequestError() {
                hideDialog();
            }
            
            @Override
            public void onResponseError(JSONObject jsonObject) {
                hideDialog();
            }
        });
    }
}
