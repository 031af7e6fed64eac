// Stand-in for the VK SDK's share dialog: no VK server is reached; it shows the text, the link's
// title and the first image, and its buttons tell the listener.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);

		void onVkShareCancel();
	}

	private CharSequence text;
	private String linkTitle;
	private String linkUrl;
	private VKUploadImage[] images;
	private VKShareDialogListener listener;

	public VKShareDialog setText(CharSequence text) {
		this.text = text;
		return this;
	}

	public VKShareDialog setAttachmentLink(String title, String url) {
		linkTitle = title;
		linkUrl = url;
		return this;
	}

	public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
		this.images = images;
		return this;
	}

	public VKShareDialog setShareDialogListener(VKShareDialogListener shareListener) {
		listener = shareListener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		imageView.setMaxHeight(240);
		if (images != null && images.length > 0) {
			imageView.setImageBitmap(images[0].getImage());
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(linkTitle)
				.setMessage(text + "\n" + linkUrl)
				.setView(imageView)
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// Nothing is posted; the VK SDK's dialog posts to the wall first and
							// passes the new post's id, while this stub always passes 0.
							listener.onVkShareComplete(0);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onVkShareCancel();
						}
					}
				})
				.create();
	}
}
