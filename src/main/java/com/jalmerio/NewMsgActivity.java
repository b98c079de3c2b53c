/*
 * Shows one news item whose id arrives as the "newid" intent extra. onCreate binds the views,
 * builds the image options and starts getnewsmsg. The task's background step fetches the item, and
 * its onPostExecute fills the title, source, date, body and cover image.
 */
package com.jalmerio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.client.api.TwmoaClient;
import com.jalmerio.utils.GlobalDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONObject;

public class NewMsgActivity extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();
	String newid="";
	DisplayImageOptions options;


	ImageView newpageurl =null;
	TextView newtitle;
	TextView newcount;
	TextView newsource;
	TextView newdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_msg);
		// Null when the extra is absent; it is passed to the request as it is.
		newid=getIntent().getStringExtra("newid");

		newpageurl = (ImageView)findViewById(R.id.newpageurl);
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

		newtitle = (TextView)findViewById(R.id.newtitle);
		newsource = (TextView)findViewById(R.id.newsource);
		newdate = (TextView)findViewById(R.id.newdate);
		newcount = (TextView)findViewById(R.id.newcount);
		getnewsmsg gsmsg=new getnewsmsg();
		gsmsg.execute(newid);
	}

	public void onclick_back(View view){
		finish();
	}


	private class getnewsmsg extends AsyncTask<String, Integer, JSONObject>{   
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json =null;

			try {
				json=TwmoaClient.getnewsmsg(params[0]);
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

			// A null result or a missing text key throws before the first setText, so no view is
			// filled. A missing newpageurl leaves the text filled but shows no image.
			try {
				// The value is discarded, but a response without newid still throws here and stops
				// the update.
				result.getString("newid");
				String newtitles =result.getString("newtitle");
				String newcounts =result.getString("newcount");
				String newsources =result.getString("newsource");
				String newdates =result.getString("newdate");


				// The pipe is escaped because replaceAll takes a regex: "a|b" becomes "a" and "b"
				// on two lines.
				newcounts = newcounts.replaceAll("\\|", "\n");

				newtitle.setText(newtitles);
				newsource.setText(newsources);
				newdate.setText(newdates);
				newcount.setText(newcounts);

				// The returned path is relative to GlobalDefine.weburl.
				String bookcover=(GlobalDefine.weburl+result.getString("newpageurl"));
				imageLoader.displayImage(bookcover, newpageurl, options);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}   
		@Override
		protected void onPreExecute() {
		}
	}	

}
