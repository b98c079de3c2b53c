/*
 * Bookshelf screen with two tabs, saved books ("sc") and reading history ("ls"), both filled from
 * TwmoaClient.GetLSMsg for the stored user code. The pagetype field holds the selected tab.
 * onCreate and each tab tap start a getGetDYMsg that records the tab it asked for. Saved rows
 * carry an introduction and open BookActivity. History rows carry chapter fields, including innum,
 * and open ImagePagerActivity; the click listener tells the two kinds apart by the innum key.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.Adapter.ShuJiViewAdapter;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity_shuji extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();

	private ShuJiViewAdapter listAdapter;
	ArrayList<HashMap<String, Object>> listItem = null;
	ListView scroll_list = null;
	/**
	 * Sent as the first request argument; an empty string if no user code is saved.
	 */
	String uscode = "";

	TextView t_sc = null;
	LinearLayout l_sc = null;
	TextView t_ls = null;
	LinearLayout l_ls = null;
	/**
	 * Starts as "sc", so the first load after onCreate fills the saved-books tab.
	 */
	String pagetype = "sc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_shuji);

		// This call must run before the first execute below, because execute sends uscode.
		loadUserData();

		t_sc = (TextView) findViewById(R.id.t_sc);
		l_sc = (LinearLayout) findViewById(R.id.l_sc);
		t_ls = (TextView) findViewById(R.id.t_ls);
		l_ls = (LinearLayout) findViewById(R.id.l_ls);
		scroll_list = (ListView) findViewById(R.id.scroll_list);

		getGetDYMsg ggy = new getGetDYMsg();
		ggy.execute(uscode, pagetype);
		scroll_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row as the list shows it, which a newer reply may not have replaced yet.
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Every row from either tab has bookcode, so this lookup holds for both kinds.
				String bookcode = map.get("bookcode").toString();

				// 收藏行 跳转书籍详情, 历史行（有 innum）跳转书籍浏览页
				if(!map.containsKey("innum")){
					Intent intent = new Intent(MainActivity_shuji.this, BookActivity.class);
					Bundle bundle = new Bundle();
					if (null != bookcode) {
						bundle.putString("bookcode", bookcode);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					// innum is handed on as the pagerPosition extra, as a string.
					String innum = map.get("innum").toString();
					Intent intent = new Intent(MainActivity_shuji.this,ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					if (null != bookcode) {
						bundle.putString("bookcode", bookcode);
						bundle.putString("pagerPosition", innum);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				
			}
		});
	}
	
	//收藏，历史按钮切换
	public void onclick_sc(View v) {
		// The selected tab gets white text on top_gl and the other gets #333333 on top_gl_active;
		// onclick_ls applies the mirror image.
		pagetype = "sc";
		t_sc.setTextColor(Color.parseColor("#ffffff"));
		l_sc.setBackgroundResource(R.drawable.top_gl);
		t_ls.setTextColor(Color.parseColor("#333333"));
		l_ls.setBackgroundResource(R.drawable.top_gl_active);
		
		getGetDYMsg ggy = new getGetDYMsg();
		// Each tap starts a new task and earlier ones keep running; only a reply for the tab
		// selected when it arrives fills the list.
		ggy.execute(uscode, pagetype);
	}
	
	public void onclick_home(View v) {    
		finish();
	}

	public void onclick_find(View v) {
		Intent myggIntent = new Intent(this, MainActivity_find.class);
		startActivity(myggIntent);
		finish();
	}

	public void onclick_wode(View v) {
		Intent myggIntent = new Intent(this, MainActivity_wd.class);
		startActivity(myggIntent);
		finish();
	}
	
	//收藏，历史按钮切换
	public void onclick_ls(View v) {
		// Setting pagetype before execute makes any reply still pending for "sc" fail the tab
		// check and be dropped.
		pagetype = "ls";
		t_sc.setTextColor(Color.parseColor("#333333"));
		l_sc.setBackgroundResource(R.drawable.top_gl_active);
		t_ls.setTextColor(Color.parseColor("#ffffff"));
		l_ls.setBackgroundResource(R.drawable.top_gl);
		
		getGetDYMsg ggy = new getGetDYMsg();
		ggy.execute(uscode, pagetype);
	}

	private void loadUserData() {
		SharedPreferences settings = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		uscode = settings.getString("usercode", "");
	}

	private class getGetDYMsg extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Empty until doInBackground runs; assigned before the network call, so it is set even
		 * when that call throws.
		 */
		public String type = "";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject object = null;
			try {
				// type records the tab this request was made for and is handed to the adapter. A
				// reply for a tab no longer selected is dropped when it completes.
				type = param[1];
				object = TwmoaClient.GetLSMsg(param[0], param[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Example: a user taps "ls" while an "sc" load is running. pagetype becomes "ls", so
			// the "sc" task's type no longer matches and it returns here, while the "ls" task
			// fills the list.
			if (!type.equals(pagetype)) {
				return;
			}
			try {
				//清空原来的listItem
				listItem = new ArrayList<HashMap<String, Object>>();
				
				// A null result, from a failed request, throws into the catch, so the current
				// adapter stays in place.
				JSONArray bltj = result.getJSONArray("dy");
				for (int i = 0; i < bltj.length(); i++) {
					JSONObject t = bltj.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String bookcode = t.getString("bookcode");
					String bookname = t.getString("bookname");
					String bookwriter = t.getString("bookwriter");
					String bookcover = t.getString("bookcover");
					
					String bookintroduction = "";
					
					String gxdname = "";
					String chaptercodename = "";
					String innum = "";
					
					map.put("bookcode", bookcode);
					map.put("bookname", bookname);
					map.put("bookwriter", bookwriter);
					map.put("bookcover", bookcover);
					
					//收藏页面 取得简介 历史页面 取得阅读记录
					if("sc".equals(pagetype)){
						bookintroduction = t.getString("bookintroduction");
						map.put("bookintroduction", bookintroduction);
					}else{
						chaptercodename = t.getString("chaptercodename");
						innum = t.getString("innum");
						gxdname = t.getString("gxdname");
						map.put("chaptercodename", chaptercodename);
						map.put("innum", innum);
						map.put("gxdname", gxdname);
					}	
					listItem.add(map);
				}
				// The tab code goes to the adapter with the rows, so it knows which tab the rows
				// belong to.
				listAdapter = new ShuJiViewAdapter(MainActivity_shuji.this, listItem,type);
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
