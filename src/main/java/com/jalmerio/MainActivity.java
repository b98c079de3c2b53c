/*
 * Home screen that fetches one JSON payload in a background task and spreads it over a rotating
 * banner and seven sections of numbered views, then routes taps to detail and list screens.
 * onCreate sets up the image loader and display options and binds the banner views before it
 * starts the task, so onPostExecute can rely on both. onPostExecute finds each view by building
 * its name from a section prefix and a 1-based slot number, passed to getViewByIdStr. It also
 * writes each book code into a matching code_ view, which showbookmsg and showdsjmsg later read
 * back to build their intents. Category buttons open MainActivity_gd, or MainActivity_dsj for type
 * 6, with a numeric type and a title, and the back key needs two presses within two seconds to
 * quit.
 */
package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.bannerview.CircleFlowIndicator;
import com.jalmerio.bannerview.ImagePagerAdapter;
import com.jalmerio.bannerview.ViewFlow;
import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.widget.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	/**
	 * Banner image URLs, appended to by onPostExecute and handed to the banner adapter. The task
	 * runs once per onCreate, so the list is not cleared before filling.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/**
	 * Gets one empty string per banner image, so it always has the same size as imageUrlList.
	 */
	ArrayList<String> linkUrlArray = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();
	/**
	 * Built in onCreate before the task starts, and shared by every displayImage call in
	 * onPostExecute.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The shared ImageLoader must be initialised before any displayImage call, so this comes
		// before the task is started.
		UILApplication.initImageLoader(this);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions

		 options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Must run before the task, since onPostExecute uses mViewFlow and mFlowIndicator through
		// initBanner.
		initView();
		getHomeMsg homegdmsg = new getHomeMsg();
		// The network call runs off the main thread; the views are filled on the main thread in
		// onPostExecute.
		homegdmsg.execute();
	}

	private void initView() {
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
	}



	/**
	 * The imageUrlList parameter hides the field of the same name, but the only caller passes the
	 * field itself. bookCodeList is parallel to it: entry k is the code for image k.
	 */
	private void initBanner(ArrayList<String> imageUrlList,ArrayList<String> bookCodeList) {
		mViewFlow.setAdapter(new ImagePagerAdapter(MainActivity.this,
				imageUrlList,linkUrlArray,titleList,bookCodeList).setInfiniteLoop(true));
		// The side buffer is set to the number of banner images, which is 0 when the "gd" array is
		// empty.
		mViewFlow.setmSideBuffer(imageUrlList.size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		// Auto-advance interval in milliseconds, so each slide shows for 4.5 seconds.
		mViewFlow.setTimeSpan(4500);
		// Starts far from position 0, at a multiple of the image count: with 5 images the start is
		// 5000, and 5000 mod 5 is 0, the first image.
		mViewFlow.setSelection(imageUrlList.size() * 1000);
		mViewFlow.startAutoFlowTimer();

	}
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * Click handler for a book tile. The clicked view's resource entry name picks its hidden code
	 * view: a tile named bktj_1 reads code_bktj_1, which onPostExecute filled with the book code.
	 */
	public void showbookmsg(View v){
		String vname=this.getResources().getResourceEntryName(v.getId());
		// Every view wired to this handler needs a matching code_ view in the layout, or code is
		// null here.
		TextView code = (TextView) getViewByIdStr("code_" + vname);
		String bookcode = (String) code.getText();
		Intent intent = new Intent(MainActivity.this, BookActivity.class);
		Bundle bundle = new Bundle();
		// Before the data has loaded, the code view is empty, so the tap does nothing.
		if (bookcode != null && bookcode.length() > 0) {
			bundle.putString("bookcode", bookcode);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Same lookup as showbookmsg, but it opens NewMsgActivity and passes the code under the key
	 * "newid" instead of "bookcode".
	 */
	public void showdsjmsg(View v){
		String vname=this.getResources().getResourceEntryName(v.getId());
		TextView code = (TextView) getViewByIdStr("code_" + vname);
		String bookcode = (String) code.getText();
		Intent intent = new Intent(MainActivity.this, NewMsgActivity.class);
		Bundle bundle = new Bundle();
		if (bookcode != null && bookcode.length() > 0) {
			bundle.putString("newid", bookcode);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * The vip and dy tabs finish this activity after starting the next one. The shujia, find and
	 * wode tabs below leave it on the back stack.
	 */
	public void onclick_vip(View v) {
		Intent myggIntent = new Intent(MainActivity.this, MainActivity_vip.class);
		startActivity(myggIntent);
		finish();
	}

	public void onclick_dy(View v) {
		Intent myggIntent = new Intent(MainActivity.this, MainActivity_dy.class);
		startActivity(myggIntent);
		finish();
	}	public void onclick_sj(View v) {
		// Unlike onclick_vip and onclick_dy, this does not finish the home screen, so back returns
		// here.
		Intent myggIntent = new Intent(MainActivity.this, MainActivity_shuji.class);
		startActivity(myggIntent);
	}
	public void onclick_find(View v) {
		Intent myggIntent = new Intent(MainActivity.this, MainActivity_find.class);
		startActivity(myggIntent);
	}

	public void onclick_wode(View v) {
		Intent myggIntent = new Intent(MainActivity.this, MainActivity_wd.class);
		startActivity(myggIntent);
	}

	/**
	 * Resolves an id by name in the resource package "com.belnotra", not the Java package com.jalmerio. An
	 * unknown name gives id 0, so no view is found.
	 */
	public View getViewByIdStr(String idStr) {
		// The result is 0 when the name is unknown, and findViewById(0) finds nothing, so callers
		// get null.
		int view_id = this.getResources().getIdentifier(idStr, "id",
				"com.belnotra");
		return findViewById(view_id);
	}

	/**
	 * The type codes 5 to 11 pick the category on the list screen, and typename becomes that
	 * screen's header text.
	 */
	public void onclick_bktj(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();

		bundle.putString("type", "5");
		bundle.putString("typename", "爆款推荐");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_dsj(View v) {

		// The only category that opens MainActivity_dsj, which uses typename for its header.
		Intent intent = new Intent(MainActivity.this, MainActivity_dsj.class);
		Bundle bundle = new Bundle();

		bundle.putString("type", "6");
		bundle.putString("typename", "大事件");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_xzsj(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();

		bundle.putString("type", "7");
		bundle.putString("typename", "新作上架");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_rqzp(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();

		bundle.putString("type", "8");
		bundle.putString("typename", "人气作品");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_rqph(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "9");
		bundle.putString("typename", "人气排行");

		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_jrgx(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "10");
		bundle.putString("typename", "今日更新");

		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void onclick_vipdy(View v) {

		Intent intent = new Intent(MainActivity.this, MainActivity_gd.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "11");
		bundle.putString("typename", "VIP订阅");

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Menu presses are swallowed. Search is swallowed only on release (ACTION_UP), and
	 * its down event still reaches super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Only the down event of back is acted on and consumed; the up event falls through to
			// super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a press at t=10000 shows the toast and sets exitTime to 10000. A second
				// press at 11500 is 1500 ms later, so the app exits. A press at 12500 would
				// instead show the toast again and reset the timer.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出应用！",
							Toast.LENGTH_LONG).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// After finish, the whole process is ended rather than just this activity.
					System.exit(0);
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			if (event.getAction()==KeyEvent.ACTION_UP){
				return true;
			}
			break;
		}

		return super.dispatchKeyEvent(event);
	}



	/**
	 * Fetches the home page payload in the background and fills every section on the main thread.
	 */
	private class getHomeMsg extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject gdResult = null;
			// Any failure is printed and swallowed, so the task returns null instead of throwing.
			try {
				gdResult = com.jalmerio.client.api.TwmoaClient
						.getHomeMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return gdResult;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// All sections share one try block. A null result, a missing array or field, or a
			// missing view throws and stops every section after it, leaving those views at their
			// layout defaults.
			try {
				// Section "gd" feeds the banner: each entry gives a relative image path and the
				// book code for that slide.
				JSONArray gdResult = result.getJSONArray("gd");
				ArrayList<String> bookCodeList = new ArrayList<String>();
				for (int gdint = 0; gdint < gdResult.length(); gdint++) {
					JSONObject flmsgObj = gdResult.getJSONObject(gdint);

					String bookname = flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bgurl = flmsgObj.getString("gdurl");
					// Server paths are relative, so the base URL from GlobalDefine is prefixed;
					// every image load below does the same.
					imageUrlList.add(GlobalDefine.weburl + bgurl);
					linkUrlArray.add("");
					bookCodeList.add(bookcode);
				}

				// The banner is set up only after all of its entries are collected, and before the
				// grid sections are filled.
				initBanner(imageUrlList,bookCodeList);
				// Section "bltj" fills the bktj views. JSON entry 0 goes to the views suffixed _1,
				// entry 1 to _2, and so on.
				JSONArray bltjResult = result.getJSONArray("bltj");
				for(int i=0;i<bltjResult.length();i++){
					JSONObject flmsgObj = bltjResult.getJSONObject(i);
					String bookname = flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookwriter = flmsgObj.getString("bookwriter");
					String bookcover = flmsgObj.getString("bookcover");

					// Each array may not have more entries than the layout has numbered slots,
					// since a missing view is null and the fill stops there.
					ImageView i_image=(ImageView)getViewByIdStr("i_bktj_"+(1+i));
					TextView t_bktj_n=(TextView)getViewByIdStr("t_bktj_n_"+(1+i));
					TextView t_bktj_zz=(TextView)getViewByIdStr("t_bktj_zz_"+(1+i));
					TextView code = (TextView) getViewByIdStr("code_bktj_" + (1+i));
					// The hidden code view holds the book code that showbookmsg or showdsjmsg
					// reads when the tile is tapped.
					code.setText(bookcode);
					t_bktj_n.setText(bookname);
					t_bktj_zz.setText(bookwriter);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}

				// Section "dsj" fills the dsj views, adding an introduction text to the cover,
				// title and writer.
				JSONArray dsjResult = result.getJSONArray("dsj");
				for(int dsjint=0;dsjint<dsjResult.length();dsjint++){
					JSONObject flmsgObj = dsjResult.getJSONObject(dsjint);

					String bookintroduction= flmsgObj.getString("bookintroduction");
					String bookcoverh = flmsgObj.getString("bookcover");
					String bookcode = flmsgObj.getString("bookcode");
					String bookname = flmsgObj.getString("bookname");
					String bookwriter= flmsgObj.getString("bookwriter");

					ImageView i_image=(ImageView)getViewByIdStr("i_dsj_"+(dsjint+1));
					TextView t_js=(TextView)getViewByIdStr("t_dsj_js_"+(dsjint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_dsj_zz_"+(dsjint+1));
					TextView t_name=(TextView)getViewByIdStr("t_dsj_name_"+(dsjint+1));
					TextView code = (TextView) getViewByIdStr("code_dsj_" + (dsjint+1));
					code.setText(bookcode);
					t_js.setText(bookintroduction);
					t_zz.setText(bookwriter);
					t_name.setText(bookname);
					imageLoader.displayImage(GlobalDefine.weburl+bookcoverh, i_image, options);
				}

				// Section "xzsj" uses the same fields as "dsj": cover, name, writer and
				// introduction.
				JSONArray xzsjResult = result.getJSONArray("xzsj");
				for(int xzsjint=0;xzsjint<xzsjResult.length();xzsjint++){
					JSONObject flmsgObj = xzsjResult.getJSONObject(xzsjint);

					String bookname = flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookintroduction= flmsgObj.getString("bookintroduction");
					String bookcover= flmsgObj.getString("bookcover");
					String bookwriter= flmsgObj.getString("bookwriter");
					ImageView i_image=(ImageView)getViewByIdStr("i_xzsj_"+(xzsjint+1));
					TextView t_name =(TextView)getViewByIdStr("t_xzsj_name_"+(xzsjint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_xzsj_zz_"+(xzsjint+1));
					TextView t_js=(TextView)getViewByIdStr("t_xzsj_js_"+(xzsjint+1));
					TextView code = (TextView) getViewByIdStr("code_xzsj_" + (xzsjint+1));
					code.setText(bookcode);
					t_name.setText(bookname);
					t_zz.setText(bookwriter);
					t_js.setText(bookintroduction);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}
				// Section "rqzp" shows cover, name and writer only, with no introduction.
				JSONArray rqzpResult = result.getJSONArray("rqzp");
				for(int rqzpint=0;rqzpint<rqzpResult.length();rqzpint++){
					JSONObject flmsgObj = rqzpResult.getJSONObject(rqzpint);


					String bookname= flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookwriter= flmsgObj.getString("bookwriter");
					String bookcover= flmsgObj.getString("bookcover");
					ImageView i_image=(ImageView)getViewByIdStr("i_rqzp_"+(rqzpint+1));
					TextView t_name=(TextView)getViewByIdStr("t_rqzp_name_"+(rqzpint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_rqzp_zz_"+(rqzpint+1));
					TextView code = (TextView) getViewByIdStr("code_rqzp_" + (rqzpint+1));
					code.setText(bookcode);

					t_name.setText(bookname);
					t_zz.setText(bookwriter);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}

				// Section "rqph" shows cover, name, writer and introduction.
				JSONArray rqphResult = result.getJSONArray("rqph");
				for(int rqphint=0;rqphint<rqphResult.length();rqphint++){
					JSONObject flmsgObj = rqphResult.getJSONObject(rqphint);

					String bookname= flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookintroduction=flmsgObj.getString("bookintroduction");
					String bookcover= flmsgObj.getString("bookcover");
					String bookwriter= flmsgObj.getString("bookwriter");
					ImageView i_image=(ImageView)getViewByIdStr("i_rqph_"+(rqphint+1));
					TextView t_name=(TextView)getViewByIdStr("t_rqph_name_"+(rqphint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_rqph_zz_"+(rqphint+1));
					TextView t_js=(TextView)getViewByIdStr("t_rqph_js_"+(rqphint+1));
					TextView code = (TextView) getViewByIdStr("code_rqph_" + (rqphint+1));
					code.setText(bookcode);
					t_name.setText(bookname);
					t_zz.setText(bookwriter);
					t_js.setText(bookintroduction);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}

				// Section "jrgx" also reads zxmc, shown after the 更新： label in the gxz view.
				JSONArray jrgxResult = result.getJSONArray("jrgx");
				for(int jrgxint=0;jrgxint<jrgxResult.length();jrgxint++){
					JSONObject flmsgObj = jrgxResult.getJSONObject(jrgxint);
					String bookname= flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookwriter= flmsgObj.getString("bookwriter");
					String bookcover= flmsgObj.getString("bookcover");
					String zxmc= flmsgObj.getString("zxmc");
					ImageView i_image=(ImageView)getViewByIdStr("i_jrgx_"+(jrgxint+1));
					TextView t_name=(TextView)getViewByIdStr("t_jrgx_name_"+(jrgxint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_jrgx_zz_"+(jrgxint+1));
					TextView code = (TextView) getViewByIdStr("code_jrgx_" + (jrgxint+1));
					TextView t_gxz_info=(TextView)getViewByIdStr("t_jrgx_gxz_"+(jrgxint+1));
					code.setText(bookcode);
					t_name.setText(bookname);
					t_zz.setText(bookwriter);
					t_gxz_info.setText("更新："+zxmc);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}
				// Section "vipdy" is the last to be filled; it shows cover, name and writer.
				JSONArray vipdyResult = result.getJSONArray("vipdy");
				for(int vipdyint=0;vipdyint<vipdyResult.length();vipdyint++){
					JSONObject flmsgObj = vipdyResult.getJSONObject(vipdyint);
					String bookname= flmsgObj.getString("bookname");
					String bookcode = flmsgObj.getString("bookcode");
					String bookwriter= flmsgObj.getString("bookwriter");
					String bookcover= flmsgObj.getString("bookcover");
					ImageView i_image=(ImageView)getViewByIdStr("i_vipdy_"+(vipdyint+1));
					TextView t_name=(TextView)getViewByIdStr("t_vipdy_name_"+(vipdyint+1));
					TextView t_zz=(TextView)getViewByIdStr("t_vipdy_zz_"+(vipdyint+1));
					TextView code = (TextView) getViewByIdStr("code_vipdy_" + (vipdyint+1));
					code.setText(bookcode);
					t_name.setText(bookname);
					t_zz.setText(bookwriter);
					imageLoader.displayImage(GlobalDefine.weburl+bookcover, i_image, options);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		protected void onCancelled() {

		}

	}


}
