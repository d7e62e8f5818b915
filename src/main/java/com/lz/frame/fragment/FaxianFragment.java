/*
 * Links to several activities and shows a badge, mHasNewCycle, driven by a count kept in Configs.
 * On each resume it sends the time saved in Configs to queryHasNewCycle, stores the returned
 * count, and shows the badge when the count is above zero. Tapping layout_quanzi resets the count
 * to zero and saves the current time, so the next query counts from that moment.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lz.frame.activity.LuntanZhuanquActivity;
import com.lz.frame.activity.MoqieNewsActivity;
import com.lz.frame.activity.MoqieWenbaActivity;
import com.lz.frame.activity.MyHistoryActivity;
import com.lz.frame.activity.QuanziActivity;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;

public class FaxianFragment extends BaseFragment implements
		View.OnClickListener
{

	private ImageView mHasNewCycle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_faxian, null);
		mHasNewCycle = (ImageView) view.findViewById(R.id.new_cycle);
		view.findViewById(R.id.layout_quanzi).setOnClickListener(this);
		view.findViewById(R.id.layout_zuji).setOnClickListener(this);
		view.findViewById(R.id.layout_zixun).setOnClickListener(this);
		view.findViewById(R.id.layout_wenba).setOnClickListener(this);
		view.findViewById(R.id.layout_gentie).setOnClickListener(this);
		view.findViewById(R.id.layout_shangji).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Querying on every resume refreshes the badge after returning from QuanziActivity or any
		// other screen.
		getHasNewCycle();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.layout_wenba:
			startActivity(new Intent(getActivity(), MoqieWenbaActivity.class));
			break;
		case R.id.layout_quanzi:
			Configs.saveHasNewCycle(getActivity(), 0);
			Configs.saveNewCycleTime(getActivity(), System.currentTimeMillis());
			startActivity(new Intent(getActivity(), QuanziActivity.class));
			break;
		case R.id.layout_zuji:
			startActivity(new Intent(getActivity(), MyHistoryActivity.class));
			break;
		case R.id.layout_zixun:
			startActivity(new Intent(getActivity(), MoqieNewsActivity.class));
			break;
		case R.id.layout_gentie:
			startActivity(new Intent(getActivity(),
					LuntanZhuanquActivity.class));
			break;
		default:
			break;
		}
	}

	private void showNewCycleIfNeed()
	{
		// Used as the fallback: shows the last saved count when the server gives no usable answer.
		mHasNewCycle.setVisibility(Configs.getHasNewCycle(getActivity()) > 0 ? View.VISIBLE
				: View.GONE);
	}

	private void getHasNewCycle()
	{
		long time = Configs.getNewCycleTime(getActivity());
		HttpUtil.queryHasNewCycle(time, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response)
			{
				// The reply can arrive after the fragment is detached, when getActivity would
				// return null; such replies are dropped.
				if (!isAdded()) return;
				try {
					int hasnew = response.getInt("obj");
					Configs.saveHasNewCycle(getActivity(), hasnew);
					mHasNewCycle.setVisibility(hasnew > 0 ? View.VISIBLE
							: View.GONE);
				} catch (Exception e) {
					// A reply without an integer "obj" falls back to the stored count rather than
					// hiding the badge.
					showNewCycleIfNeed();
				}
			}

			@Override
			public void onResponseError(JSONObject json)
			{
				if (isAdded()) showNewCycleIfNeed();
			}

			@Override
			public void onRequestError()
			{
				if (isAdded()) showNewCycleIfNeed();
			}
		});
	}
}
