/*
 * Shows a pull-to-refresh list of dynamic posts of one type, fetched ten at a time. onCreate picks
 * the type and title from the managerDynamic_title extra, sets up the list and loads the first
 * page. Pulling down reloads from maxid 0, and pulling up asks for posts after the last item's id.
 * Each response goes through requestData's callback, which fills the shared adapter and ends the
 * pull gesture.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.ptr2fresh.PullToRefreshLayout;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.adapter.ManagerDynamicAdapter;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.bean.ManagerDynamicBean;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerDynamicActivity extends NtsBaseActivity {

	private ListView listView;
	private RelativeLayout progressbar;
	private PullToRefreshLayout pullToRefreshLayout;
	private MyBaseAdapter<ManagerDynamicBean> adapter;

	private Intent mIntent;

	private NtsApplication ntsApplication;

	/**
	 * Sent as the type parameter; stays empty when the title extra is neither 0 nor 1.
	 */
	private String type = "";

	private void initView() {

		listView = (ListView) findViewById(R.id.content_view);
		progressbar = (RelativeLayout) findViewById(R.id.relative_progress);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// This is a static field, so the mode applies to every PullToRefreshLayout, not only this
		// one.
		PullToRefreshLayout.tag = PullToRefreshLayout.REFRESHANDMORE;
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshListener());
		adapter = new ManagerDynamicAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

	}

	private class PullToRefreshListener implements
			PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

			requestData("0");

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			// Uses the id of the last loaded item as the cursor for the next page.
			String oldId = adapter.getList().get(adapter.getCount() - 1).id;

			requestData(oldId);

		}

	}

	/**
	 * An id of 0 asks for a fresh first page; any other value is the maxid after which the server
	 * returns up to pagesize 10 posts.
	 */
	private void requestData(final String id) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("username", NtsApplication.getInstance()
				.getSpUtil().getString("username"));
		param.put("pagesize", "10");
		param.put("maxid", id);
		param.put("type", type);

		NtsHttpRequest.getInstance().post(
				AppConfig.HOME_URL + "need/mzmovelist", param,
				new HttpCallBackListener() {

					@Override
					public void onBack(HttpResult httpResult) {

						// Hidden on every response, success or not; the list itself is shown only
						// after a successful one.
						progressbar.setVisibility(View.GONE);

						if (0 == httpResult.errcode) {

							pullToRefreshLayout.setVisibility(View.VISIBLE);

							List<ManagerDynamicBean> result = (List<ManagerDynamicBean>) httpResult.data;

							if (null != result && result.size() > 0) {

								// A refresh clears the old items first; an empty or null page
								// leaves the list unchanged.
								if ("0".equals(id)) {
									adapter.getList().clear();
									adapter.notifyDataSetChanged();
									adapter.setList(result);
								} else {
									adapter.setList(result);
								}
							}

							// Both finish calls run whichever gesture started the request, so
							// refresh and load-more are ended together.
							pullToRefreshLayout.refreshFinish(0);
							pullToRefreshLayout.loadmoreFinish(0);

						} else {
							// ends the pull as failed, so the next pull can try again
							pullToRefreshLayout.refreshFinish(1);
							pullToRefreshLayout.loadmoreFinish(1);
							MyToast.showShort(ManagerDynamicActivity.this,
									httpResult.errmsg);
						}

					}
				}, ManagerDynamicBean.class);
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.activity_manager_dynamic);

		ntsApplication = NtsApplication.getInstance();

		String title = getIntent().getStringExtra(
				"managerDynamic_title");
		// The extra holds a code, not the displayed title: 0 gives the official list and 1 the
		// enterprise list. Any other value leaves no title and an empty type.
		if ("0".equals(title)) {

			SetMidTitle("官方动态");

			type = "0";

		} else if ("1".equals(title)) {

			SetMidTitle("企业动态");

			type = "1";

		}
		Back_Finsh();

		initView();

		requestData("0");

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

}
