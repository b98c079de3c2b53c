/*
 * Shows a VIP book landing screen whose three sections are filled from one home-data request, and
 * sends taps to other screens. onCreate configures the shared image loader and display options,
 * then starts getHomeMsg. Its background step fetches a JSON object, and onPostExecute writes each
 * row of the "bltj", "rqzp" and "jrgx" arrays into numbered slot views found by resource name.
 * Each slot holds a book code in a code_* text view, which showbookmsg reads back to open
 * BookActivity. Back must be pressed twice within two seconds to exit.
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
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.widget.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity_vip extends Activity {
	//链接
	ArrayList<String> linkUrlArray =new ArrayList<String>();
	ArrayList<String> titleList =new ArrayList<String>();
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_vip);
		// Runs before the task starts because onPostExecute calls displayImage on the process-wide
		// ImageLoader singleton, which needs to be configured first.
		UILApplication.initImageLoader(MainActivity_vip.this);
		// Shared by every cover in the three sections. An empty URI shows ic_empty and a failed
		// load shows ic_error. Bitmaps are decoded as RGB_565, 2 bytes per pixel instead of 4, and
		// fade in over 300 ms.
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
		getHomeMsg v=new getHomeMsg();
		v.execute();
	}
	
	/**
	 * This handler and onclick_dy finish the current screen, so Back from the target does not
	 * return here. The shelf, find and profile handlers leave it on the back stack.
	 */
	public void onclick_tuijian(View view){
		Intent myggIntent = new Intent(this, MainActivity.class);
		startActivity(myggIntent);
		finish();
	}
	
	public void onclick_dy(View view){
		Intent myggIntent = new Intent(this, MainActivity_dy.class);
		startActivity(myggIntent);
		finish();
	}
	
	public void onclick_sj(View view){
		Intent myggIntent = new Intent(this, MainActivity_shuji.class);
		startActivity(myggIntent);
	}
	
	public void onclick_find(View view){
		Intent myggIntent = new Intent(this, MainActivity_find.class);
		startActivity(myggIntent);
	}
	
	public void onclick_wode(View view){
		Intent myggIntent = new Intent(this, MainActivity_wd.class);
		startActivity(myggIntent);
	}
	
	
	/**
	 * Relies on paired names: a tapped view whose id entry name is bktj_1 reads its book code from
	 * the view named code_bktj_1, which onPostExecute filled. An empty code, from a slot with no
	 * row, opens nothing.
	 */
	public void showbookmsg(View v){
		String vname=this.getResources().getResourceEntryName(v.getId());
		TextView code=(TextView)this.getViewByIdStr("code_"+vname);
		String bookcode=(String)code.getText();
		Intent intent=new Intent(MainActivity_vip.this,BookActivity.class);
		Bundle bundle=new Bundle();
		if(bookcode!=null&&bookcode.length()>0){
			bundle.putString("bookcode", bookcode);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Names are resolved in the com.belnotra package, where R lives, and getIdentifier yields 0
	 * when no id of that name exists.
	 */
	public View getViewByIdStr(String id) {
		int view_id = this.getResources().getIdentifier(id, "id", "com.belnotra");
		return findViewById(view_id);
	}
	
	/**
	 * Time of the last Back press that showed the exit toast. Starting at 0 makes the first press
	 * always count as more than two seconds ago.
	 */
	private long exitTime=0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Example: a first press at t shows the toast and sets exitTime to t. A second
					// press at t+1500 ms finds 1500 not greater than 2000 and ends the process,
					// while one at t+2500 ms shows the toast again.
					if((System.currentTimeMillis()-exitTime) > 2000){
						Toast.makeText(getApplicationContext(), "再按一次退出应用！", Toast.LENGTH_LONG).show();                                
						exitTime = System.currentTimeMillis();   
					} else {
						finish();
						System.exit(0);
					}
					// Both branches consume the press. The Back key's ACTION_UP skips this block
					// and reaches the superclass.
					return true;
				}
			
				break;
			case KeyEvent.KEYCODE_MENU:
				//menu键被直接消费
				return true;
			// Only the release is consumed; the press falls through to default and reaches the
			// superclass.
			case KeyEvent.KEYCODE_SEARCH:
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					return true;
				}							
				
			default:
				break;
		    
		}
		return super.dispatchKeyEvent(event);
	}

	private class getHomeMsg extends AsyncTask<String, Integer, JSONObject>{   
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json =null;
			try {
				json=TwmoaClient.getHomeMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}   
			return json;
		}
		@Override
		protected void onCancelled() {
		}
		@Override
		protected void onPostExecute(JSONObject result) {

			// One try covers all three sections. A null result, a missing key or a missing slot
			// view stops all filling from that point, and sections already filled stay as they
			// are.
			try {
				JSONArray bltj = result.getJSONArray("bltj");
				for (int i = 0; i < bltj.length(); i++) {
					JSONObject row = bltj.getJSONObject(i);
					String bookname= row.getString("bookname");
					String bookcode= row.getString("bookcode");
					String bookwriter = row.getString("bookwriter");
					String bookcover= row.getString("bookcover");
					String zxmc = row.getString("zxmc");

					// Slots are 1-based: row i=0 fills i_bktj_1, t_bktj_n_1, t_bktj_zz_1,
					// code_bktj_1 and t_bktj_gxz_1. The layout therefore needs at least as many
					// slots as rows returned.
					ImageView iv=(ImageView)getViewByIdStr("i_bktj_"+(i+1));
					TextView tn=(TextView)getViewByIdStr("t_bktj_n_"+(i+1));
					TextView tzz=(TextView)getViewByIdStr("t_bktj_zz_"+(i+1));
					TextView code=(TextView)getViewByIdStr("code_bktj_"+(i+1));
					TextView tgxz=(TextView)getViewByIdStr("t_bktj_gxz_"+(i+1));

					code.setText(bookcode);
					tn.setText(bookname);
					tzz.setText(bookwriter);
					tgxz.setText("更新："+zxmc);
					// bookcover is a path appended to GlobalDefine.weburl.
					imageLoader.displayImage((GlobalDefine.weburl+bookcover), iv, options);
				}

				JSONArray rqzp = result.getJSONArray("rqzp");
				for (int rqzpint = 0; rqzpint < rqzp.length(); rqzpint++) {
					JSONObject row = rqzp.getJSONObject(rqzpint);
					String bookname= row.getString("bookname");
					String bookcode= row.getString("bookcode");
					String bookwriter = row.getString("bookwriter");
					String bookcover= row.getString("bookcover");
					String zxmc = row.getString("zxmc");

					ImageView iv=(ImageView)getViewByIdStr("i_rqzp_"+(rqzpint+1));
					TextView name=(TextView)getViewByIdStr("t_rqzp_name_"+(rqzpint+1));
					TextView zz=(TextView)getViewByIdStr("t_rqzp_zz_"+(rqzpint+1));
					TextView code=(TextView)getViewByIdStr("code_rqzp_"+(rqzpint+1));
					TextView tgxz=(TextView)getViewByIdStr("t_rqzp_gxz_"+(rqzpint+1));

					code.setText(bookcode);
					name.setText(bookname);
					zz.setText(bookwriter);
					tgxz.setText("更新："+zxmc);
					imageLoader.displayImage((GlobalDefine.weburl+bookcover), iv, options);
				}

				JSONArray jrgx = result.getJSONArray("jrgx");
				for (int jrgxint = 0; jrgxint < jrgx.length(); jrgxint++) {
					JSONObject row = jrgx.getJSONObject(jrgxint);
					String bookname= row.getString("bookname");
					String bookcode= row.getString("bookcode");
					String bookwriter = row.getString("bookwriter");
					String bookcover= row.getString("bookcover");
					String zxmc = row.getString("zxmc");

					ImageView iv=(ImageView)getViewByIdStr("i_jrgx_"+(jrgxint+1));
					TextView tn=(TextView)getViewByIdStr("t_jrgx_name_"+(jrgxint+1));
					TextView tzz=(TextView)getViewByIdStr("t_jrgx_zz_"+(jrgxint+1));
					TextView gxz=(TextView)getViewByIdStr("t_jrgx_gxz_"+(jrgxint+1));
					TextView code=(TextView)getViewByIdStr("code_jrgx_"+(jrgxint+1));


					code.setText(bookcode);
					tn.setText(bookname);
					tzz.setText(bookwriter);
					gxz.setText("更新："+zxmc);
					imageLoader.displayImage((GlobalDefine.weburl+bookcover), iv, options);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}   
		@Override
		protected void onPreExecute() {
		}
	}	

	/**
	 * Each of the three list handlers opens MainActivity_gd with a type code, passed as a string,
	 * and the title to show there.
	 */
	public void onclick_bktj(View view){
		Intent intent=new Intent(MainActivity_vip.this,MainActivity_gd.class);
		Bundle bundle=new Bundle();
		bundle.putString("type", "5");
		bundle.putString("typename", "王牌推荐");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_rqzp(View view){
		Intent intent=new Intent(MainActivity_vip.this,MainActivity_gd.class);
		Bundle bundle=new Bundle();
		bundle.putString("type", "8");
		bundle.putString("typename", "VIP新作");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onclick_jrgx(View view){
		Intent intent=new Intent(MainActivity_vip.this,MainActivity_gd.class);
		Bundle bundle=new Bundle();
		bundle.putString("type", "10");
		bundle.putString("typename", "VIP订阅");
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
