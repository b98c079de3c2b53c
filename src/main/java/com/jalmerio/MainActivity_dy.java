/*
 * Shows a list of books fetched from TwmoaClient.GetDYMsg and lets the user open one, move to
 * sibling screens, or leave the app with a double back press. onCreate starts getGetDYMsg, whose
 * background call returns a JSONObject; onPostExecute then runs on the UI thread, turns the
 * reply's "dy" array into the listItem maps and installs a DyViewAdapter over them. The click
 * listener reads listItem by position, so it relies on onPostExecute having filled that field.
 * dispatchKeyEvent keeps exitTime between back presses.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.Adapter.DyViewAdapter;
import com.jalmerio.client.api.TwmoaClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity_dy extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();

	private DyViewAdapter listAdapter;
	/**
	 * One map per book, keyed bookcode, bookname, bookwriter, bookcover and bookintroduction; null
	 * until the first reply is parsed.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	ListView scroll_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_dy);
		scroll_list = (ListView) findViewById(R.id.scroll_list);
		// The fetch runs off the UI thread; the string argument is never read by doInBackground.
		getGetDYMsg ggy = new getGetDYMsg();
		ggy.execute("");

		//书籍点击事件
		scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes listItem directly, which matches the list rows because the
				// adapter was built from this same list.
				String bookcode = listItem.get(position).get("bookcode")
						.toString();
				// 跳转书籍详情
				Intent intent = new Intent(MainActivity_dy.this,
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
	 * Opens MainActivity and finishes this screen so it is not left underneath; onclick_vip does
	 * the same, while the other three handlers keep this screen on the back stack.
	 */
	public void onclick_tuijian(View v) {
		Intent myggIntent = new Intent(this, MainActivity.class);
		startActivity(myggIntent);
		finish();
	}

	public void onclick_vip(View v) {
		Intent myggIntent = new Intent(this, MainActivity_vip.class);
		startActivity(myggIntent);
		finish();
	}

	public void onclick_sj(View v) {
		Intent myggIntent = new Intent(this, MainActivity_shuji.class);
		startActivity(myggIntent);
	}

	public void onclick_find(View v) {
		Intent myggIntent = new Intent(this, MainActivity_find.class);
		startActivity(myggIntent);
	}

	public void onclick_wode(View v) {
		Intent myggIntent = new Intent(this, MainActivity_wd.class);
		startActivity(myggIntent);
	}

	// 再按一次退出
	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		// Menu is consumed for both down and up, so it never reaches the framework.
		case KeyEvent.KEYCODE_MENU:
			// 屏蔽菜单键
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			// Search is consumed only on key up; the down event still goes to super.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: exitTime starts at 0, so a first press at 10000 ms gives 10000 > 2000,
				// shows the toast and stores 10000; a second press at 11500 gives 1500, which is
				// not above 2000, so the app exits.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出应用！",
							Toast.LENGTH_LONG).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// After finishing this activity, System.exit ends the whole process.
					System.exit(0);
				}
				return true;
			}
			break;
		default:
		}
		// Keys not handled above, and back key up events, fall through to the default dispatch.
		return super.dispatchKeyEvent(event);
	}

	private class getGetDYMsg extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject object = null;
			try {
				// Any exception leaves object null, and that null is what onPostExecute receives.
				object = TwmoaClient.GetDYMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				listItem = new ArrayList<HashMap<String, Object>>();
				// A null result, or any row missing one of the five keys, throws into the catch,
				// which only logs, so no new adapter is set.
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
				listAdapter = new DyViewAdapter(MainActivity_dy.this, listItem);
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
