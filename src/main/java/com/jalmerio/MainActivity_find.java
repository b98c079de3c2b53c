/*
 * Category and search menu that turns each button into four strings and opens
 * MainActivity_find_list with them. Each handler fixes a type code ("djqy", "wjzp", "lbcx" with
 * typecode "1" to "9", or "fonam" for a name search) and a display title. statActivity puts these
 * into a Bundle under the keys the list screen reads. onCreate also loads the stored user code
 * into uscode.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;

@SuppressLint("NewApi")
public class MainActivity_find extends Activity {
	
	String uscode = "";

	/**
	 * Search text field, read only when the name search button is tapped.
	 */
	EditText bookname = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_find);
		bookname = (EditText) findViewById(R.id.bookname);
		loadUserData();
	}

	/**
	 * Going home finishes this screen, which shows whatever screen is below it.
	 */
	public void onclick_home(View v) {    
		finish();
	}
	
	/**
	 * The shelf and profile handlers open their screen and finish this one, so back from there
	 * does not return here.
	 */
	public void onclick_sj(View v) {
		Intent myggIntent = new Intent(this, MainActivity_shuji.class);
		startActivity(myggIntent);
		finish();
	}
	
	public void onclick_wode(View v) {	
		Intent myggIntent = new Intent(this, MainActivity_wd.class);
		startActivity(myggIntent);
		finish();
	}
	
	public void onclick_dujiaqianyue(View v) {
		// The featured lists send an empty typecode; only the "lbcx" category handlers set one.
		String type = "djqy";
		String typecode ="";
		String typename = "独家签约";
		statActivity(type,typecode,typename,"");
	}
	
		
	public void onclick_wanjiezuopin(View v) {
		String type = "wjzp";
		String typecode ="";
		String typename = "完结作品";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_rexue(View v) {
		// The category handlers differ only in typecode, "1" to "9", and in the title the list
		// screen shows as its heading.
		String type = "lbcx";
		String typecode ="1";
		String typename = "热血";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_gaoxiao(View v) {
		String type = "lbcx";
		String typecode ="2";
		String typename = "搞笑";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_kehuan(View v) {
		String type = "lbcx";
		String typecode ="3";
		String typename = "科幻";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_zhanzheng(View v) {
		String type = "lbcx";
		String typecode ="4";
		String typename = "战争";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_wuxia(View v) {
		String type = "lbcx";
		String typecode ="5";
		String typename = "武侠";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_aiqing(View v) {
		String type = "lbcx";
		String typecode ="6";
		String typename = "爱情";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_zhiyu(View v) {
		String type = "lbcx";
		String typecode ="7";
		String typename = "治愈";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_shenghuo(View v) {
		String type = "lbcx";
		String typecode ="8";
		String typename = "生活";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_zhengtan(View v) {
		String type = "lbcx";
		String typecode ="9";
		String typename = "侦探";
		statActivity(type,typecode,typename,"");

	}

	public void onclick_foname(View v) {
		// Name search reuses typecode "9". It is the only handler that passes a non-empty
		// bookname, read from the field at tap time; an empty field is sent as an empty string.
		String type = "fonam";
		String typecode ="9";
		String typename = "查询";
		String name = bookname.getText().toString();
		statActivity(type,typecode,typename,name);

	}
	
	//启动新页面
	private void statActivity(String type,String typecode ,String typename,String bookname){
		// The extras keys must match the getStringExtra keys in MainActivity_find_list. This
		// screen stays below it, so back from the list returns here.
		Intent intent = new Intent(this, MainActivity_find_list.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("typecode", typecode);
		bundle.putString("typename", typename);
		bundle.putString("bookname", bookname);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 加载本地用户信息
	private void loadUserData() {
		SharedPreferences settings = getSharedPreferences(GlobalDefine.PREFS_NAME, MODE_PRIVATE);
		// Falls back to an empty string when no user code has been saved.
		uscode = settings.getString("usercode", "");
	}
}
