/*
 * Supplies the banner's image views from two parallel lists, image URLs and book codes. With
 * infinite loop on, getCount reports Integer.MAX_VALUE and every position is reduced modulo the
 * list size before indexing, so the banner can keep moving forward without running off the end.
 * Each view loads its image through the shared ImageLoader and opens BookActivity with the book
 * code at the same index when tapped.
 */
package com.jalmerio.bannerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnotra.R;
import com.jalmerio.BookActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The banner's items: one image per entry. In an infinite loop every position maps onto the
 * list by wrapping round it; a tap opens that entry's book.
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context context;
	private List<String> imageIdList;
	private List<String> bookCodeList;
	private boolean isInfiniteLoop;
	/**
	 * An empty URI shows ic_empty and a failed load shows ic_error; loaded images are cached both
	 * in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Only the image and book code lists are kept. bookCodeList must be at least as long as
	 * imageIdList, since both are read at the same wrapped index.
	 */
	public ImagePagerAdapter(Context context, List<String> imageIdList, List<String> linkUrlArray,
			List<String> urlTitlesList, List<String> bookCodeList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.bookCodeList = bookCodeList;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// With no images every position would be taken modulo 0 and throw, so the adapter reports
		// no items at all.
		if (imageIdList.isEmpty()) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	/**
	 * Wraps any position onto the list: with 3 images, position 7 gives 7 % 3 = 1.
	 */
	private int getPosition(int position) {
		return position % imageIdList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageIdList.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		// A recycled ImageView is reused; any other convert view is replaced by a new ImageView.
		ImageView imageView = view instanceof ImageView ? (ImageView) view : new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Captured as final so the click listener opens the book of this position, not of whatever
		// the view later shows.
		final String bookcode = bookCodeList.get(getPosition(position));
		ImageLoader.getInstance().displayImage(imageIdList.get(getPosition(position)), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BookActivity.class);
				intent.putExtra("bookcode", bookcode);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
