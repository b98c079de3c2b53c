/*
 * Binds a list of book maps to list rows in one of two modes chosen by the adapter-wide type
 * string. With type "sc" each row uses the activity_main_dy_item layout and shows code,
 * introduction, writer, name and cover. With any other type, including null, it uses
 * activity_main_shuji_ls_item and shows code, writer, name, cover and three extra fields. The same
 * type drives layout choice, view type and binding, so a row is always bound with the fields its
 * layout filled in. refreshData replaces both the list and the type together before notifying.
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

public class ShuJiViewAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Empty by default, which selects the second layout since only "sc" picks the first.
	 */
	String type="";
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ShuJiViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,String type) {
		this.mContext = context;
		this.data = data;
		this.type = type;
		// Cover options match those of the other book adapters: placeholder images for an empty
		// URI and for a failed load, a cleared image before reuse, disc caching, RGB_565 bitmaps
		// and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
				.build();

	}

	public void refreshData(ArrayList<HashMap<String, Object>> data,String type) {
		this.data = data;
		this.type = type;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {

		return data.size();

	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	// The two row layouts are recycled apart, so a row is only reused for its own layout.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row shares one type at a time, so all positions get the same value; switching type
		// through refreshData sends rows of the other layout to a separate recycle pool.
		return "sc".equals(type) ? 0 : 1;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ItemViewHolder holder;
		
		HashMap<String, Object> res = data.get(pos);
		// A recycled row keeps the holder of the layout it was first inflated with; the view types
		// make sure that is the layout of the current type.
		if (view != null) {
			holder = (ItemViewHolder) view.getTag();
		} else {
			    if("sc".equals(type)){
			    	  view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_main_dy_item, null);
			    	  
			    	  holder = new ItemViewHolder();
						
						holder.t_bookcode = (TextView) view.findViewById(R.id.t_bookcode);
						holder.t_rqph_js_1 = (TextView) view.findViewById(R.id.t_rqph_js_1);
						holder.t_rqph_zz_1 = (TextView) view.findViewById(R.id.t_rqph_zz_1);
						holder.t_rqph_name_1 = (TextView) view.findViewById(R.id.t_rqph_name_1);
						holder.i_rqph_1 = (ImageView) view.findViewById(R.id.i_rqph_1);
						view.setTag(holder);
					}else{
						// This holder leaves t_rqph_js_1 null, while the "sc" holder leaves
						// t_gxd_name, t_ydd_name and t_innum null; binding below touches only the
						// fields of its own branch.
						view = LayoutInflater.from(mContext).inflate(
								R.layout.activity_main_shuji_ls_item, null);
						holder = new ItemViewHolder();
						 
						  holder.t_bookcode     = (TextView) view.findViewById(R.id.t_bookcode);
						  holder.t_rqph_zz_1    = (TextView) view.findViewById(R.id.t_rqph_zz_1);
						  holder.t_rqph_name_1  = (TextView) view.findViewById(R.id.t_rqph_name_1);
						  holder.i_rqph_1       = (ImageView)view.findViewById(R.id.i_rqph_1);
						 
						  holder.t_gxd_name    = (TextView) view.findViewById(R.id.t_gxd_name);
						  holder.t_ydd_name    = (TextView) view.findViewById(R.id.t_ydd_name);
						  holder.t_innum    = (TextView) view.findViewById(R.id.t_innum);
							view.setTag(holder);
					}
		}
		
		if(res != null) {
				if("sc".equals(type)){
		    
		    String bookcode  	= (String)res.get("bookcode");
		    String bookname  	= (String)res.get("bookname");
		    String bookwriter  	= (String)res.get("bookwriter");
		    String bookcover  	= (String)res.get("bookcover");
		    // Joined to GlobalDefine.weburl by bare concatenation, as in the other branch.
		    bookcover = GlobalDefine.weburl + bookcover;
		    String bookintroduction  	= (String)res.get("bookintroduction");
		    
		    holder.t_bookcode.setText(bookcode);
	  		holder.t_rqph_js_1.setText(bookintroduction);
	  		holder.t_rqph_zz_1.setText(bookwriter);
	  		holder.t_rqph_name_1.setText(bookname);
		    imageLoader.displayImage(bookcover, holder.i_rqph_1, options);
				}else{

					   String bookcode  	    = (String)res.get("bookcode");
					    String bookname  	    = (String)res.get("bookname");
					    String bookwriter  	  = (String)res.get("bookwriter");
					    String bookcover  	  = (String)res.get("bookcover");
					    bookcover = GlobalDefine.weburl + bookcover;
					    String gxdname   	    = (String)res.get("gxdname");
					    String innum  	      = (String)res.get("innum");
					    // The chaptercodename value is what fills t_ydd_name below, and innum is
					    // cast to String, so it must be stored as a string and not as a number.
					    String chaptercodename   	    = (String)res.get("chaptercodename");
					    
					    holder.t_bookcode.setText(bookcode);
				  		holder.t_rqph_zz_1.setText(bookwriter);
				  		holder.t_rqph_name_1.setText(bookname);
				  		holder.t_gxd_name.setText(gxdname);
				  		holder.t_ydd_name.setText(chaptercodename);
				  		holder.t_innum.setText(innum);
					    imageLoader.displayImage(bookcover, holder.i_rqph_1, options);
					}
		} 
		// Returned even when the map is null, in which case the row is left unbound.
		return view;
	}


	protected class ItemViewHolder {
 		public TextView t_bookcode;
		public TextView t_rqph_js_1;
		public TextView t_rqph_zz_1;
		public TextView t_rqph_name_1;
		public ImageView i_rqph_1;
		public TextView t_gxd_name;
		public TextView t_ydd_name;
		public TextView t_innum;

 	}



}
