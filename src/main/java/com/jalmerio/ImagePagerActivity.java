/*
 * Shows a book's chapter pages as a swipeable image pager and handles VIP or paid on-demand
 * unlocking of chapters. onCreate starts Getchapterurl, whose JSON is flattened by getlistItem
 * into one map per page and handed to ImagePagerAdapter. Turning a page updates the position label
 * and either asks the user to log in or records reading history. vipdb and gmzj fetch book and VIP
 * data through GetBookAndUserVip, which stores it in msg and opens a popup whose buttons go
 * through itemsOnClick to UserOndemandMoblieServlet or a payment activity; the list is then
 * reloaded and passed to the adapter's refresh. The fields uscode, chaptercode, chapterprice and
 * msg are set by those earlier steps and read by the later ones.
 */
package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.Adapter.ImagePagerAdapter;
import com.jalmerio.Adapter.alert.GouMaiPopupWindow;
import com.jalmerio.Adapter.alert.LoginPopupWindow;
import com.jalmerio.Adapter.alert.SelectPicPopupWindow;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends Activity {
	PagerAdapter padapter;
	ViewPager pager;
	/**
	 * Asset name that is also the target file name on external storage; onCreate checks that file
	 * and copies the asset only if it is missing.
	 */
	private static final String TEST_FILE_NAME = "Universal Image Loader @#&=+-_.,!()~'%20.png";

	/**
	 * Bundle key under which onSaveInstanceState stores the current pager index, read back in
	 * onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * User code read from shared preferences by loadUserData; an empty string means not logged in,
	 * which makes page changes and purchase taps show the login popup instead.
	 */
	String uscode="";
	String bookcode="";
	/**
	 * Flattened page list with one entry per page of every chapter, in server order, so a pager
	 * position indexes it directly; each reload replaces it as a whole.
	 */
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	/**
	 * Request codes for VIP purchase and chapter payment; onActivityResult reloads the chapter
	 * list when either returns RESULT_OK.
	 */
	private final int viprequestCode = 1500;
	private final int zfrequestCode=1501;
	private static final int LONGCODE = 123;
	private static final int LONGCODELS = 1234;
	
	// VIP点播弹出框
	SelectPicPopupWindow menuWindow;
	LoginPopupWindow loginWindow;
	GouMaiPopupWindow gmWindow;
	/**
	 * Book and VIP data last returned by GetBookAndUserVip; it stays null until that task
	 * succeeds, and the whole-book buttons read chaptercodes, allprices, col and
	 * surpluschapternumber from it.
	 */
	JSONObject msg;
 
	TextView t_weizhi;

	/**
	 * Set by vipdb or gmzj from the tapped item and read later by vipdzdb and the single-chapter
	 * payment button.
	 */
	String chaptercode = "";
	String chapterprice="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The copy runs on a separate thread, so onCreate continues before the file exists.
		File testImageOnSdCard = new File("/mnt/sdcard", TEST_FILE_NAME);
		if (!testImageOnSdCard.exists()) {
			copyTestImageToSdCard(testImageOnSdCard);
		}

		setContentView(R.layout.ac_image_pager_a);
		// uscode must be loaded here because it is passed to Getchapterurl a few lines below.
		loadUserData();
		Intent intent=this.getIntent();
		
		bookcode = intent.getStringExtra("bookcode");
		// The start page arrives as a string and Getchapterurl parses it; after recreation the
		// saved index replaces it, e.g. a saved 7 becomes "7".
		String pagerPosition = intent.getStringExtra("pagerPosition");
		if (savedInstanceState != null) {
			pagerPosition = "" + savedInstanceState.getInt(STATE_POSITION);
		}
		
		t_weizhi = (TextView) findViewById(R.id.t_weizhi);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) findViewById(R.id.pager);

		// The load is asynchronous, so listItem stays empty until onPostExecute sets the adapter,
		// and only then can page selection fire.
		Getchapterurl gc = new Getchapterurl();
		gc.execute(bookcode, uscode, pagerPosition);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				
				// position indexes listItem directly because getlistItem creates exactly one entry
				// per page.
				String name = listItem.get(position).get("name");
				t_weizhi.setText(name);
				// Login state is re-read on every page change so that a login completed in another
				// activity takes effect here.
				loadUserData();
				if ("".equals(uscode)) {
					loginWindow = new LoginPopupWindow(
							ImagePagerActivity.this, itemsOnClick);
					loginWindow.showAtLocation(
							ImagePagerActivity.this
									.findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					userreadhistory uh = new userreadhistory();
					// Arguments are user code, book code, the constant "1", the page label and the
					// pager position as a string.
					uh.execute(uscode, bookcode, "1", name, position+"");   
				}
			}
		});

	}

	// 弹出框按钮点击事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Filled only by the two payment cases and passed to ZJzfActivity under the "bundle"
			// extra.
			Bundle dzbundle=new Bundle();
			switch (v.getId()) {
			case R.id.l_zhuc:
				startActivity(new Intent(ImagePagerActivity.this,
						UserZCActivity.class));
				break;
			case R.id.l_wjmm:
				startActivity(new Intent(ImagePagerActivity.this,
						WJMMActivity.class));
				break;
			case R.id.vipdo_dz:

				vipdzdb();
				break;
			case R.id.vipdo_sy:

				vipalldb();
				break;
			case R.id.l_gmvip:
				// Both purchase popups are dismissed before leaving for the VIP purchase screen.
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				
				if (gmWindow != null) {
					gmWindow.dismiss();
				}
				
				startActivityForResult(new Intent(ImagePagerActivity.this,
						VIPzfActivity.class), viprequestCode);
				break;
			case R.id.zfdo_dz:
				// Single-chapter payment passes the chapter code and price captured by gmzj.
				dzbundle.putString("type", "dz");
				dzbundle.putString("chaptercode", chaptercode);
				dzbundle.putString("chapterprice", chapterprice);
				dzbundle.putString("bookcode", bookcode);
				Intent intent=new Intent(ImagePagerActivity.this,
						ZJzfActivity.class);
				intent.putExtra("bundle", dzbundle);
				startActivityForResult(intent,
						zfrequestCode);
				if (gmWindow != null) {
					gmWindow.dismiss();
				}
				break;
			case R.id.zfdo_sy:
				try{
				dzbundle.putString("type", "sy");
				// Whole-book payment takes the code list and the total price from msg; if either
				// key is missing, or msg is null, the toast asks the user to log in again.
				String chaptercodes=msg.getString("chaptercodes");
				String  allprices =msg.getString("allprices");
				dzbundle.putString("bookcode", bookcode);
				dzbundle.putString("chaptercode", chaptercodes);
				dzbundle.putString("chapterprice", allprices);
				Intent syintent=new Intent(ImagePagerActivity.this,
						ZJzfActivity.class);
				syintent.putExtra("bundle", dzbundle);
				startActivityForResult(syintent,
						zfrequestCode);
				
				if (gmWindow != null) {
					gmWindow.dismiss();
				}
				}catch (Exception e) {
					Toast.makeText(ImagePagerActivity.this, "无法点播，请退出后重新登录！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pager index that onCreate reads back under the same key.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private void copyTestImageToSdCard(final File testImageOnSdCard) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = getAssets().open(TEST_FILE_NAME);
					FileOutputStream fos = new FileOutputStream(testImageOnSdCard);

					// Copies in 8 KB chunks until read returns -1; the finally block closes both
					// streams even when the loop throws.
					byte[] buffer = new byte[8192];
					int read;
					try {
						while ((read = is.read(buffer)) != -1) {
							fos.write(buffer, 0, read);
						}
					} finally {
						fos.flush();
						fos.close();
						is.close();
					}
				} catch (IOException e) {
					L.w("Can't copy test image onto SD card");
				}
			}
		}).start();
	}

	/*
	 * VIP点播
	 */

	public void vipdb(View v) {
		TextView v_chaptercode = (TextView) v
				.findViewById(R.id.v_chaptercode);
		// The chapter code is read from a TextView inside the tapped item view v, not from the
		// activity layout.
		chaptercode = (String) v_chaptercode.getText();
		loadUserData();
		if ("".equals(uscode)) {
			loginWindow = new LoginPopupWindow(this,
					itemsOnClick);
			loginWindow
					.showAtLocation(
							findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			// The demand type tells GetBookAndUserVip which popup to open once the data arrives.
			GetBookAndUserVip gbav = new GetBookAndUserVip();
			gbav.execute(uscode, bookcode, GlobalDefine.ONVIPDEMANDTYPE);
		}
	 
	}
	/*
	 * 购买点播
	 */

	public void gmzj(View v) {
		TextView z_chaptercode = (TextView) v
				.findViewById(R.id.z_chaptercode);
		TextView z_chapterprice = (TextView) v
				.findViewById(R.id.z_chapterprice);
		// Code and price come from TextViews inside the tapped item; the price is later shown by
		// GouMaiPopupWindow and sent with a single-chapter payment.
		chaptercode = (String) z_chaptercode.getText();
		chapterprice = z_chapterprice.getText().toString();
 
		 
		
		loadUserData();
		if ("".equals(uscode)) {
			loginWindow = new LoginPopupWindow(this,
					itemsOnClick);
			loginWindow
					.showAtLocation(
							findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			
			GetBookAndUserVip gbav = new GetBookAndUserVip();
			gbav.execute(uscode, bookcode, GlobalDefine.ONZFDEMANDTYPE);
		}
	}

	/*
	 * VIP单独点播
	 */
	private void vipdzdb() {
		// Unlocks only the chapter whose code vipdb captured.
		String type = GlobalDefine.VIPDBDZ;
		
		String ondemandtype = GlobalDefine.ONVIPDEMANDTYPE;
		UserOndemandMoblieServlet ums = new UserOndemandMoblieServlet();
		ums.execute(type, uscode, bookcode, chaptercode,
				ondemandtype);
	}

	/*
	 * VIP点播全本
	 */
	private void vipalldb() {
 
		try {
			String surpluschapternumber = msg
					.getString("surpluschapternumber"); // 剩余点播次数
			String col=msg.getString("col"); 
			String chaptercodes=msg.getString("chaptercodes");
			// A whole-book unlock is allowed only if the remaining count covers col: for example,
			// 5 remaining with col 8 shows the toast, while 8 with 8 sends the request.
			int isurpluschapternumber=Integer.parseInt(surpluschapternumber);
			int icol=Integer.parseInt(col);
			if (isurpluschapternumber<icol) {
				Toast.makeText(this, "剩余章节不够，请购买VIP或单节点播", Toast.LENGTH_SHORT).show();
			}else{
				String type = GlobalDefine.VIPDBALL;
				String ondemandtype = GlobalDefine.ONVIPDEMANDTYPE;
				UserOndemandMoblieServlet ums = new UserOndemandMoblieServlet();
				ums.execute(type, uscode, bookcode, chaptercodes,
						ondemandtype);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Flattens chapters into pages: a chapter with three churl entries yields three maps labelled
	 * "name 3/1", "name 3/2" and "name 3/3", each carrying that chapter's code, price and charge
	 * flag. On any exception the maps built so far are returned.
	 */
	private ArrayList<HashMap<String, String>> getlistItem(JSONArray cpr) {

		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; i < cpr.length(); i++) {
				JSONObject row = cpr.getJSONObject(i);
				String name = row.getString("chaptername");
				String ischarge = row.getString("ischarge");
				String chaptercode = row.getString("chaptercode");
				String chapterprice = row.getString("chapterprice");
				JSONArray churl = row.getJSONArray("churl"); 
				int churllength=churl.length(); 
				
				for (int y = 0; y < churl.length(); y++) {

					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject page = churl.getJSONObject(y);
					String num =""+(y+1);
					// Page URLs from the server are relative and are prefixed with
					// GlobalDefine.weburl.
					String pageurl = GlobalDefine.weburl + page.getString("pageurl");
					System.out.println(pageurl);					
					map.put("bookcode", bookcode);
					map.put("chaptercode", chaptercode);
					map.put("chapterprice", chapterprice);
					map.put("ischarge", ischarge);

					map.put("pageurl", pageurl);
					// Label format is "<chaptername> <page count>/<page number>", shown in
					// t_weizhi.
					map.put("name", name+" " + churllength+ "/" + num); 
					listItem.add(map);
				}

			}

			return listItem;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listItem;

	}

	/**
	 * Holds the start page parsed from the third argument; it stays 0 when parsing fails.
	 */
	private class Getchapterurl extends AsyncTask<String, Integer, JSONObject> {
		String bookcode = "";
		int cshwz =0;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject object = null;
			try {
				bookcode = args[0];
				// The position is parsed after the fetch, so a missing or bad position still keeps
				// the fetched object.
				object = TwmoaClient.Getchapterurl(args[0], args[1]);
				// 没有或无效的位置从第一页开始
				cshwz=Integer.parseInt(args[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// result is null only when the request threw in doInBackground.
			if (result == null) {
				Toast.makeText(ImagePagerActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONArray cpr = result.getJSONArray("cpr");
				listItem = getlistItem(cpr);

				padapter = new ImagePagerAdapter(ImagePagerActivity.this, options,
						imageLoader, listItem);
				pager.setAdapter(padapter);
				// If cshwz is past the end of the list, the get on the next line throws, the
				// exception is caught and the label stays unset.
				pager.setCurrentItem(cshwz);
				t_weizhi.setText(listItem.get(cshwz).get("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Arguments are user code, book code and demand type; the type is kept so onPostExecute can
	 * choose the popup.
	 */
	private class GetBookAndUserVip extends
			AsyncTask<String, Integer, JSONObject> {
		String type = "";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject object = null;
			try {
				type=args[2];
				object = TwmoaClient.GetBookAndUserVipMsg(args[0], args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try { 
				// A null result throws here and is caught, and an empty msg opens no popup, so in
				// both cases the tap has no visible effect.
				msg = result.getJSONObject("msg");  
				
				if(msg.length()==0){
					
				}else{
					// Both popups are built with the same itemsOnClick listener and the fetched
					// msg; only the payment popup also gets chapterprice.
					if (type.equals(GlobalDefine.ONVIPDEMANDTYPE)) {
						menuWindow = new SelectPicPopupWindow(
								ImagePagerActivity.this, itemsOnClick,msg);
						menuWindow.showAtLocation(
								findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
					if(type.equals(GlobalDefine.ONZFDEMANDTYPE)){
						gmWindow = new GouMaiPopupWindow(
								ImagePagerActivity.this, itemsOnClick,msg,chapterprice);
						gmWindow.showAtLocation(
								findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * 点播成功后 重新加载阅读列表信息
	 */
	private class Getchapterurlres extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject object = null;
			try {
				object = TwmoaClient.Getchapterurl(args[0], args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				JSONArray cpr = result.getJSONArray("cpr");
				listItem = getlistItem(cpr);
				((ImagePagerAdapter) padapter).refresh(listItem);
				if (menuWindow != null) {
					menuWindow.dismiss();
				}

				if (gmWindow != null) {
					gmWindow.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * VIP点播（单节或全本）
	 */
	private class UserOndemandMoblieServlet extends
			AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			try {
				// The first argument chooses the single-chapter or whole-book call; any other type
				// returns null.
				if (args[0].equals(GlobalDefine.VIPDBDZ)) {
					return TwmoaClient.UserOndemandMoblieServlet(args[0], args[1],
							args[2], args[3], args[4]);
				} else if (args[0].equals(GlobalDefine.VIPDBALL)) {
					return TwmoaClient.UserOndemandAllMoblieServlet(args[0],
							args[1], args[2], args[3], args[4]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {

			try {
				// "ok" replaces the list and closes the VIP popup, "-991" shows the server's
				// message, and any other type shows a generic failure; a null result throws and is
				// caught without a toast.
				String rtype = result.getString("type");
				if ("ok".equals(rtype)) { 
					JSONArray cpr = result.getJSONArray("cpr");
					listItem = getlistItem(cpr);
					((ImagePagerAdapter) padapter).refresh(listItem);
					if (menuWindow != null) {
						menuWindow.dismiss();
					}

				}else if ("-991".equals(rtype)){
					String msg=result.getString("msg");
					Toast.makeText(ImagePagerActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else { 
					Toast.makeText(ImagePagerActivity.this, "点播失败！", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 保存阅读记录
	 */
	private class userreadhistory extends
			AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject object = null;
			try {
				object = TwmoaClient.userreadhistory(args[0], args[1], args[2],
						args[3], args[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
		}

	}

	/*
	 * 读取登陆信息
	 */
	private void loadUserData() {
		// Reads the same preferences file that LoginActivity writes after a successful login.
		SharedPreferences sp = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		uscode = sp.getString("usercode", "");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes trigger the same reload, using the uscode loaded earlier.
		if (resultCode ==RESULT_OK) {
			if (requestCode==viprequestCode) { 
				Getchapterurlres gl = new Getchapterurlres();
				gl.execute(bookcode, uscode);
			}
			if (requestCode==zfrequestCode) { 
				Getchapterurlres gl = new Getchapterurlres();
				gl.execute(bookcode, uscode);
			}
		}
	}

}
