/*
 * Lists the viewing history kept in the local History table and reopens any entry. initData loads
 * every stored row once into mHistoryList, which the adapter displays. A tap picks the detail
 * screen from the entry's type code and passes its historyId as "id", plus the stored forum type
 * for post entries.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lz.frame.adapter.HistoryAdapter;
import com.lz.frame.model.History;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyHistoryActivity extends BaseActivity implements View.OnClickListener {

    private List<History> mHistoryList;
    private HistoryAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_history);
    }

    @Override
    public void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mPullToRefreshListView = findViewById(R.id.listview);
        // Both pull handlers are empty because the whole history is read at once, with no paging.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position is one past the index in mHistoryList, so position 1 opens
                // the first entry.
                History history = mHistoryList.get(position - 1);
                // Codes 1 and 11 share one screen, as do 7, 8 and 9; a code not listed here, such
                // as 6, makes the tap do nothing.
                switch (history.getType()) {
                    case 1:
                    case 11:
                        intent.setClass(MyHistoryActivity.this, NewsDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(MyHistoryActivity.this, ChangshangDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(MyHistoryActivity.this, ZhiweiDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(MyHistoryActivity.this, JianliDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                    case 5:
                        intent.setClass(MyHistoryActivity.this, SupplyDemandDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        intent.setClass(MyHistoryActivity.this, TieziDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        // Post entries need their forum type as well; MoqieWenbaActivity stores
                        // "20" for its type 8 entries.
                        intent.putExtra("type", history.getLuntanType());
                        startActivity(intent);
                        break;
                    case 10:
                        intent.setClass(MyHistoryActivity.this, MojuDetailActivity.class);
                        intent.putExtra("id", history.getHistoryId());
                        startActivity(intent);
                        break;
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mHistoryList = new ArrayList<History>();
        mAdapter = new HistoryAdapter(this, mHistoryList);
        mListView.setAdapter(mAdapter);

        // Loading happens only here, not in onResume, so entries recorded elsewhere show only when
        // this screen is opened again.
        showLoading();
        getHistoryList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getHistoryList() {
        // No ordering is requested, so rows are not sorted by their time field here. With no rows
        // the list is left as it is, which is empty on this first load, and the loading view is
        // still hidden.
        List<History> historys = DataSupport.findAll(History.class);
        if (historys != null && !historys.isEmpty()) {
            mHistoryList.clear();
            mHistoryList.addAll(historys);
            mAdapter.notifyDataSetChanged();
        }

        hideLoading();
    }
}
