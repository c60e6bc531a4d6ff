/*
 * Decodes an image file, first reading only its bounds, then subsampling by the rounded ratio of
 * the longer edge to 1280 when that edge is larger.
 */
package com.cylalix.miaozhao.scaleimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 载入图片，长边超过1280时按比例缩小采样
 * 
 */
public class BitmapDecoder {

	public static Bitmap decodeSampled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int srcWidth = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
        int newWidth = 1280;
		if (srcWidth > newWidth) {
			// Example: a 3000 px edge gives round(2.34) = 2, so about 1500 px, while 1900 px gives
			// round(1.48) = 1, which decodes at full size.
			opts.inSampleSize = (int) (Math.round(srcWidth / (double) newWidth) );
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			return bitmap;
		} else {
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path);
		}
	}
}
