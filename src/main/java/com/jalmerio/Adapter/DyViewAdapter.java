/*
 * Uses the same row-binding scheme as the other book list adapters here, filling rows of the
 * activity_main_dy_item layout. Each map in the list gives a row its code, introduction, writer
 * and name, and its cover is fetched with Universal Image Loader. A row view is inflated and its
 * children looked up only when nothing is offered for reuse; the holder stored in the tag carries
 * them to later calls. refreshData replaces the whole list reference before notifying.
 */
package com.jalmerio.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotra.R;
import com.jalmerio.utils.GlobalDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class DyViewAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public DyViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;

		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888 and has no alpha
		// channel; each loaded bitmap fades in over 300 ms and is cached on disc.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
				.build();

	}

	public void refreshData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;

		notifyDataSetChanged();
	}


	@Override
	public int getCount() {

		// A null list passed to the constructor or to refreshData makes this throw a
		// NullPointerException.
		return data.size();

	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ItemViewHolder holder;
		
		HashMap<String, Object> res = data.get(pos);
		
		if (view != null) {
			holder = (ItemViewHolder) view.getTag();
		} else {
		
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_main_dy_item, null);
			
			holder = new ItemViewHolder();
					
			holder.t_bookcode = (TextView) view.findViewById(R.id.t_bookcode);
			holder.t_rqph_js_1 = (TextView) view.findViewById(R.id.t_rqph_js_1);
			holder.t_rqph_zz_1 = (TextView) view.findViewById(R.id.t_rqph_zz_1);
			holder.t_rqph_name_1 = (TextView) view.findViewById(R.id.t_rqph_name_1);
			holder.i_rqph_1 = (ImageView) view.findViewById(R.id.i_rqph_1);
			
			view.setTag(holder);
		}
		
		// A null map skips binding, so a recycled row keeps the texts and image of the book it
		// last showed.
		if(res != null) {
		
	    String bookcode  	= (String)res.get("bookcode");
	    String bookname  	= (String)res.get("bookname");
	    String bookwriter  	= (String)res.get("bookwriter");
	    String bookcover  	= (String)res.get("bookcover");
	    bookcover = GlobalDefine.weburl + bookcover;
	    String bookintroduction  	= (String)res.get("bookintroduction");
	    
	    holder.t_bookcode.setText(bookcode);
  		holder.t_rqph_js_1.setText(bookintroduction);
  		holder.t_rqph_zz_1.setText(bookwriter);
  		holder.t_rqph_name_1.setText(bookname);
	    imageLoader.displayImage(bookcover, holder.i_rqph_1, options);
		} 
		return view;
	}


	protected class ItemViewHolder {
 		public TextView t_bookcode;
		public TextView t_rqph_js_1;
		public TextView t_rqph_zz_1;
		public TextView t_rqph_name_1;
		public ImageView i_rqph_1;

 	}



}
