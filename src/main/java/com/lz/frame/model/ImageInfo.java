/*
 * A plain holder for an image's height and width, not LitePal-persisted.
 */
package com.lz.frame.model;

public class ImageInfo{
	public int imageHeight;
	public int imageWidth;
	
	public ImageInfo() {
	}
}
