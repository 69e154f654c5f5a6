package com.braneno.bus.telolet.player.mania;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the tapped photo in the device's image viewer, through the app's asset provider.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private final Gallery79770 gallery;
	
	public ItemClickListener(Gallery79770 gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight to an asset path; the provider strips the leading slash.
		final Uri photoUri = Uri.parse(FileAssetProvider.CONTENT_URI + gallery.getPhotoAssetPath(position));
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(photoUri, "image/*");
		// Gives the viewer that is started read access to this one URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			gallery.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No viewer on the device: the tap does nothing.
		}
	}
}
