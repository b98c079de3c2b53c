/*
 * Password-reset screen. One button asks the server to send an SMS code to the entered phone
 * number. The other button sends the phone number, the new password and the code, then shows a
 * toast for the server's answer and closes the screen on success.
 */
package com.jalmerio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WJMMActivity extends Activity {

	EditText t_usercode;
	EditText t_pwd;
	EditText t_yzm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wjmm);
		t_usercode=(EditText)findViewById(R.id.t_usercode);
		t_pwd=(EditText)findViewById(R.id.t_pwd);
		t_yzm=(EditText)findViewById(R.id.t_yzm);
	}

	/**
	 * Only an empty phone number is rejected before the SMS code request is sent.
	 */
	public void zc_gtyzclick(View v){
		
		String usercode=t_usercode.getText().toString();
		if("".equals(usercode)){
			Toast.makeText(this, "请先填写手机号码！！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		SendSmsCodeTask zm=new SendSmsCodeTask();
		zm.execute(usercode);
	}
	
	

	
	/**
	 * The fields are checked in order (phone, password, code), and the first empty one stops the
	 * submit with its own toast.
	 */
	public void zc_click(View v){
		
		String usercode=t_usercode.getText().toString();
		if("".equals(usercode)){
			Toast.makeText(this, "请先填写手机号码！！", Toast.LENGTH_SHORT).show();
			return ;
		}
		String pwd=t_pwd.getText().toString();
		if("".equals(pwd)){
			Toast.makeText(this, "请先填密码！！", Toast.LENGTH_SHORT).show();
			return ;
		}
		String yzm=t_yzm.getText().toString();
		if("".equals(yzm)){
			Toast.makeText(this, "请先填写验证码！！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		ResetPasswordTask sg=new ResetPasswordTask();
		sg.execute(usercode,pwd,yzm);
		
	}
	
	
	
	
	
	private class SendSmsCodeTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result means the request threw in doInBackground.
			if (result == null) {
				Toast.makeText (WJMMActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT).show ();
				return;
			}
			// The content of any non-null reply is not inspected; every such reply is reported as
			// an SMS sent.
			try {

					Toast.makeText(WJMMActivity.this, "请查收短信！！",
							Toast.LENGTH_SHORT).show();
				}
			 catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
				Toast.makeText (WJMMActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT).show ();
			}

		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.getyzm(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}


	private class ResetPasswordTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				Toast.makeText (WJMMActivity.this, "密码修改失败！", Toast.LENGTH_SHORT).show ();
				return;
			}
			try {

				// A non-empty "rows" array means success and closes the screen. Otherwise "msg"
				// picks the toast: "1" user not found, "2" wrong code, anything else a generic
				// failure. A missing "rows" or "msg" throws JSONException and shows the catch
				// toast.
				JSONArray rows = result.getJSONArray("rows");
				if (rows.length() > 0) {
					
					Toast.makeText (WJMMActivity.this, "密码修改该成功！", Toast.LENGTH_SHORT).show ();
					WJMMActivity.this.finish();

				}else{
					String msg=result.getString("msg");
					if("error".equals(msg)){
						Toast.makeText (WJMMActivity.this, "密码修改失败！", Toast.LENGTH_SHORT).show ();
					}else if("1".equals(msg)){
						Toast.makeText (WJMMActivity.this, "用户名不存在！", Toast.LENGTH_SHORT).show ();
					}else if("2".equals(msg)){
						Toast.makeText (WJMMActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show ();
					}else{
						Toast.makeText (WJMMActivity.this, "密码修改失败！", Toast.LENGTH_SHORT).show ();
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace(); // 输出异常信息
				Toast.makeText (WJMMActivity.this, "注册失败！", Toast.LENGTH_SHORT).show ();
			}

		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.userxgmm(args[0], args[1], args[2]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}
	
}
