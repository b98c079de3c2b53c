/*
 * Supplies the pages of a view pager from a list of string maps, choosing each page's layout by
 * its "ischarge" value. A page whose value is "1" becomes a notice page showing a name, a chapter
 * code and a chapter price. Any other page loads the image at "pageurl" with the loader and
 * options passed in, shows a spinner until the load ends, and shows a toast naming the failure
 * type if it fails. The inflated page view is added to the pager and returned as its own key,
 * which isViewFromObject and destroyItem rely on.
 */
package com.jalmerio.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotra.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片显示
 */
public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<HashMap<String,String>> listItem = new ArrayList<HashMap<String,String>>();
	private LayoutInflater inflater;
	private Context context;

	private DisplayImageOptions options;

	protected ImageLoader imageLoader;

	public ImagePagerAdapter(Context context, DisplayImageOptions options, ImageLoader imageLoader, ArrayList<HashMap<String,String>> listItem) {
		this.listItem	  = listItem;
		this.context      = context;
		this.options      = options;
		this.imageLoader  = imageLoader;
		inflater = LayoutInflater.from(context);
	}
	
	public void refresh(ArrayList<HashMap<String,String>> relistItem) {
		this.listItem    = relistItem ;
	    this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view instantiateItem returned, which is the object the pager hands
		// back here.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = null ;
		
		// Compared as "1".equals so a missing or null value falls through to the image page
		// instead of throwing.
		String ischarge = listItem.get(position).get("ischarge");
		if("1".equals(ischarge)){
			imageLayout = inflater.inflate(R.layout.item_pager_zfit, view, false);

	        TextView t_name = (TextView)imageLayout.findViewById(R.id.t_name);
	        TextView v_chaptercode = (TextView)imageLayout.findViewById(R.id.v_chaptercode);
	        TextView z_chaptercode = (TextView)imageLayout.findViewById(R.id.z_chaptercode);
	        TextView z_chapterprice = (TextView)imageLayout.findViewById(R.id.z_chapterprice);
	        
	        String name = listItem.get(position).get("name");
	        String chcode = listItem.get(position).get("chaptercode");
	        String chapterprice = listItem.get(position).get("chapterprice");

	        z_chapterprice.setText(chapterprice);
	        t_name.setText(name);
	        v_chaptercode.setText(chcode);
	        // The same chapter code is written into two separate text views of the notice layout.
	        z_chaptercode.setText(chcode);
	        view.addView(imageLayout, 0);
			
		}else{
			
			// Inflated with the pager as parent but not attached, so its layout params come from
			// the pager; the view is added explicitly below.
			imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
	
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
	
			String img = listItem.get(position).get("pageurl");
			System.out.println(img);
	
			imageLoader.displayImage(img, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	
					spinner.setVisibility(View.GONE);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
	
			view.addView(imageLayout, 0);
		}

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, so the pager restores nothing after recreation.
		return null;
	}
	@Override
	public int getItemPosition(Object object) {
	    
		 // Because every page answers POSITION_NONE, the notify in refresh makes the pager destroy
		 // and rebuild each page from the new list.
		 return POSITION_NONE;
    }	

}
