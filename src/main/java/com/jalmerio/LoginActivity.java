/*
 * Logs a user in from the user code and password fields: login_click sends them to
 * TwmoaClient.Login on a background task. A non-empty "rows" array saves the first row's profile
 * to shared preferences under GlobalDefine.PREFS_NAME, then the activity returns RESULT_OK and
 * finishes. An empty array shows a wrong-credentials toast; a null result or malformed JSON shows
 * a login-failed toast.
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

public class LoginActivity extends Activity {
	EditText eusercode = null;
	EditText epwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		eusercode = (EditText) findViewById(R.id.usercode);
		epwd = (EditText) findViewById(R.id.pwd);
	}

	public void login_click(View v) {
		// The fields are sent exactly as typed, with no check for empty input.
		String ucodeStr = eusercode.getText().toString();
		String pwdstr = epwd.getText().toString();
		login ln = new login();
		ln.execute(ucodeStr, pwdstr);

	}

	private class login extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject object = null;
			try {
				object=TwmoaClient.Login(args[0], args[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}
		protected void onCancelled() {

		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// 请求失败时没有结果
			if (result == null) {
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONArray rows = result.getJSONArray("rows");

				// Only the first row is used, even if more are returned.
				if (rows.length() > 0) {
					JSONObject row = rows.getJSONObject(0);
					String usercode = row.getString("usercode");
					String username = row.getString("username");
					String userphone = row.getString("userphone");
					String useremail = row.getString("useremail");
					String userphoto = row.getString("userphoto");

					// 登陆信息保存到本地
					SharedPreferences sp = getSharedPreferences(
							GlobalDefine.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor spEd = sp.edit();
					spEd.putString("usercode", usercode);
					// Clears any value stored under "pwd"; the password itself is never written.
					spEd.remove("pwd");
					spEd.putString("username", username);
					spEd.putString("userphone", userphone);
					spEd.putString("useremail", useremail);
					spEd.putString("userphoto", userphoto);
					// commit writes synchronously, so usercode is stored before the activity
					// finishes and the caller's loadUserData can see it.
					spEd.commit();
					// A caller that used startActivityForResult receives RESULT_OK only on this
					// path; failures leave the activity open.
					LoginActivity.this.setResult(RESULT_OK);
					LoginActivity.this.finish();
				} else{
					Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
