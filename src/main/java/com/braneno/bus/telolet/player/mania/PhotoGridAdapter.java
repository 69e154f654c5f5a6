package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells for the gallery's bundled photos: one square ImageView each, sized by the
 * activity's galleryItemSize, filled by ImageLoader when the thumbnail is decoded.
 */
public class PhotoGridAdapter extends BaseAdapter {
	
	private final Context context;
	private final Gallery79770 gallery;
	private final ImageLoader imageLoader;
	private final String[] photoFiles;
	
	public PhotoGridAdapter(Context context, Gallery79770 gallery) {
		this.context = context;
		this.gallery = gallery;
		this.imageLoader = ImageLoader.create(context);
		this.photoFiles = context.getResources().getStringArray(R.array.Gallery79770_photo_files);
	}
	
	@Override
	public int getCount() {
		return photoFiles.length;
	}
	
	@Override
	public Object getItem(int position) {
		return gallery.getPhotoAssetPath(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		// A recycled ImageView keeps the size and crop it was given when created, so only a new
		// cell sets them. Every cell has the same size, so this holds.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(gallery.galleryItemSize, gallery.galleryItemSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		final String assetPath = gallery.getPhotoAssetPath(position);
		// A recycled cell keeps its path as tag, so a late thumbnail for another photo is dropped.
		imageView.setTag(assetPath);
		// Clears the recycled cell's old photo so it shows nothing until its own thumbnail is set.
		imageView.setImageDrawable(null);
		BitmapDrawable cached = imageLoader.loadBitmap(assetPath, new BitmapLoadCallback() {
			@Override
			public void onBitmapLoaded(BitmapDrawable bmp) {
				if (assetPath.equals(imageView.getTag())) {
					imageView.setImageDrawable(bmp);
				}
			}
		});
		// A cached thumbnail is shown at once. Otherwise the callback fills the cell later, if the
		// cell's tag still matches.
		if (cached != null) {
			imageView.setImageDrawable(cached);
		}
		return imageView;
	}
}
