/*
 * Grid adapter that shows a micro video thumbnail for each VideoItem's file path and reports taps
 * on the play and delete controls to one OnItemActionListener as an action code plus the item's
 * position. The listener is set separately and may be absent, in which case taps do nothing. The
 * list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.tellelia.facebookdownloader.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.b.VideoItem;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
	Activity activity;
	List<VideoItem> items;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	static LayoutInflater inflater = null;
	private OnItemActionListener listener;

	public interface OnItemActionListener {
		public static final int AC_PLAY = 0;
		public static final int AC_DELETE = 1;

		public void onItemAction(int actionType, int position);
	}

	public void setOnItemActionListener(OnItemActionListener l) {
		listener = l;
	}

	public VideoGridAdapter(Activity a, List<VideoItem> objectList) {
		activity = a;
		items = objectList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the VideoItem.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.download_grid_item, null);
		}
		ImageView thumbImage = (ImageView) vi.findViewById(R.id.image);
		// Decodes a thumbnail from the file every time a cell is bound, on the calling thread; it
		// is null when no thumbnail can be made, which leaves the image empty.
		Bitmap bMap = ThumbnailUtils.createVideoThumbnail(items.get(position).path, MediaStore.Video.Thumbnails.MICRO_KIND);

		thumbImage.setImageBitmap(bMap);
		// Listeners are set again on each bind so a recycled cell reports its current position,
		// not the one it was first built for.
		vi.findViewById(R.id.image_play).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onItemAction(
									OnItemActionListener.AC_PLAY, position);
					}
				});

		vi.findViewById(R.id.layout_image_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onItemAction(
									OnItemActionListener.AC_DELETE, position);
					}
				});

		return vi;
	}

}
