/*
 * Shows the account screen: a blurred head image as the header background, membership details for
 * a stored user, and login or logout. loadUserData reads the stored user code from
 * SharedPreferences. An empty code means logged out and shows only the login button; otherwise
 * MyMsg fetches the user's details into four text views. Login runs through a popup whose button
 * calls on_lognin, which starts the login task. On success that task stores the user's fields,
 * reloads the screen state and dismisses the popup. Logout blanks the stored fields and closes the
 * screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnotra.R;
import com.jalmerio.Adapter.alert.LoginPopupWindow_wd;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.FastBlur;
import com.jalmerio.utils.GlobalDefine;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity_wd extends Activity {
	private static final int LONGCODE = 123;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Kept as a field so the login task can dismiss the popup after a successful login.
	 */
	LoginPopupWindow_wd loginWindow;
	LinearLayout l_hed =null;
	/**
	 * User code read from preferences; the empty string stands for logged out.
	 */
	String uscode="";

	TextView username =null;
	TextView kaitong =null;
	TextView shijian =null;
	TextView zhangjie =null;

	Button btn_logout =null;
	Button btn_login =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_wd);
		l_hed=(LinearLayout) this.findViewById(R.id.l_hed);

		username = (TextView) this.findViewById(R.id.username);
		kaitong = (TextView) this.findViewById(R.id.kaitong);
		shijian = (TextView) this.findViewById(R.id.shijian);
		zhangjie = (TextView) this.findViewById(R.id.zhangjie);

		btn_logout= (Button) this.findViewById(R.id.btn_logout);
		btn_login= (Button) this.findViewById(R.id.btn_login);

		// The callback fires only when the bitmap arrives, and its blurred copy becomes the header
		// background. On a failed load the header keeps its layout background.
		Glide.with(this).load(GlobalDefine.weburl + "upload/" + "userhead.jpg").asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation arg1) {
				Bitmap bitmap = FastBlur.doBlur(resource, 10, true);
				BitmapDrawable iconDrawable = new BitmapDrawable(bitmap);
				l_hed.setBackgroundDrawable(iconDrawable);
			}
		});

		loadUserData();
	}

	/**
	 * Finishing returns to whatever screen started this one.
	 */
	public void onclick_home(View view){
		finish();
	}

	public void onclick_sj(View view){
		Intent myggIntent = new Intent(this, MainActivity_shuji.class);
		startActivity(myggIntent);
		finish();
	}

	public void onclick_find(View view){
		Intent myggIntent = new Intent(this, MainActivity_find.class);
		startActivity(myggIntent);
		finish();
	}

	public void gywm(View view){
		Intent myggIntent = new Intent(this, GywmActivity.class);
		startActivity(myggIntent);
	}

	public void on_lognin(View view){
		// The fields are looked up in the clicked view's grandparent, so the login button must sit
		// two levels below the container holding usercode and pwd. The values are passed in the
		// order the task reads them: code first, then password.
		View p=(View) view.getParent().getParent();	
		EditText usercode= (EditText) p.findViewById(R.id.usercode);
		String susercode=usercode.getText().toString();
		EditText pwd=(EditText) p.findViewById(R.id.pwd);
		String spwd=pwd.getText().toString();

		login ln=new login();
		ln.execute(susercode, spwd);
	}

	public void quit_onclick(View view){
		// Keys are set to empty strings rather than removed. loadUserData treats both alike
		// because its default is also "". commit writes synchronously before the screen closes.
		SharedPreferences sp = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor spEd=sp.edit();
		spEd.putString("usercode", "");
		spEd.putString("pwd", "");
		spEd.putString("username", "");
		spEd.putString("userphone", "");
		spEd.putString("useremail", "");
		spEd.putString("userphoto", "");
		spEd.commit();
		finish();
	}
	
	public void login_onclick(View view){
		loginWindow = new LoginPopupWindow_wd(MainActivity_wd.this, itemsOnClick);
		//显示窗口
		loginWindow.showAtLocation(MainActivity_wd.this.findViewById(R.id.main), 
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置层级显示于底部
	}

	//为弹出窗口实现监听类
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			// Ids other than l_zhuc and l_wjmm are ignored.
			switch (v.getId()) {
			case R.id.l_zhuc:
				startActivity(new Intent(MainActivity_wd.this, UserZCActivity.class));
				break;
			case R.id.l_wjmm:
				startActivity(new Intent(MainActivity_wd.this, WJMMActivity.class));
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Called from onCreate and again after a successful login, so the button swap and the detail
	 * fetch happen without restarting the screen.
	 */
	public void  loadUserData(){
		SharedPreferences sp = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		uscode=sp.getString("usercode", "");
		if("".equals(uscode)){
			btn_login.setVisibility(View.VISIBLE);
			btn_logout.setVisibility(View.GONE);
		}else{
			btn_login.setVisibility(View.GONE);
			btn_logout.setVisibility(View.VISIBLE);
			MyMsg mm=new MyMsg();
			mm.execute(uscode);
		}		
	}


	private class MyMsg extends AsyncTask<String, Integer, JSONObject>{   
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json =null;

			try {
				json=TwmoaClient.MyMsgServlet(params[0]);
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
			// Only the first row is shown, and an empty array leaves the views as they are. A null
			// result throws inside the try and is only logged.
			try {
				JSONArray rows = result.getJSONArray("rows");
				if(rows.length()>0){
					JSONObject row = rows.getJSONObject(0);
					username.setText(row.getString("username"));
					kaitong.setText(row.getString("isinvalidstr"));
					shijian.setText(row.getString("enddate"));
					zhangjie.setText(row.getString("surpluschapternumber"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}   

		@Override
		protected void onPreExecute() {

		}
	}	

	private class login extends AsyncTask<String, Integer, JSONObject>{   
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json =null;

			try {
				json=TwmoaClient.Login(params[0], params[1]);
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
			// A failed request yields null from doInBackground, which is reported here before any
			// parsing.
			if (result == null) {
				Toast.makeText(MainActivity_wd.this, "登录失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONArray rows = result.getJSONArray("rows");
				if(rows.length()>0){
					JSONObject row = rows.getJSONObject(0);
					String usercode = row.getString("usercode");
					String username = row.getString("username");
					String userphone = row.getString("userphone");
					String useremail = row.getString("useremail");	
					String userphoto = row.getString("userphoto");	

					SharedPreferences sp = MainActivity_wd.this.getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor spEd=sp.edit();
					spEd.putString("usercode", usercode);
					// The password is removed instead of stored, so no password value stays under
					// that key.
					spEd.remove("pwd");
					spEd.putString("username", username);
					spEd.putString("userphone", userphone);
					spEd.putString("useremail", useremail);
					spEd.putString("userphoto", userphoto);
					spEd.commit();
					// Reloads before dismissing, so the button swap and the detail fetch start
					// with the new user code.
					loadUserData();
					loginWindow.dismiss();
				}else{
					Toast.makeText(MainActivity_wd.this, "登录失败！", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}   

		@Override
		protected void onPreExecute() {
		}
	}	


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}


}
