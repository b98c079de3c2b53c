/*
 * Category list screen that reuses the activity_main_gd layout, shows the passed typename as its
 * header, and fills a ListView from the "dy" array of TwmoaClient.getnewslist, loaded in a
 * background task. Each item is a map of book fields bound through DsjViewAdapter. Tapping an item
 * opens NewMsgActivity with that item's code as "newid".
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
import com.jalmerio.Adapter.DsjViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity_dsj extends Activity {
	private DsjViewAdapter listAdapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stays null until onPostExecute runs. The adapter is set only after this list is filled, so
	 * item clicks cannot arrive before it exists.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	ListView scroll_list = null;
	TextView t_name = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_gd);
		scroll_list = (ListView) this.findViewById(R.id.scroll_list);
		t_name = (TextView) this.findViewById(R.id.t_name);
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String typename = intent.getStringExtra("typename");
		t_name.setText(typename);
		// The fetch does not depend on type; only typename affects what is shown.
		getGetGDMsg ggy = new getGetGDMsg();
		ggy.execute();

		scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes listItem directly, which matches the rows because the adapter
				// was built from this same list.
				String bookcode = listItem.get(position).get("bookcode")
						.toString();
				Intent intent = new Intent(MainActivity_dsj.this,
						NewMsgActivity.class);
				Bundle bundle = new Bundle();

				if (bookcode != null) {
					bundle.putString("newid", bookcode);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Finishes this screen, returning to the previous activity, which the home screen leaves on
	 * the back stack.
	 */
	public void onclick_tuijian(View v) {
		finish();
	}

	public void onclick_vip(View v) {
		Intent myggIntent = new Intent(MainActivity_dsj.this, MainActivity_vip.class);
		startActivity(myggIntent);
		finish();
	}

	private class getGetGDMsg extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject gdResult = null;
			try {

				// Errors are printed and swallowed, so a failed fetch hands null to onPostExecute.
				gdResult = com.jalmerio.client.api.TwmoaClient
						.getnewslist();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return gdResult;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result, or an item missing any of the five fields, throws before the adapter
			// is set, so the list stays empty.
			try {
				listItem = new ArrayList<HashMap<String, Object>>();
				JSONArray bltjResult = result.getJSONArray("dy");
				for(int i=0;i<bltjResult.length();i++){
					JSONObject flmsgObj = bltjResult.getJSONObject(i);
					// Each row map uses the same keys the JSON uses, and the adapter and click
					// handler read them back by those keys.
					HashMap<String, Object> mg = new HashMap<>();
					String bookcode = flmsgObj.getString("bookcode");
					String bookname= flmsgObj.getString("bookname");
					String bookwriter= flmsgObj.getString("bookwriter");
					String bookcover= flmsgObj.getString("bookcover");
					String bookintroduction= flmsgObj.getString("bookintroduction");
					mg.put("bookcode", bookcode);
					mg.put("bookname", bookname);
					mg.put("bookwriter", bookwriter);
					mg.put("bookcover", bookcover);
					mg.put("bookintroduction", bookintroduction);
					listItem.add(mg);
				}
				listAdapter = new DsjViewAdapter(MainActivity_dsj.this, listItem);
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
