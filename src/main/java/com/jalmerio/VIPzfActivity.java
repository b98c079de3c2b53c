/*
 * Lets the user choose a VIP package and a payment channel, creates an order on the server and
 * then hands it to the Alipay or WeChat Pay SDK. onCreate reads the user code from shared
 * preferences and starts getVipMSG, which fills l_vipmsg with one row per package and preselects
 * the first. On submit, channel "1" runs getinfoMSG, then PayTask on a worker thread, whose result
 * reaches mHandler; on success setinfoMSG reports recordnumber and the screen finishes with
 * RESULT_OK. Channel "2" runs getinfowxMSG, then WxUnifiedOrderTask, which builds and sends a
 * signed PayReq; the outcome is later reported through the static methodB, which acts on instance.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class VIPzfActivity extends Activity {

	/**
	 * Value of Message.what that tags the Alipay result posted from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	Context context;
	LinearLayout l_zfzfb;// 支付宝
    LinearLayout l_zfwx;//微信
    LinearLayout l_zfmgdm;
    LinearLayout l_vipmsg;
    /**
     * Order record number from the last "ok" order response, stored before payment starts so the
     * Alipay success branch of mHandler can send it to setinfoMSG.
     */
    static String recordnumber="";
    
    String uscode = "";
    String vipcode = "";

	private CustomProgressDialog progressDialog = null;
	/**
	 * Holds "1", "2" or "3", set by the three onclick handlers. tijiao_onclick uses it to pick a
	 * task, and it is sent to the server as the third order argument.
	 */
	String paymentchannel="1";
	
    /**
     * Set in onCreate, so methodB can only show toasts and finish once this activity has been
     * created.
     */
    public static VIPzfActivity instance=null;  
	private IWXAPI api;
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it is bound to
	 * that thread's looper; the toasts and the AsyncTask started here therefore run on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the Map returned by payV2 in getinfoMSG's pay thread.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付成功",
							Toast.LENGTH_SHORT).show();
					// The server confirmation uses the recordnumber saved by getinfoMSG;
					// setinfoMSG closes the screen only if the server answers type "ok".
					setinfoMSG sfm=new setinfoMSG();
					sfm.execute(recordnumber);
					
				} else {

					Toast.makeText(context, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipzf);
		context = this;
		instance=this;
		l_zfzfb = (LinearLayout) findViewById(R.id.l_zfzfb);
		l_zfwx = (LinearLayout) findViewById(R.id.l_zfwx);
		l_zfmgdm = (LinearLayout) findViewById(R.id.l_zfmgdm);
		l_vipmsg = (LinearLayout) findViewById(R.id.l_vipmsg);
		
		// uscode must be loaded before any submit, because it is the first argument of both order
		// tasks.
		loadUserData();
		
		getVipMSG v = new getVipMSG();
		v.execute("");
	}

	/**
	 * Only the highlight and paymentchannel change here; nothing is sent until tijiao_onclick.
	 */
	public void onclick_zfb(View v) {
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_true));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));

		paymentchannel="1";
	}
	
	public void onclick_wx(View v) {
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_true));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));

		paymentchannel="2";
	}
	public void onclick_mgdm(View v) {
		l_zfzfb.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));
		l_zfwx.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_false));
		l_zfmgdm.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_true));
		
		paymentchannel="3";
	}

	
	/**
	 * v is one row added by getVipMSG. The row's t_vipcode text becomes the selected code, every
	 * row is reset to unchecked, and then only this row's l_onbiand is checked. Each child of
	 * l_vipmsg must contain an l_onbiand view.
	 */
	public  void selectviptype_onclick(View v){
		TextView t_vipcode =(TextView)v.findViewById(R.id.t_vipcode);
		vipcode=t_vipcode.getText().toString();
		
		LinearLayout l_oand=(LinearLayout)v.findViewById(R.id.l_onbiand);
		for(int i=0;i<l_vipmsg.getChildCount();i++){
			   View child = l_vipmsg.getChildAt(i);
			   LinearLayout l=(LinearLayout)child.findViewById(R.id.l_onbiand);
			   l.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.check_false));
		}
		
		l_oand.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.check_true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zjzf, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	
	/**
	 * 读取用户信息
	 */
	private void loadUserData() {

		// When no user code has been stored, uscode stays "" and that empty string is sent with
		// the order.
		SharedPreferences settings = getSharedPreferences(
				GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		uscode = settings.getString("usercode", "");
	}

	// 提交
	public void tijiao_onclick(View v) {
		// The arguments are user code, VIP code, channel, and an empty fourth value in place of
		// the IP that the WeChat branch sends.
		if ("1".equals(paymentchannel)) {
			getinfoMSG gf = new getinfoMSG();
			gf.execute(uscode, vipcode, paymentchannel, "");
		}
		if ("2".equals(paymentchannel)) {
			
			//微信 
			String ip=WxUtil.getIPAddress(context);

			getinfowxMSG wx = new getinfowxMSG();
			wx.execute(uscode, vipcode, paymentchannel, ip);
		}
	}

	/**
	 * 开启进度窗
	 * 
	 * @param msg
	 */
	private void startProgressDialog(String msg) {
		// The dialog and its message are created only when none exists. Because stopProgressDialog
		// nulls the field, start("A"), stop, start("B") shows "B", but two starts without a stop
		// keep "A".
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/**
	 * 停止进度窗
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	
	/**
	 * Acts on result codes passed as strings. "0" shows success, sets RESULT_OK and finishes
	 * instance. "-1" and "-2" only show a toast, and any other value does nothing.
	 */
	public static void methodB(String str) { 
		if("0".equals(str)){
			Toast.makeText(instance, "支付成功", Toast.LENGTH_SHORT).show();
			
			Intent intent=new Intent();
			instance.setResult(RESULT_OK, intent);
			
		    instance.finish();
			
		}
        if("-1".equals(str)){
			
        	Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
		}
        if("-2".equals(str)){
			
        	Toast.makeText(instance, "用户取消vip", Toast.LENGTH_SHORT).show();
		}
    } 
	
	/**
	 * Loads the VIP package list in the background and builds one selectable row per entry on the
	 * UI thread.
	 */
	private class getVipMSG extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try{
				// Expects a "rows" array of objects with "vipcode" and "vipname". A null result or
				// a missing field throws and is caught below, leaving only the rows added so far.
				JSONArray rows = result.getJSONArray("rows");
				
				
				for (int i = 0; i < rows.length(); i++) {
					String vcode=rows.getJSONObject(i).getString("vipcode");
					String vipname=rows.getJSONObject(i).getString("vipname");
					
					View vipms_item = LayoutInflater.from(context).inflate(R.layout.vipms_item, null);
		            
					LinearLayout l_onbiand=(LinearLayout) vipms_item.findViewById(R.id.l_onbiand);
					TextView t_vipname=(TextView)vipms_item.findViewById(R.id.t_vipname);
					t_vipname.setText(vipname);
					TextView t_vipcode=(TextView)vipms_item.findViewById(R.id.t_vipcode);
					t_vipcode.setText(vcode);
					
					// The first package is preselected and stored in vipcode, so a submit without
					// tapping a row still sends a code.
					if(i==0){
						vipcode=vcode;
						l_onbiand.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.check_true));
					}
					
					l_vipmsg.addView(vipms_item);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.getVipMSG();

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}

	
	
	
	
	/**
	 * Creates an Alipay order. On "ok", msg is the order string for the SDK and recordnumber
	 * identifies the order for later confirmation.
	 */
	private class getinfoMSG extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			startProgressDialog("生成订单..");
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			try {
				String resulttype = result.getString("type");

				if ("ok".equals(resulttype)) {
					
					final String msg =  result.getString("msg");
					
					recordnumber=result.getString("recordnumber");
					
					// payV2 blocks until the payment ends, so it runs on a new thread and returns
					// its result map to mHandler under SDK_PAY_FLAG.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(VIPzfActivity.this);
							Map<String, String> result = alipay.payV2(msg, true);
							Log.i("msp", result.toString());

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();
					
				} else {
					resulttype = result.getString("msg");
					Toast.makeText(context, "订单生产失败,请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

				// Reached after both the "ok" and the failure branch, so the "生成订单.." dialog
				// closes either way.
				stopProgressDialog();

			} catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.getinfoMSG(args[0], args[1], args[2],args[3]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}
	
	/**
	 * Creates a WeChat order on the server with the same call as getinfoMSG, then passes the
	 * returned msg to WxUnifiedOrderTask.
	 */
	private class getinfowxMSG extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			startProgressDialog("生成订单..");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			// The order dialog is closed first, because WxUnifiedOrderTask opens its own dialog
			// with a different message.
			stopProgressDialog();
			try {
				String resulttype = result.getString("type");

				if ("ok".equals(resulttype)) {
					
					// 微信返回
					final String msg =  result.getString("msg");
					
					recordnumber=result.getString("recordnumber");
					
					// api is stored in a field because WxUnifiedOrderTask's onPostExecute, which
					// runs later, registers and sends through it.
					api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
					
					WxUnifiedOrderTask ty= new WxUnifiedOrderTask();
					ty.execute(msg);
					
					
					// 从服务器拿订单号，然后去微信服务器拿结果 
					
				} else {
					resulttype = result.getString("msg");
					Toast.makeText(context, "订单生产失败,请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}


			} catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.getinfoMSG(args[0], args[1], args[2],args[3]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}
	
	
	
	/**
	 * Confirms the paid order with the server using the record number passed as its only argument,
	 * and finishes the activity with RESULT_OK only when type is "ok".
	 */
	public class setinfoMSG extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			try {
				String resulttype =  result.getString("type");

				if ("ok".equals(resulttype)) {
					
					Intent intent=new Intent();
					setResult(RESULT_OK, intent);
				    finish();

				}

			} catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONObject result = null;
			try {

				result = TwmoaClient.setinfoMSG(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}
	
	
	/**
	 * Sends the order message to the server's unifiedorder call, parses the XML reply, and sends a
	 * signed PayReq to WeChat.
	 */
	private class WxUnifiedOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			startProgressDialog("支付启动中..");
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if(result != null && result.length() > 0) { 
	                // 解析结果，并且支付
					
					String content = result.replaceAll("<!\\[CDATA\\[", "").replaceAll("\\]\\]>", "");    
		                 
		            JSONObject json = null;
		            try {    
		                 
		                // If parsing fails, json stays null and the error branch below is taken.
		                json = XML.toJSONObject(content);   	                   
		            } catch (JSONException e) {    
		                Log.e("JSON exception", e.getMessage());    
		                e.printStackTrace();    
		            }    
		            
	                 
		            Map<String,String> paraMap = new HashMap<String,String>() ;
	                 
		            String timestamp="";   
		                 
					// A top-level "retcode" key is treated as an error reply. Otherwise the fields
					// are read from under the "xml" root element.
					if(json != null && !json.has("retcode") ){
		                     
						JSONObject xmljson=(JSONObject) json.get("xml");
		                     
						
						PayReq req = new PayReq();						
						
						req.appId = "YOUR_WX_APP_ID";
						
						req.partnerId = "YOUR_WX_MCH_ID";
											
						String prepayId=xmljson.getString("prepay_id");
						
						req.prepayId = prepayId; 
						
						// A fresh nonce and timestamp are generated for each request. They are set
						// on req and put into paraMap with the same values, so the signature
						// matches what is sent.
						String nonceStr = WxUtil.genNonceStr(); 
						
						req.nonceStr = nonceStr;
						
						req.packageValue = "Sign=WXPay";
						
						// Milliseconds are divided by 1000 to give whole seconds, e.g.
						// 1234567890123 becomes "1234567890".
						timestamp = "" + (Calendar.getInstance().getTimeInMillis() / 1000); 
						req.timeStamp=timestamp;
						
						
			    		// paraMap repeats the six PayReq fields under the lowercase key names that
			    		// the signature string is built from.
			    		paraMap.put("appid", "YOUR_WX_APP_ID");
						paraMap.put("partnerid", "YOUR_WX_MCH_ID");
						paraMap.put("prepayid", prepayId); 
						paraMap.put("package", "Sign=WXPay");					
						paraMap.put("noncestr", nonceStr); 
						paraMap.put("timestamp", timestamp); 
						
				     	
				    	// The formatted parameter string is MD5-hashed into req.sign.
				    	String md5str = WxUtil.formatUrlMap(paraMap, false, false);

						
						String sign = MD5.getMessageDigest(md5str.getBytes());
						
						req.sign = sign;
						
						
						// 这里调起支付
						
						Toast.makeText(VIPzfActivity.this, "正常调起支付",
								Toast.LENGTH_SHORT).show();
						
						// The app is registered with the WeChat API before sendReq is called.
						api.registerApp("YOUR_WX_APP_ID");
						api.sendReq(req);

					}else{
						Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
						Toast.makeText(VIPzfActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
					}
	                    
	                     
	            }else{    
	                Log.d("PAY_GET", "服务器请求错误");    
	                Toast.makeText(VIPzfActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();    
	            }    
				
				

			} catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
			}
			
			// This call sits outside the try, so the "支付启动中.." dialog closes even when parsing or
			// sending throws.
			stopProgressDialog();
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(String... args) {

			String result = null;
			try {

				// The reply is returned as raw text. A null or empty reply is reported as a server
				// request error in onPostExecute.
				result = TwmoaClient.unifiedorder(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}
	}
}
