/*
 * Shows the results of a category or name search chosen on the find screen. onCreate reads the
 * type, typecode, typename and bookname extras, shows typename as the heading, and passes the
 * other three to getGetGDMsg. Its doInBackground forwards them by position to
 * TwmoaClient.GetfindMsg. onPostExecute builds listItem from the reply's "dy" array and sets a
 * DyViewAdapter. A row tap opens BookActivity for that row's bookcode.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.Adapter.DyViewAdapter;
import com.jalmerio.client.api.TwmoaClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity_find_list extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();

	private DyViewAdapter listAdapter;
	/**
	 * Filled only by onPostExecute; the click listener reads it by the same positions the adapter
	 * shows.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	ListView scroll_list = null;
	TextView t_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_find_list);
		scroll_list = (ListView) findViewById(R.id.scroll_list);
		t_name = (TextView) findViewById(R.id.t_name);

		// 获取上一个页面传来的参数
		Intent intent = getIntent();
		// An extra missing from the Intent comes back null and is passed on unchanged.
		String type = intent.getStringExtra("type");
		String typecode = intent.getStringExtra("typecode");
		String typename = intent.getStringExtra("typename");
		String bookname = intent.getStringExtra("bookname");
		
		t_name.setText(typename);

		getGetGDMsg ggy = new getGetGDMsg();
		// The argument order matters: doInBackground reads param[0] as type, param[1] as typecode
		// and param[2] as bookname.
		ggy.execute(type,typecode,bookname);

		// 书籍点击事件
		scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No rows can be tapped before the adapter is set, and the adapter is built from
				// listItem, so the position is valid here.
				String bookcode = listItem.get(position).get("bookcode")
						.toString();

				// 跳转书籍详情
				Intent intent = new Intent(MainActivity_find_list.this,
						BookActivity.class);
				Bundle bundle = new Bundle();
				if (null != bookcode) {
					bundle.putString("bookcode", bookcode);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}
	
	/**
	 * The back button finishes this screen, returning to the find screen that stacked it.
	 */
	public void onclick_fanhui(View v) {    
        finish();
	}
	

	private class getGetGDMsg extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject object = null;
			try {
				// A failed request is logged and yields null, which onPostExecute then receives.
				object = TwmoaClient.GetfindMsg(param[0],param[1],param[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				listItem = new ArrayList<HashMap<String, Object>>();
				// A null result or any row missing one of the five keys throws into the catch, so
				// no adapter is set and the list stays empty.
				JSONArray bltj = result.getJSONArray("dy");
				for (int i = 0; i < bltj.length(); i++) {
					JSONObject t = bltj.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String bookcode = t.getString("bookcode");
					String bookname = t.getString("bookname");
					String bookwriter = t.getString("bookwriter");
					String bookcover = t.getString("bookcover");
					String bookintroduction = t.getString("bookintroduction");
					map.put("bookcode", bookcode);
					map.put("bookname", bookname);
					map.put("bookwriter", bookwriter);
					map.put("bookcover", bookcover);
					map.put("bookintroduction", bookintroduction);
					listItem.add(map);
				}
				// The adapter is set only after every row has parsed, so a partial reply never
				// shows a partial list.
				listAdapter = new DyViewAdapter(MainActivity_find_list.this, listItem);
				scroll_list.setAdapter(listAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

}
