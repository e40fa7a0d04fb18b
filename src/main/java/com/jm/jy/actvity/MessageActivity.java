/*
 * Fetches the signed-in account's messages from the server and lists them in a two-line list.
 * onCreate posts the stored username to AppConfig.MESSAGE. On errcode 0 the reply's errmsg is
 * parsed as a JSON array and passed to show, which builds one row per item and binds the rows with
 * a SimpleAdapter. Any other errcode shows errmsg as a toast.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's messages from the server: title and content, then the time.
 */
public class MessageActivity extends NtsBaseActivity {

    private ListView listView;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        Back_Finsh();
        SetMidTitle("消息");
        listView = (ListView) findViewById(R.id.listview);
        tv_empty = (TextView) findViewById(R.id.tv_text);

        Map<String, String> map = new HashMap<>();
        map.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        NtsHttpRequest.getInstance().post(AppConfig.MESSAGE, map, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // errmsg carries the JSON payload on success and the error text on failure, so the
                // same field is parsed or toasted depending on errcode.
                if (result.errcode == 0) {
                    show(JSON.parseArray(result.errmsg));
                } else {
                    MyToast.showShort(MessageActivity.this, result.errmsg);
                }
            }
        }, null);
    }

    private void show(JSONArray array) {
        List<Map<String, String>> rows = new ArrayList<>();
        // A null array is handled like an empty one: no rows are built and the empty-state text is
        // shown.
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("text", item.getString("title") + "\n" + item.getString("content"));
            String created = item.getString("created");
            // Items without a created field get an empty time line instead of passing null to
            // DateUtils.getTime.
            row.put("time", created == null ? "" : DateUtils.getTime(created));
            rows.add(row);
        }
        tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The keys text and time map, in order, onto the two TextViews of the platform's
        // simple_list_item_2 layout.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"text", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
