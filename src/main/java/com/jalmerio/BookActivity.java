/*
 * Shows one book's detail page. onCreate reads the book code from the launching Intent and the
 * stored user code. A background task then fetches the book's metadata and chapter array, fills
 * the text views, loads the cover and a blurred header image, and groups the chapters four per row
 * for the list adapter. Reading, favouriting and subscribing first reload the user code from
 * shared preferences, and an empty code shows a login popup instead. The sort buttons rebuild the
 * grouped list from the cached chapter array in either order, and exceptions in the requests are
 * caught and printed.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnotra.R;
import com.jalmerio.Adapter.alert.LoginPopupWindow;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.FastBlur;
import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.widget.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookActivity extends Activity {
	private  static final int LONGCODE = 12345;
	/**
	 * Request codes checked in onActivityResult: a successful result for 123 retries the
	 * favourite, and one for 1234 retries the subscription.
	 */
	private  static final int LONGCODESC = 123;
	private  static final int LONGCODEDY = 1234;
	/**
	 * Logged-in user code; empty means no user, and loadUserData refreshes it before every action
	 * that needs a login.
	 */
	String uscode="";
	TextView t_zz=null;	
	TextView t_rq=null;
	TextView t_dy=null;
	TextView t_leixing=null;
	TextView t_js=null;
	TextView t_bookcode=null;
	ImageView i_shoucang;
	
	LinearLayout l_hed=null;
	ImageView imageView3=null;
	LoginPopupWindow loginWindow;
	String bookcode="";
	/**
	 * Chapter rows grouped four per entry, each group a list of maps; it stays null until the
	 * chapter data has loaded, which the sort handlers check.
	 */
	List list=null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private WorkListViewAdapter listAdapter;
	DisplayImageOptions options;
	ArrayList<HashMap<String, String>> listItem=null; 
	ListView work_list = null;
	/**
	 * Raw chapter array from the server, kept so paipaixun can rebuild the list in either order.
	 */
	JSONArray cpr=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		// Loaded before the first request so the detail call below can send the user code.
		loadUserData();
		
		work_list = (ListView) findViewById(R.id.scroll_list);
		
		 Intent intent = getIntent();
		 // May be null if the launcher set no such extra; it is passed unchanged to the detail
		 // request.
		 bookcode=intent.getStringExtra("bookcode");
		 
		 t_zz=(TextView)findViewById(R.id.t_zz);
		 
		 t_rq=(TextView)findViewById(R.id.t_rq);
		 t_dy=(TextView)findViewById(R.id.t_dy);
		 t_leixing=(TextView)findViewById(R.id.t_leixing);
		 
		 t_js=(TextView)findViewById(R.id.t_js);
		 t_bookcode=(TextView)findViewById(R.id.t_bookcode);
		 i_shoucang=(ImageView)findViewById(R.id.i_shoucang);
		 
		 UILApplication.initImageLoader(this);	
		 l_hed=(LinearLayout)findViewById(R.id.l_hed);
		 imageView3=(ImageView)findViewById(R.id.imageView3);
			
			// Shared options for the cover image: placeholders for an empty URI or a failed load,
			// disc caching, RGB_565 bitmaps and a 300 ms fade-in.
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		 
		 // Runs the detail request off the main thread; its onPostExecute fills the views and
		 // builds the chapter list.
		 getBookchapterMsgToMobile sm = new getBookchapterMsgToMobile();
		 sm.execute(bookcode,uscode);
		 
	}
	
	/**
	 * Listener handed to the login popup: the l_zhuc view opens UserZCActivity, l_wjmm opens
	 * WJMMActivity, and other views are ignored.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.l_zhuc:
					startActivity(new Intent(BookActivity.this, UserZCActivity.class));
					break;
				case R.id.l_wjmm:
					startActivity(new Intent(BookActivity.this, WJMMActivity.class));
					break;
				default:
					break;
				}				
			}
		};// 为弹出窗口实现监听类
		/**
		 * Opens a chapter row: v must contain bookcp_code, bookcp_intbcpnum and bookcp_name, whose
		 * texts become the history record, and intbcpnum also becomes the pager start position.
		 */
		public void showpage(View v){
			loadUserData();
			TextView bookcp_code=(TextView)v.findViewById(R.id.bookcp_code);
			TextView bookcp_intbcpnum=(TextView)v.findViewById(R.id.bookcp_intbcpnum);
			TextView bookcp_name=(TextView)v.findViewById(R.id.bookcp_name);
			String code =(String)bookcp_code.getText();
			String intbcpnum=bookcp_intbcpnum.getText().toString();
			
			if("".equals(uscode)){
				
				// No user is stored, so the login popup is shown at the bottom of the main view
				// and nothing is opened.
				loginWindow = new LoginPopupWindow(this, itemsOnClick);
				loginWindow.showAtLocation(
						BookActivity.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        }else{
				// History is sent in the background and the pager opens at once without waiting
				// for its result.
				userreadhistory uh = new userreadhistory();
				uh.execute(uscode,bookcode,code,bookcp_name.getText().toString(),intbcpnum);
	        	ksydds(intbcpnum);
	        }
		}
		
		public void onclick_sc(View v){
				sc(); 
		}
	   /**
	    * Favourites the book for the stored user, or asks for login when none is stored; the icon
	    * only changes once usercollection gets a non-null reply.
	    */
	   private void sc(){
		   loadUserData();
			if("".equals(uscode)){
				
				loginWindow = new LoginPopupWindow(this, itemsOnClick);
				loginWindow.showAtLocation(
						BookActivity.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        }else
	            {
	        		usercollection clt=new usercollection();
	        		clt.execute(uscode,bookcode);
	        	}
	   }
		public void onclick_dy(View v){
			dy();
		}
		/**
		 * Same login check as sc, then subscribes through userdy, which reports the outcome in a
		 * toast.
		 */
		private void dy(){
			loadUserData();
			if("".equals(uscode)){
				
				loginWindow = new LoginPopupWindow(this, itemsOnClick);
				loginWindow.showAtLocation(
						BookActivity.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        }else
	        		{
        			userdy udy = new userdy();
	        		udy.execute(uscode,bookcode);
	        		}
		}
		
		public void onclick_back(View v){
			
				finish(); 
		}
		public void ksyd(View v){
			loadUserData();
			if("".equals(uscode)){
				
				loginWindow = new LoginPopupWindow(this, itemsOnClick);
				loginWindow.showAtLocation(
						BookActivity.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        }else	        
	        {
        		userreadhistory uh = new userreadhistory();
				// Starts reading from the beginning: fixed chapter code 1, a fixed first-chapter
				// name and pager position 0.
				uh.execute(uscode,bookcode,"1","第一章","0");
	        	ksydds("0");}

		}
		
		/**
		 * Uses the book code shown in t_bookcode, which only the detail response sets, rather than
		 * the Intent value; if that text is null no activity starts.
		 */
		private void ksydds(String pagerPosition){
			Intent intent = new Intent(BookActivity.this, ImagePagerActivity.class);
			Bundle bundle = new Bundle();
			String bookcode=(String)t_bookcode.getText();
			if(bookcode!=null){
				bundle.putString("bookcode", bookcode);
				bundle.putString("pagerPosition",pagerPosition);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		/**
		 * True while the list is in server order; the two handlers below only rebuild when the
		 * requested order differs, so repeated taps do nothing.
		 */
		Boolean ascending=true;
		public void onclick_zx(View v){
			if(list!=null&&ascending==false){
				paipaixun(false);
				ascending=true;
			   listAdapter.refreshData(list);
			}
		}
		public void onclick_dx(View v){
			if(list!=null&&ascending==true){
				paipaixun(true);
				ascending=false;
			    listAdapter.refreshData(list);
			}
		}
		
		/**
		 * Rebuilds list from cpr in server order or reversed, and each chapter keeps the number of
		 * its server position. With six chapters in descending order, i=0 reads index 5 and is
		 * labelled 006, giving groups 006 to 003, then 002 and 001.
		 */
		private void paipaixun(boolean descending) {
			int length=cpr.length();
			 list = new ArrayList();
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> map;
			try {
		       for (int i=0; i<cpr.length(); i++) 
		       {
		    	   
		    	   int x=i+1;
		    	   JSONObject row =null;
		    	   if(descending==true){
		    		   x=length-i;
		    		   row=cpr.getJSONObject(length-(i+1));
		    	   }else {
				    	 x=i+1;
				    	 row=cpr.getJSONObject(i);
				       }
		    	      
					       String chaptercode=row.getString("chaptercode");
					       String bcpnum=row.getString("bcpnum");
					       String intbcpnum=row.getString("intbcpnum");
					       
					       map = new HashMap<String, String>();
					       map.put("bookcode",bookcode);
					       map.put("code",""+chaptercode);
					       String xx=""+x;
					       // Labels are zero-padded to three digits: 7 becomes 007 and 42 becomes
					       // 042, while 100 and above stay unchanged.
					       if(xx.length()==1){
					    	   xx="00"+xx;
					       }
					       if(xx.length()==2){
					    	   xx="0"+xx;
					       }
					       map.put("name",xx);
					       map.put("intbcpnum",intbcpnum);
	                       map.put("bcpnum",bcpnum);
	                       listItem.add(map);
	                       // Closes a group after every fourth chapter and starts a fresh one.
	                       if((i+1)%4==0&&i!=0){
	                    	   list.add(listItem);
	                    	   listItem= new ArrayList<HashMap<String,String>>();
	                       }
		       }
		       // Adds the last partial group; when the count is a multiple of four the trailing
		       // group is empty and is left out, and zero chapters give an empty list.
		       if(length%4!=0)
	        	   list.add(listItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private class getBookchapterMsgToMobile extends AsyncTask<String, Integer, JSONObject> {

			
			@Override
			protected void onPreExecute() {
			
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result =null;
				try {

					// Returns null when the call throws; onPostExecute then fails on its first
					// field read and skips all view updates.
					result = TwmoaClient.getBookchapterMsgToMobile(params[0],params[1]);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					
					String srtissc=result.getString("srtissc");
					String bookcode=result.getString("bookcode");
					String bookname=result.getString("bookname");
					String bookwriter=result.getString("bookwriter");
					String bookintroduction=result.getString("bookintroduction");
					String typename=result.getString("typename");
					String bookcover=GlobalDefine.weburl+result.getString("bookcover");
					String bookcoverh=GlobalDefine.weburl+result.getString("bookcoverh");
					String clicknumber=result.getString("clicknumber");
					 // "0" selects the shoucang drawable, and any other value selects
					 // shoucang_anction.
					 if("0".equals(srtissc)){
							i_shoucang.setImageDrawable(getResources().
		                     		  getDrawable(R.drawable.shoucang));	
		                }else{
		                	i_shoucang.setImageDrawable(getResources().
		                     		  getDrawable(R.drawable.shoucang_anction));	
		                }
					 // A JSON null reads back from getString as the text null, so it is shown as
					 // 0.
					 if("null".equals(clicknumber))
					 {
						 clicknumber="0";
					 }
					String collectionnumber=result.getString("collectionnumber");
					 if("null".equals(collectionnumber))
					 {
						 collectionnumber="0";
					 }
					 t_zz.setText(bookwriter);	
					 t_rq.setText(clicknumber);
					 t_dy.setText(collectionnumber);
					 t_leixing.setText(typename);
					 t_js.setText(bookintroduction);
					 t_bookcode.setText(bookcode);
					 imageLoader.displayImage(bookcover,imageView3,options);	                          
			            
						 // The second cover is loaded as a bitmap, passed to FastBlur.doBlur with
						 // 10 and true, and set as the header background when it is ready.
						 Glide.with(BookActivity.this)
					        .load(bookcoverh)
					       .asBitmap()/*强制Glide返回一个Bitmap对象*/
					        .fitCenter()
					        .into(new SimpleTarget<Bitmap>() {
					          @Override
					          public void onResourceReady(Bitmap resource, GlideAnimation arg1) {
					        	  Bitmap bitmap = FastBlur.doBlur(resource, 10, true);       
					  		   BitmapDrawable iconDrawable = new BitmapDrawable(bitmap);
					  		   l_hed.setBackgroundDrawable(iconDrawable);
					             
					          }
					        });

					 // Kept for later re-sorting; the loop below builds the same ascending
					 // grouping as paipaixun(false).
					 cpr=result.getJSONArray("cpr");
					 int length=cpr.length();
					 list = new ArrayList();
					 ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String,String>>();
		             HashMap<String, String> map;

			         for (int i=0; i<cpr.length(); i++) 
			         {
				       JSONObject row=cpr.getJSONObject(i);
				       String chaptercode=row.getString("chaptercode");
				       String bcpnum=row.getString("bcpnum");
				       String intbcpnum=row.getString("intbcpnum");
				       
				       map = new HashMap<String, String>();
				       map.put("bookcode",bookcode);
				       map.put("code",""+chaptercode);
				       int x=i+1;
				       String xx=""+x;
				       if(xx.length()==1){
				    	   xx="00"+xx;
				       }
				       if(xx.length()==2){
				    	   xx="0"+xx;
				       }
				       map.put("name",xx);
				       map.put("intbcpnum",intbcpnum);
	                       map.put("bcpnum",bcpnum);
	                       listItem.add(map);
	                       if((i+1)%4==0&&i!=0){
	                    	   list.add(listItem);
	                    	   listItem= new ArrayList<HashMap<String,String>>();
	                       }
		       }
			                    if(length%4!=0)
			                    	   list.add(listItem);
			               // A new adapter is created on each load, and later sort changes reuse
			               // it through refreshData.
			               listAdapter = new WorkListViewAdapter(BookActivity.this, list); 
			              work_list.setAdapter(listAdapter);
				   } catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onCancelled() {

			}

		}
		/*更新用户阅读历史信息*/
		private class userreadhistory extends AsyncTask<String, Integer, JSONObject> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result =null;
				try {
					// The reply is ignored, because the caller has already opened the pager.
					result = TwmoaClient.userreadhistory(params[0],params[1],params[2],params[3],params[4]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
			}

			@Override
			protected void onCancelled() {
				
			}
		}
		/*更新用户点阅*/
		private class userdy extends AsyncTask<String, Integer, JSONObject> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result =null;
				try {
					result = TwmoaClient.userdys(params[0],params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
						// A null result means the request failed.
						Toast.makeText(BookActivity.this, result != null ? "成功订阅！" : "订阅失败！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onCancelled() {
				
			}
		}
		/*更新用户收藏*/
		private class usercollection extends AsyncTask<String, Integer, JSONObject> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result =null;
				try {
					result = TwmoaClient.usercollection(params[0],params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					// The icon switches once the server has taken the favourite; a null result means
					// the request failed.
					if (result != null) {
					i_shoucang.setImageDrawable(getResources().
                     		  getDrawable(R.drawable.shoucang_anction));	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onCancelled() {
				
			}
		}
		/**
		 * Reads usercode from the private preferences file and defaults to empty, which every
		 * action treats as logged out.
		 */
		private void loadUserData() {
			SharedPreferences  settingspf = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
			 uscode=settingspf.getString("usercode", "");
		  }
		
		/**
		 * After a successful result for one of the two request codes, the user code is reloaded
		 * and the favourite or subscription is retried; other codes or a cancelled result do
		 * nothing.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK)
			{
				if(requestCode == LONGCODESC)
				{
					loadUserData();
					sc();
				}
				if(requestCode == LONGCODEDY)
				{
					loadUserData();
					dy();
				}
			}
		}
}
