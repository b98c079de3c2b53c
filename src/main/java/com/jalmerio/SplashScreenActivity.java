/*
 * Shows a splash layout, waits four seconds, then fetches version info in the background and
 * compares its "version" field with the built-in version string. On a match, or when the reply
 * cannot be read, it opens MainActivity and finishes. On a mismatch it shows a dialog whose button
 * hands the reply's "url" to VersionUpdate for download into a folder on external storage. The
 * delayed runnable, the getVersion task and the click listener share the fileUrl field, which is
 * set only after a reply is parsed.
 */
package com.jalmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.utils.VersionUpdate;

import java.io.File;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before the version request starts.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 4000; // 延迟4秒

	/**
	 * Compared by exact string equality with the server's version, so any difference, including an
	 * older server version, counts as an update.
	 */
	private final String VERISON = "1.0.1";

	private static String TAG = "SPLASHSCREEN";

	private ProgressDialog mydialog = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.splashscreen);

		// Builds the progress dialog before the delay; cancleClick is a field initialised at
		// construction, so it is already set when passed as the button listener.
		init();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 延迟期间已按返回键退出
				if (isFinishing()) {
					return;
				}
				getVersion gv = new getVersion();
				gv.execute("");
			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	/**
	 * Finishes with RESULT_OK and an intent carrying an empty bundle, so a caller waiting for a
	 * result sees success even when the user leaves early.
	 */
	private void doExit() {
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default back handling never runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.doExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean isConnected() {
		boolean flag = false;
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();// 获取移动数据连接的信息
		State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();// 获取wifi连接的信息
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			flag = true;
		} else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Prepares the dialog without showing it; showMsg and closeMsg guard on isShowing, so repeated
	 * calls to either do nothing.
	 */
	private void init() {
		this.mydialog = new ProgressDialog(SplashScreenActivity.this);
		this.mydialog.setCancelable(true);
		this.mydialog.setMessage("正在加载");
		this.mydialog.setButton("更新", this.cancleClick);

	}

	private void showMsg(String str) {
		if (this.mydialog != null && !this.mydialog.isShowing()) {
			this.mydialog.setMessage(str);
			this.mydialog.show();
		}
	}

	private void closeMsg() {
		if (this.mydialog != null && this.mydialog.isShowing()) {
			this.mydialog.dismiss();
		}
	}

	/**
	 * Download address from the last parsed version reply; stays empty until onPostExecute reads
	 * "url".
	 */
	String fileUrl = "";

	/**
	 * Used by the progress dialog button and the update dialog's positive button; each click
	 * closes the progress dialog, then passes fileUrl and the save folder to VersionUpdate.
	 */
	DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SplashScreenActivity.this.closeMsg();

			VersionUpdate versionUpdate = new VersionUpdate(
					SplashScreenActivity.this);

			versionUpdate.DownloadFoProgressDialog(fileUrl,
					SplashScreenActivity.this.getSavePath());

		}
	};

	/**
	 * Returns the external storage root plus "/jydm/", trailing slash included, creating the
	 * folder when it does not yet exist.
	 */
	public static String getSavePath() {
		String sdDir = Environment.getExternalStorageDirectory().getPath();// 获取跟目录
		String fileName = sdDir + "/jydm/";
		File destDir = new File(fileName);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return fileName;
	}

	public class getVersion extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// The endpoint name is appended directly to the base address, with no separator
				// added here.
				String url = GlobalDefine.weburl + "VersionInfo";
				object = TwmoaClient.getVersion(url);
			} catch (Exception ex) {
				// Any exception leaves object null, which onPostExecute handles like an unreadable
				// reply.
				ex.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Skips all UI work if the activity was closed while the request ran.
			if (isFinishing()) {
				return;
			}
			try {
				// A null result, or a missing "version", "type" or "url" key, throws here and
				// sends control to the catch below.
				String version = result.getString("version");
				String type = result.getString("type");
				String url = result.getString("url");

				// Stored before the comparison so the update button already has the address.
				fileUrl = url;

				if (version.equals(VERISON)) {
					Intent mainIntent = new Intent(SplashScreenActivity.this,
							MainActivity.class);
					SplashScreenActivity.this.startActivity(mainIntent);
					SplashScreenActivity.this.finish();
				} else {
					new AlertDialog.Builder(SplashScreenActivity.this)
							.setTitle("版本更新")
							.setMessage(
									"发现新版本" + version + ",请更新系统！")
							.setPositiveButton("确定", cancleClick).show();
				}
			} catch (Exception ex) {
				// Fallback path: the app still opens normally when the version cannot be checked,
				// with a long toast explaining why.
				Intent mainIntent = new Intent(SplashScreenActivity.this,
						MainActivity.class);
				SplashScreenActivity.this.startActivity(mainIntent);
				SplashScreenActivity.this.finish();
				Toast.makeText(SplashScreenActivity.this, "无法获得版本信息！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

}
