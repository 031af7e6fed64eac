// Stand-in for the VK SDK's image to upload: it holds the picture for the share dialog.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {

	private final Bitmap image;

	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
}
