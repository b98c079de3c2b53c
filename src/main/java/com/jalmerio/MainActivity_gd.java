/*
 * Lists books for the single type code passed in by the launching screen, with typename shown as
 * the title. Only the type extra is sent to TwmoaClient.GetGDMsg through getGetGDMsg. The reply's
 * "dy" array is parsed on the UI thread into listItem, which both the DyViewAdapter and the click
 * listener read by position. A row tap opens BookActivity with that row's bookcode.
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
public class MainActivity_gd extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();

	private DyViewAdapter listAdapter;
	ArrayList<HashMap<String, Object>> listItem = null;
	ListView scroll_list = null;
	TextView t_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_gd);
		scroll_list = (ListView) findViewById(R.id.scroll_list);
		t_name = (TextView) findViewById(R.id.t_name);

		// 获取上一个页面传来的参数
		Intent intent = getIntent();
		// A missing extra reads as null; type is sent to the server as is.
		String type = intent.getStringExtra("type");
		String typename = intent.getStringExtra("typename");
		t_name.setText(typename);

		getGetGDMsg ggy = new getGetGDMsg();
		// Only param[0] is read by doInBackground, so further arguments would be ignored.
		ggy.execute(type);

		// 书籍点击事件
		scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after onPostExecute has set the adapter from listItem, so
				// position always indexes a parsed row.
				String bookcode = listItem.get(position).get("bookcode")
						.toString();

				// 跳转书籍详情
				Intent intent = new Intent(MainActivity_gd.this,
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
	 * Returns by finishing, which shows the screen that launched this one.
	 */
	public void onclick_tuijian(View v) {    
		finish();
	}
	
	/**
	 * Opens the VIP screen and finishes this one, so back from there skips this list.
	 */
	public void onclick_vip(View v) {
		Intent myggIntent = new Intent(this, MainActivity_vip.class);
		startActivity(myggIntent);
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
				// Any exception leaves object null, which is passed to onPostExecute.
				object = TwmoaClient.GetGDMsg(param[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				listItem = new ArrayList<HashMap<String, Object>>();
				// A null result or a row missing any of the five keys throws into the catch, which
				// only logs; no adapter is set.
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
				// The adapter is built only after all rows have parsed.
				listAdapter = new DyViewAdapter(MainActivity_gd.this, listItem);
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
