/*
 * Holds a video's display title and its file path.
 */
package com.tellelia.facebookdownloader.b;

public class VideoItem {
	public String title;
	public String path;

	public VideoItem(String title, String path) {
		this.title = title;
		this.path = path;
	}

}
