/*
 * Attaches a tap handler to one ImageView that opens a dialog showing the same drawable enlarged;
 * clickShowLocalPic must be called for the handler to exist.
 */
package com.dorbelia.tma.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片查看: a tap on the image shows it larger in a dialog.
 */
public class SystemUtil {
	private final Context context;
	private final ImageView imageView;

	public SystemUtil(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	public void clickShowLocalPic() {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView large = new ImageView(context);
				// The drawable is read at tap time, so a picture set after clickShowLocalPic is
				// the one shown; each tap builds a new view and dialog.
				large.setImageDrawable(imageView.getDrawable());
				large.setScaleType(ImageView.ScaleType.FIT_CENTER);
				large.setAdjustViewBounds(true);
				Dialog dialog = new Dialog(context);
				dialog.setContentView(large, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				dialog.show();
			}
		});
	}
}
