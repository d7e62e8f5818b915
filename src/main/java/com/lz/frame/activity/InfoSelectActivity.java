/*
 * Shows a titled list of fixed string options, chosen by an integer "type" extra, and returns the
 * tapped option to the caller. initData picks one string-array resource for the adapter, sets the
 * heading from the "title" extra, then attaches the adapter to the list. Tapping a row returns
 * RESULT_OK with the row's index as "position" and its text as "content", then closes the screen.
 * The back button closes without setting a result.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.moqie.R;

public class InfoSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each TYPE_ value is an accepted value of the "type" extra and selects exactly one
     * string-array in initData; for example 3 selects supply_demand_type_array.
     */
    public static final int TYPE_XUELI = 0;
    public static final int TYPE_JINGYAN = 1;
    public static final int TYPE_XINZI = 2;
    public static final int TYPE_GONGQIU = 3;
    public static final int TYPE_CHANPIN = 4;
    public static final int TYPE_YOUXIAOQI = 5;
    public static final int TYPE_COMPANY_TYPE = 6;
    public static final int TYPE_MOJU = 7;
    public static final int TYPE_FANGYUAN = 8;
    public static final int TYPE_ZUPING = 9;

    private TextView mTitle;
    private ListView mListView;
    private DropdownAdapter mAdapter;

    private int mType;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_info_select);
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listview);
        // The listener reads mAdapter, which initData assigns. Rows exist only once initData has
        // set that adapter on the list, so a tap always finds it assigned.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The index is the row's place in the chosen array, so the caller can map it back;
                // for example the third row returns 2.
                intent.putExtra("position", position);
                intent.putExtra("content", mAdapter.getItem(position).toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAdapter = new DropdownAdapter(this);
        // A missing "type" extra defaults to 0, which is TYPE_XUELI. A value outside 0 to 9 falls
        // to the default branch and leaves the adapter with no list set.
        mType = getIntent().getIntExtra("type", 0);
        switch (mType) {
            case TYPE_XUELI:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.xueli_2_array));
                break;
            case TYPE_JINGYAN:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.jingyan_2_array));
                break;
            case TYPE_XINZI:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.xinzi_2_array));
                break;
            case TYPE_GONGQIU:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.supply_demand_type_array));
                break;
            case TYPE_CHANPIN:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.product_type_array));
                break;
            case TYPE_YOUXIAOQI:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.youxiaoqi_array));
                break;
            case TYPE_COMPANY_TYPE:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.changshang_leixing_2_array));
                break;
            case TYPE_MOJU:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.moju_leixing_2_array));
                break;
            case TYPE_FANGYUAN:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.house_type_array));
                break;
            case TYPE_ZUPING:
                mAdapter.setDropdownList(getResources().getStringArray(R.array.zuping_type_array));
                break;
            default:
                break;
        }
        mTitle.setText(getIntent().getStringExtra("title"));
        // The adapter is attached only after its list is chosen, so the first layout of the list
        // already has its rows.
        mListView.setAdapter(mAdapter);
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
}
