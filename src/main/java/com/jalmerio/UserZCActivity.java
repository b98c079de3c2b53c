/*
 * Registers a user with a phone number, password and verification code. One button asks the server
 * to send a code to the entered number; the other checks all three fields and sends them, reusing
 * the phone number as user name and phone. A successful reply's first row is saved to shared
 * preferences and the activity finishes with RESULT_OK; otherwise a toast reports the server's
 * reason. Both requests run in AsyncTasks, so the UI thread only handles the replies.
 */
package com.jalmerio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserZCActivity extends Activity {

	EditText t_usercode = null;
	EditText t_yzm = null;
	EditText t_pwd = null;

	String x = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zc);

		t_usercode = (EditText) this.findViewById(R.id.t_usercode);
		t_yzm = (EditText) this.findViewById(R.id.t_yzm);
		t_pwd = (EditText) this.findViewById(R.id.t_pwd);
	}

	/**
	 * Checks phone, then password, then code, stopping at the first empty one with its own toast;
	 * only an exactly empty string is rejected, so "  " passes.
	 */
	public void zc_click(View v) {
		String usercode = t_usercode.getText().toString();
		if ("".equals(usercode)) {
			Toast.makeText(this, "请先填写手机号码！！", Toast.LENGTH_SHORT).show();
			return;
		}
		// User name and phone both reuse the entered number, and the email is sent empty.
		String username = usercode;

		String pwd = t_pwd.getText().toString();
		if ("".equals(pwd)) {
			Toast.makeText(this, "请先填写密码！！", Toast.LENGTH_SHORT).show();
			return;
		}
		String userphone = usercode;
		String useremail = "";

		RegisterTask registerTask = new RegisterTask();

		String yzmstr = t_yzm.getText().toString();
		if ("".equals(yzmstr)) {
			Toast.makeText(this, "请先填写验证码！！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Argument order must match the params indexes 0 to 5 read in RegisterTask: usercode,
		// username, pwd, userphone, useremail, code.
		registerTask.execute(usercode, username, pwd, userphone, useremail,
				yzmstr);
	}

	/**
	 * Needs only the phone number; each tap starts a new request.
	 */
	public void zc_gtyzclick(View v) {
		String usercode = t_usercode.getText().toString();
		if ("".equals(usercode)) {
			Toast.makeText(this, "请先填写手机号码！！", Toast.LENGTH_SHORT).show();
			return;
		}

		SendCodeTask sendCodeTask = new SendCodeTask();
		sendCodeTask.execute(usercode);
	}

	private class SendCodeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = TwmoaClient.getyzm(params[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Any non-null reply counts as a sent code; its content is not inspected.
			if (result == null) {
				Toast.makeText(UserZCActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				Toast.makeText(UserZCActivity.this, "请查收短信！！", Toast.LENGTH_SHORT).show();

			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(UserZCActivity.this, "注册失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	private class RegisterTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// Passes the six values strictly by position, as supplied in zc_click.
				object = TwmoaClient.userZC(params[0], params[1], params[2],
						params[3], params[4], params[5]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// the request failed, nothing came back
			if (result == null) {
				Toast.makeText(UserZCActivity.this, "注册失败！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {

				// Success is signalled by a non-empty "rows" array; a reply without "rows" throws
				// JSONException and shows the generic failure toast.
				JSONArray jArray = result.getJSONArray("rows");

				if (jArray.length() > 0) {

					JSONObject row = jArray.getJSONObject(0);
					String usercode = row.getString("usercode");
					String username = row.getString("username");
					String userphone = row.getString("userphone");
					String useremail = row.getString("useremail");
					String userphoto = row.getString("userphoto");
					SharedPreferences sp = getSharedPreferences(
							GlobalDefine.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor spEd = sp.edit();
					spEd.putString("usercode", usercode);
					// Any stored password entry is removed, and the entered password is not saved
					// here.
					spEd.remove("pwd");
					spEd.putString("username", username);
					spEd.putString("userphone", userphone);
					spEd.putString("useremail", useremail);
					spEd.putString("userphoto", userphoto);
					// commit writes synchronously, so the values are stored before finish returns
					// control to the caller.
					spEd.commit();
					setResult(RESULT_OK);
					finish();
				} else {
					// With an empty array, "msg" chooses the toast: "1" means the name exists, "2"
					// a wrong code, and anything else, including "error", a generic failure.
					String msg = result.getString("msg");
					if ("error".equals(msg)) {
						Toast.makeText(UserZCActivity.this, "注册失败！",
								Toast.LENGTH_SHORT).show();
					} else if ("1".equals(msg)) {
						Toast.makeText(UserZCActivity.this, "用户名已存在！",
								Toast.LENGTH_SHORT).show();
					} else if ("2".equals(msg)) {
						Toast.makeText(UserZCActivity.this, "验证码错误！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserZCActivity.this, "注册失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UserZCActivity.this, "注册失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
}
