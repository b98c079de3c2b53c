/*
 * Runs the chapter-purchase payment screen: the launching Intent supplies the chapter, book, price
 * and purchase type, and the user picks a channel whose code is kept in paymentchannel. Submitting
 * asks the server for an order; channel "1" then runs the Alipay SDK, and channel "2" fetches a
 * prepay XML through UnifiedOrderTask and sends a signed PayReq through the WeChat SDK. On the
 * Alipay path the server's recordnumber is stored on the activity and later sent back by
 * setinfoMSG once the handler sees a success status. The async tasks share one progress dialog and
 * the api field, and the activity ends with RESULT_OK either from setinfoMSG or from methodB.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.CustomProgressDialog;
import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.utils.MD5;
import com.jalmerio.utils.PayResult;
import com.jalmerio.utils.WxUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ZJzfActivity extends Activity {
/**
 * Static handle set in onCreate so that the static methodB can toast and finish; it always points
 * at the most recently created screen.
 */
public static ZJzfActivity instance = null;
	LinearLayout l_zfzfb,l_zfwx,l_zfmgdm;
	private  IWXAPI api;
	Context context;
	TextView t_name,t_jage;
	String uscode="",chaptercode="",chapterprice="",bookcode="",type="";
	private CustomProgressDialog progressDialog = null;
	/**
	 * Defaults to "1", so submitting without tapping a channel takes the Alipay path; recordnumber
	 * is written by the order tasks and read when the Alipay result arrives.
	 */
	String paymentchannel="1",recordnumber="";
	
	private static final int SDK_PAY_FLAG = 1;
	  @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		  @Override
		  @SuppressWarnings("unused")
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						setinfoMSG sfm=new setinfoMSG();
						// Uses the recordnumber saved by getinfoMSG before the pay thread started,
						// so it always refers to the order just paid.
						sfm.execute(recordnumber);
					} else {
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default:
					break;
				}
			};
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjzf);
		instance = this;
		loadUserData();
		context = this;
		// The starting Intent must carry a Bundle under "bundle"; its four strings set the labels
		// and are sent unchanged in every order request.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		chaptercode = bundle.getString("chaptercode");
		chapterprice = bundle.getString("chapterprice");
		type = bundle.getString("type");
		bookcode = bundle.getString("bookcode");
		l_zfzfb = (LinearLayout)findViewById(R.id.l_zfzfb);
		l_zfwx = (LinearLayout)findViewById(R.id.l_zfwx);
		l_zfmgdm = (LinearLayout)findViewById(R.id.l_zfmgdm);
		t_name = (TextView)findViewById(R.id.t_name);
		t_jage = (TextView)findViewById(R.id.t_jage);
		// Only "dz" selects the single-chapter label; any other value, null included, shows the
		// remaining-chapters label.
		if("dz".equals(type)){
			t_name.setText("单章购买");
		}else{
			t_name.setText("购买剩余章节");
		}
		t_jage.setText(chapterprice);
	}

	/**
	 * The three channel handlers are mutually exclusive: each highlights its own row, resets the
	 * other two and stores its channel code.
	 */
	@SuppressWarnings("deprecation")
	public void onclick_zfb(View v){
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_true));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		paymentchannel = "1";
	}
	@SuppressWarnings("deprecation")
	public void onclick_wx(View v){
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_true));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		paymentchannel = "2";
	}
	@SuppressWarnings("deprecation")
	public void onclick_mgdm(View v){
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_false));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.check_true));
		paymentchannel = "3";
	}
	private void loadUserData(){
		SharedPreferences settings = getSharedPreferences(
				GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		// Empty when no user code has been saved; the value is sent as the second order argument.
		uscode = settings.getString("usercode", "");
	}
	/**
	 * Both branches pass the same positional arguments to getinfoMSGZJ: type, user, book, chapter,
	 * price, channel, and a seventh that is empty for Alipay and the device IP for WeChat.
	 */
	public void tijiao_onclick(View v){
		if("1".equals(paymentchannel)){
			getinfoMSG gf = new getinfoMSG();
			gf.execute(type,uscode,bookcode,chaptercode,chapterprice,paymentchannel,"");
		}
		if("2".equals(paymentchannel)){
			String ip = WxUtil.getIPAddress(context);
			getinfowxMSG gim = new getinfowxMSG();
			gim.execute(type,uscode,bookcode,chaptercode,chapterprice,paymentchannel,ip);
		}
	}
	
	private void startProgressDialog(String msg) {
		// A dialog is built only when none exists, so its message is fixed until
		// stopProgressDialog clears the field; calling start twice keeps the first message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next start build a new dialog with its own message; a
			// second stop does nothing.
			progressDialog = null;
		}
	}

	/**
	 * Maps a result code to feedback: "0" returns RESULT_OK and closes the screen, "-1" and "-2"
	 * only show a toast, and any other string is ignored.
	 */
	public static void methodB(String str) {
		   if("0".equals(str)){
			   Toast.makeText(instance, "支付成功", Toast.LENGTH_SHORT).show();
			   Intent intent = new Intent();
			   instance.setResult(RESULT_OK, intent);
			   instance.finish();
		   }
		   if("-1".equals(str)){
			   Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
		   }
		   if("-2".equals(str)){
			   Toast.makeText(instance, "用户取消zj", Toast.LENGTH_SHORT).show();
		   }
		  }
	private class getinfoMSG extends
	AsyncTask<String, Integer, JSONObject> {

@Override
protected JSONObject doInBackground(String... args) {
	 JSONObject json = null;

	try {
		json = TwmoaClient.getinfoMSGZJ(args[0], args[1], args[2],
				args[3], args[4], args[5], args[6]);
	} catch (Exception e) {
		// On a failed request the task passes null to onPostExecute.
		e.printStackTrace();
	}
	return json;
}

@Override
protected void onPreExecute() {
	startProgressDialog("生成订单..");
}

@Override
protected void onCancelled() {
	try {
		stopProgressDialog();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

@Override
protected void onPostExecute(JSONObject result) {
	try {
		// A null or malformed response fails here and reaches the catch, which stops the dialog
		// and shows the order-failure toast.
		String resulttype = result.getString("type");
		if ("ok".equals(resulttype)) {
			final String msg = result.getString("msg");
			// Saved before the pay thread starts, so the handler's setinfoMSG call already has it.
			recordnumber = result.getString("recordnumber");
			 // payV2 blocks until the Alipay flow ends, so it runs on a separate thread and its
			 // result is handed back to the main thread through mHandler.
			 Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(ZJzfActivity.this);
						// 调用支付接口，获取支付结果
						Map<String,String> result = alipay.payV2(msg,true);
						Log.i("msp", result.toString());

						// Inside run, msg names the order string up to this line and the Message
						// from here on.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

    		 Thread payThread = new Thread(payRunnable);
    		 payThread.start();
		} else {
			String msg = result.getString("msg");
			Toast.makeText(context, "订单生产失败,请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		// The dialog closes as soon as the pay thread is started, not when payment ends.
		stopProgressDialog();
	} catch (Exception e) {
		stopProgressDialog();
		Toast.makeText(context, "订单生产失败,请稍后再试！", Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	}

}
}
private class getinfowxMSG extends
AsyncTask<String, Integer, JSONObject> {

@Override
protected JSONObject doInBackground(String... args) {
JSONObject json = null;

try {
	json = TwmoaClient.getinfoMSGZJ(args[0], args[1], args[2],
			args[3], args[4], args[5], args[6]);
} catch (Exception e) {
	e.printStackTrace();
}
return json;
}

@Override
protected void onPreExecute() {
	startProgressDialog("生成订单..");
}

@Override
protected void onCancelled() {

}

@Override
protected void onPostExecute(JSONObject result) {
	// Stopped before parsing so that UnifiedOrderTask's onPreExecute builds a fresh dialog with
	// its own message.
	stopProgressDialog();
	try {
		String resulttype = result.getString("type");
		if ("ok".equals(resulttype)) {
			String msg = result.getString("msg");
			recordnumber = result.getString("recordnumber");
			// api must be assigned before UnifiedOrderTask runs, because its onPostExecute
			// registers and sends through it.
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");	
			  UnifiedOrderTask ty = new UnifiedOrderTask();
			// The server's msg string is the input for TwmoaClient.unifiedorder.
			ty.execute(msg);

		} else {
			String msg = result.getString("msg");
			Toast.makeText(context, "订单生产失败,请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

}
}
private class setinfoMSG extends
AsyncTask<String, Integer, JSONObject> {

	@Override
	protected JSONObject doInBackground(String... args) {
		JSONObject json = null;

		try {
			// Sends the record number saved by getinfoMSG.
			json = TwmoaClient.setinfoMSG(args[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		try {
			String resulttype = result.getString("type");
			// Only an "ok" type closes the screen with RESULT_OK; any other type leaves it open
			// without a message.
			if ("ok".equals(resulttype)) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
private class UnifiedOrderTask extends
AsyncTask<String, Integer, String> {

@Override
protected String doInBackground(String ... args) {
	String xmlPrepay = null;
	try {
		xmlPrepay = TwmoaClient.unifiedorder(args[0]);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return xmlPrepay;
}

@Override
protected void onPreExecute() {
	startProgressDialog("支付启动中..");
}

@Override
protected void onCancelled() {

}

@Override
protected void onPostExecute(String result) {
	try {
		// A null or empty reply shows an error toast and returns early, after stopping the dialog
		// itself.
		if (result == null || result.length() <= 0) {
			Log.d("PAY_GET", "服务器请求错误");
			Toast.makeText(ZJzfActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
			stopProgressDialog();
			return;
		}
		
		// Strips CDATA markers so the parser yields plain text, e.g.
		// "<prepay_id><![CDATA[abc]]></prepay_id>" becomes "<prepay_id>abc</prepay_id>".
		String xmlPrepay = result.replaceAll("<!\\[CDATA\\[", "").replaceAll("\\]\\]>", "");
		
		JSONObject json = null;
	     try{
	    	 
	    	 // A parse error leaves json null, which sends control to the else branch below.
	    	 json = XML.toJSONObject(xmlPrepay);
		 }catch(JSONException e){  
		      Log.e("JSON exception", e.getMessage());  
		      e.printStackTrace();  
		 }
	     Map<String,String> paraMap= new HashMap<String,String> ();
	    // A top-level "retcode" key marks an error reply carrying "retmsg"; otherwise the values
	    // sit under the root "xml" element.
	    if (json != null && !json.has("retcode")) {
			JSONObject xmljson  = (JSONObject) json.get("xml");
			// 生成新的订单信息
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			// 预支付订单
			String prepayId = xmljson.getString("prepay_id");
			req.prepayId = prepayId;
			// 随机串
			String nonceStr = WxUtil.genNonceStr();
			req.nonceStr = nonceStr;
			req.packageValue = "Sign=WXPay";
			// 时间戳
			String timestamp=""+Calendar.getInstance().getTimeInMillis()/1000;
			req.timeStamp = timestamp;
			
			// The map repeats the same six values set on req, under lowercase keys, so the
			// signature covers exactly the fields that are sent.
			paraMap.put("appid", "YOUR_WECHAT_APP_ID");
			paraMap.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
			paraMap.put("prepayid", prepayId);
			paraMap.put("package", "Sign=WXPay");
			paraMap.put("noncestr", nonceStr);
			paraMap.put("timestamp", timestamp);
			String md5str = WxUtil.formatUrlMap(paraMap,false,false);
			 // The joined string is hashed as bytes in the platform's default charset.
			 String sign=MD5.getMessageDigest(md5str.getBytes());
			req.sign=sign;
			Toast.makeText(ZJzfActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
			// 将应用注册到微信后发起支付请求
			api.registerApp("YOUR_WECHAT_APP_ID");
			api.sendReq(req);
		} else {
			Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
			Toast.makeText(ZJzfActivity.this, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Reached on every path after the early return, including when the catch above has run.
	stopProgressDialog();
}
}
}
