/*
 * Shows one paged list, either Company records or Waifa records depending on mType, filtered by
 * keyword, city, area and optionally the stored device coordinates. Each control that changes a
 * filter updates the shared fields, resets mPageIndex to 1, shows the loading view and calls
 * getCompanyList or getWaifaList, which read those fields when sending the query. Pulling up
 * instead advances mPageIndex, so the reply is appended. Both loaders tag each request with a
 * counter, so only the latest reply touches the lists, and both lists feed a single WaifaAdapter.
 * initView must run before initData, because initData attaches the adapter to mListView.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.WaifaAdapter;
import com.lz.frame.model.Company;
import com.lz.frame.model.Waifa;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoqieJiagongActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWaifa, mJiagong;
    private View mWaifaLine, mJiagongLine;
    private EditText mSearchText;

    private TextView mShenzhen, mDongguan, mHuizhou, mSuzhou, mKunshan, mXiamen, mQita, mAll, mFujin;
    private LinearLayout mAllLayout, mFujinLayout;

    private WaifaAdapter mAdapter;
    private ListView mListView;
    /**
     * Both lists are the ones handed to the adapter in initData. They are cleared and refilled in
     * place rather than replaced, so the adapter keeps seeing the same objects.
     */
    private List<Waifa> mWaifaList;
    private List<Company> mCompanyList;

    /**
     * 1-based page sent with each query. A success reply for page 1 replaces the list; a reply for
     * a higher page appends to it.
     */
    private int mPageIndex = 1;
    /**
     * Counts the requests sent. A reply to any but the latest is dropped: its query was superseded.
     */
    private int mRequest;
    // 类型：0加工 1外发
    private int mType = 0;
    /**
     * Set only by the search button and sent with every later query, including tab switches, city
     * filters and paging, until the next search. It starts null.
     */
    private String keyword;

    /**
     * -1 is the starting value and what the last city button sends for both. The other city
     * buttons set a city and leave area at -1, except one that sets both.
     */
    private int city = -1, area = -1;

    /**
     * Coordinates sent with each query. The nearby filter fills them from Configs; the all filter
     * and both tab buttons set them back to 0.
     */
    private double lat = 0, lon = 0;


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_moqie_jiagong);
    }

    public void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mWaifaLine = findViewById(R.id.waifa_line);
        mJiagongLine = findViewById(R.id.jiagong_line);
        mJiagong = (TextView) findViewById(R.id.jiagong_list);
        mWaifa = (TextView) findViewById(R.id.waifa_list);
        mSearchText = (EditText) findViewById(R.id.edit_search);
        mShenzhen = (TextView) findViewById(R.id.shenzhen);
        mDongguan = (TextView) findViewById(R.id.dongguan);
        mHuizhou = (TextView) findViewById(R.id.huizhou);
        mSuzhou = (TextView) findViewById(R.id.suzhou);
        mKunshan = (TextView) findViewById(R.id.kunshan);
        mXiamen = (TextView) findViewById(R.id.xiamen);
        mQita = (TextView) findViewById(R.id.qita);
        mAll = (TextView) findViewById(R.id.quanbu);
        mFujin = (TextView) findViewById(R.id.fujin);
        mAllLayout = (LinearLayout) findViewById(R.id.layout_quanbu);
        mFujinLayout = (LinearLayout) findViewById(R.id.layout_fujin);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request so it asks for the next page. If that
                // page comes back empty or fails, the handler steps the index back.
                mPageIndex ++;
                // mType decides which list is paged; the other list is left as it is.
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent();
                // The detail screen is chosen by the current tab, and the record is read from the
                // matching list at position - 1, so the first ListView row is not treated as a
                // data row.
                if (mType == 0) {
                    intent.setClass(MoqieJiagongActivity.this, JiagongDetailActivity.class);
                    intent.putExtra("company", mCompanyList.get(position - 1));
                } else {
                    intent.setClass(MoqieJiagongActivity.this, WaifaDetailActivity.class);
                    intent.putExtra("waifa", mWaifaList.get(position - 1));
                }
                startActivity(intent);
            }
        });

        mShenzhen.setOnClickListener(this);
        mDongguan.setOnClickListener(this);
        mHuizhou.setOnClickListener(this);
        mSuzhou.setOnClickListener(this);
        mKunshan.setOnClickListener(this);
        mXiamen.setOnClickListener(this);
        mQita.setOnClickListener(this);
        mAllLayout.setOnClickListener(this);
        mFujinLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fabu).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.jiagong_layout).setOnClickListener(this);
        findViewById(R.id.waifa_layout).setOnClickListener(this);
    }

    public void initData() {
        mWaifaList = new ArrayList<Waifa>();
        mCompanyList = new ArrayList<Company>();
        mAdapter = new WaifaAdapter(this, mWaifaList, mCompanyList);
        mListView.setAdapter(mAdapter);

        showLoading();
        // With mType still at its initial 0, the first load fetches companies.
        if (mType == 0) {
            getCompanyList();
        } else {
            getWaifaList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // The keyword is captured only when search is pressed; typing alone sends nothing.
                // Paging restarts at 1, so the reply replaces the list instead of appending.
                keyword = mSearchText.getText().toString();
                mPageIndex = 1;
                showLoading();
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
                break;

            case R.id.shenzhen:
                // Each city case highlights its own label, greys the other six, then reloads
                // through getMoqieListByCity.
                mShenzhen.setTextColor(getResources().getColor(R.color.common_theme));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                getMoqieListByCity(440300, -1);
                break;
            case R.id.dongguan:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.common_theme));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                getMoqieListByCity(441900, -1);
                break;
            case R.id.huizhou:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.common_theme));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                getMoqieListByCity(441300, -1);
                break;
            case R.id.suzhou:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.common_theme));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                getMoqieListByCity(320500, -1);
                break;
            case R.id.kunshan:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.common_theme));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                // Sends the same city value as the suzhou case and adds an area value.
                getMoqieListByCity(320500, 320583);
                break;
            case R.id.xiamen:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.common_theme));
                mQita.setTextColor(getResources().getColor(R.color.gray_text));

                getMoqieListByCity(350200, -1);
                break;
            case R.id.qita:
                mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
                mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
                mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
                mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
                mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
                mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
                mQita.setTextColor(getResources().getColor(R.color.common_theme));

                // Both -1, the same values the city and area fields start with.
                getMoqieListByCity(-1, -1);
                break;

            case R.id.layout_quanbu:
                // Marks the all button as selected and the nearby button as not, then clears the
                // coordinates and restarts from page 1.
                mAll.setTextColor(getResources().getColor(R.color.white));
                mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_white), null, null, null);
                mAllLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
                mFujin.setTextColor(getResources().getColor(R.color.gray_2));
                mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_gray), null, null, null);
                mFujinLayout.setBackgroundColor(getResources().getColor(R.color.white));

                lat = 0;
                lon = 0;
                mPageIndex = 1;
                showLoading();
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
                break;
            case R.id.layout_fujin:
                mAll.setTextColor(getResources().getColor(R.color.gray_2));
                mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_gray), null, null, null);
                mAllLayout.setBackgroundColor(getResources().getColor(R.color.white));
                mFujin.setTextColor(getResources().getColor(R.color.white));
                mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_white), null, null, null);
                mFujinLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));

                // The coordinates come from Configs as strings and are parsed here. They stay in
                // lat and lon for every later query, paging and city switches included, until the
                // all filter or a tab button sets them back to 0.
                lat = Double.parseDouble(Configs.getLatitude(this));
                lon = Double.parseDouble(Configs.getLongitude(this));
                mPageIndex = 1;
                showLoading();
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
                break;
            case R.id.fabu:
                // Publishing needs a signed-in user; otherwise the login screen opens instead.
                if (isLogin()) {
                    startActivity(new Intent(this, FabuWaifaActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.jiagong_layout:
                // Switching tabs clears the coordinates and resets the filter buttons to all. It
                // keeps keyword, city and area, so the new list is fetched with the same search
                // and city.
                lat = 0;
                lon = 0;
                mType = 0;
                mJiagong.setTextColor(getResources().getColor(R.color.common_theme));
                mJiagongLine.setVisibility(View.VISIBLE);
                mWaifa.setTextColor(getResources().getColor(R.color.gray_text));
                mWaifaLine.setVisibility(View.GONE);

                mAll.setTextColor(getResources().getColor(R.color.white));
                mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_white), null, null, null);
                mAllLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
                mFujin.setTextColor(getResources().getColor(R.color.gray_2));
                mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_gray), null, null, null);
                mFujinLayout.setBackgroundColor(getResources().getColor(R.color.white));

                // The two filter button labels are rewritten for the selected tab.
                mAll.setText("全部加工");
                mFujin.setText("附近加工");

                mPageIndex = 1;
                showLoading();
                // mType was just set to 0, so this takes getCompanyList.
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
                break;
            case R.id.waifa_layout:
                lat = 0;
                lon = 0;
                mType = 1;
                mJiagong.setTextColor(getResources().getColor(R.color.gray_text));
                mJiagongLine.setVisibility(View.GONE);
                mWaifa.setTextColor(getResources().getColor(R.color.common_theme));
                mWaifaLine.setVisibility(View.VISIBLE);

                mAll.setTextColor(getResources().getColor(R.color.white));
                mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_white), null, null, null);
                mAllLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
                mFujin.setTextColor(getResources().getColor(R.color.gray_2));
                mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_gray), null, null, null);
                mFujinLayout.setBackgroundColor(getResources().getColor(R.color.white));

                mAll.setText("全部外发");
                mFujin.setText("附近外发");

                mPageIndex = 1;
                showLoading();
                // mType was just set to 1, so this always takes getWaifaList.
                if (mType == 0) {
                    getCompanyList();
                } else {
                    getWaifaList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same name, so this. is needed to store them. Keyword
     * and coordinates are left unchanged.
     */
    private void getMoqieListByCity(int city, int area) {
        this.city = city;
        this.area = area;

        mPageIndex = 1;
        showLoading();
        if (mType == 0) {
            getCompanyList();
        } else {
            getWaifaList();
        }
    }

    /**
     * Sends the current keyword, city, area, coordinates and page. The first two arguments are
     * fixed at -1 and an empty string.
     */
    private void getWaifaList() {
        // Pre-increment gives each call a new number, which the callbacks capture. Example: a city
        // tap sends request 5 and a second tap sends 6. When the reply to 5 arrives afterwards, 5
        // != 6, so it is ignored and only 6 changes the list.
        final int request = ++mRequest;
        HttpUtil.queryWaifa(-1, "", keyword, city, area,
                lon, lat, mPageIndex, new ResponseHandler() {

                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if (request != mRequest) return;
                        try {
                            Gson gson = new Gson();
                            // Rows are read from result.rows. A missing key or bad JSON throws
                            // into the catch below, which leaves the list as it was but still
                            // hides the loading view.
                            List<Waifa> waifas = gson.fromJson(response.getJSONObject("result")
                                    .getJSONArray("rows").toString(), new TypeToken<List<Waifa>>() {
                            }.getType());

                            // An empty page 1 clears the list and tells the user. An empty later
                            // page only undoes the pull-up increment. Example: at page 3 a pull-up
                            // asks for 4, gets no rows, and mPageIndex returns to 3, so the next
                            // pull-up asks for 4 again.
                            if (waifas == null || waifas.size() == 0) {
                                if (mPageIndex == 1) {
                                    mWaifaList.clear();
                                    mAdapter.doActionTwo();
                                    Utils.showShortToast(MoqieJiagongActivity.this, "没有数据");
                                } else {
                                    mPageIndex--;
                                }
                            } else {
                                // Page 1 replaces the list; later pages append to it.
                                if (mPageIndex == 1) {
                                    mWaifaList.clear();
                                }
                                mWaifaList.addAll(waifas);
                                mAdapter.doActionTwo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(JSONObject response) {
                        if (request != mRequest) return;
                        responseError(response);
                        // Steps back the page a pull-up advanced; page 1 is never taken below 1.
                        if (mPageIndex > 1) mPageIndex--;
                    }

                    @Override
                    public void onRequestError() {
                        if (request != mRequest) return;
                        requestError();
                        if (mPageIndex > 1) mPageIndex--;
                    }
                });
    }

    private void getCompanyList() {
        final int request = ++mRequest;
        // Same flow as getWaifaList but for companies. The second argument is fixed at the string
        // "20".
        HttpUtil.queryCompany(keyword, "20", lon, lat, city, area,
                mPageIndex, new ResponseHandler() {

                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if (request != mRequest) return;
                        try {
                            Gson gson = new Gson();
                            List<Company> companies = gson.fromJson(response.getJSONObject("result")
                                    .getJSONArray("rows").toString(), new TypeToken<List<Company>>() {
                            }.getType());

                            if (companies == null || companies.size() == 0) {
                                if (mPageIndex == 1) {
                                    mCompanyList.clear();
                                    // After changing mCompanyList the adapter's doActionOne is
                                    // called, where the Waifa path calls doActionTwo.
                                    mAdapter.doActionOne();
                                    Utils.showShortToast(MoqieJiagongActivity.this, "没有数据");
                                } else {
                                    mPageIndex--;
                                }
                            } else {
                                if (mPageIndex == 1) {
                                    mCompanyList.clear();
                                }
                                mCompanyList.addAll(companies);
                                mAdapter.doActionOne();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(JSONObject response) {
                        if (request != mRequest) return;
                        responseError(response);
                        if (mPageIndex > 1) mPageIndex--;
                    }

                    @Override
                    public void onRequestError() {
                        if (request != mRequest) return;
                        // Passes the current page to showErrorIfNeed before the page is stepped
                        // back, so it receives the index that failed; getWaifaList calls
                        // requestError instead.
                        showErrorIfNeed(mPageIndex);
                        if (mPageIndex > 1) mPageIndex--;
                    }
                });
    }

}
