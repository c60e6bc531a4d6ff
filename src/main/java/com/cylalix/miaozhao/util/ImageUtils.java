/*
 * Bitmap helpers plus compressImage, which reads an image's bounds, decodes it subsampled, scales
 * it so its longer side is 1280 pixels, turns it upright from its EXIF orientation, and writes it
 * as JPEG to a target path through saveBitmap. The path helpers build locations under the external
 * storage root given by DeviceUtils.
 */
package com.cylalix.miaozhao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * Rotates around the origin; createBitmap moves the result back into positive coordinates and,
	 * for 90 or 270, swaps width and height.
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height,
				matrix, true);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		Bitmap resultBitmap = null;
		if (bitmap != null) {
			int bitmap_width = bitmap.getWidth();
			int bitmap_height = bitmap.getHeight();

			Matrix matrix = new Matrix();
			// The two axes scale independently, so the aspect ratio changes unless the target
			// keeps it; a null input returns null.
			float scale_h = (float) dstWidth / (float) bitmap_width;
			float scale_v = (float) dstHeight / (float) bitmap_height;

			matrix.postScale(scale_h, scale_v);

			resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width,
					bitmap_height, matrix, true);
		}
		return resultBitmap;
	}

	
	public static String getBasePath() {
		return DeviceUtils.getExternalStoragePath() + File.separator + ""
				+ File.separator;
	}

	public static String getFilePath(String fileName) {
		return DeviceUtils.getExternalStoragePath() + File.separator + ""
				+ File.separator + fileName;
	}
	
	public static String compressImage(String filePath, String targetPath) {
		// Empty paths and files under 307200 bytes come back unchanged; a missing file has length
		// 0 and also returns here.
		if ((filePath == null || filePath.equals("")) 
				|| (new File(filePath).length()) < 300 * 1024) {
			return filePath;
		}

		File targetFile = new File(targetPath);
		File dirs = new File(targetFile.getParent());
		if (!dirs.exists()) {
			dirs.mkdirs();
		}

		Bitmap bitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		int maxDim = 0;

		if (opts.outWidth > opts.outHeight) {
			maxDim = opts.outWidth;
		} else {
			maxDim = opts.outHeight;
		}

		double width1 = (maxDim + 0.0) / 1280;
		double width2 = (maxDim + 0.0) / 960;

		// For any positive maxDim, maxDim/1280 is the smaller ratio, so the new size puts the
		// longer side at 1280: 4000x3000 gives ratio 3.125 and 1280x960.
		double width = width1 < width2 ? width1 : width2;

		int new_width = (int) (opts.outWidth / width);
		int new_height = (int) (opts.outHeight / width);

		if (maxDim > 1280) {
			// Subsampling by the rounded ratio cuts memory before the exact scale: 4000x3000 uses
			// inSampleSize 3, decodes about 1333x1000, then scales to 1280x960. Images at or below
			// 1280 are decoded at full size and not scaled.
			opts.inSampleSize = (int) Math.round(maxDim / 1280.0);
			opts.inJustDecodeBounds = false;
			Bitmap scalebitmap = BitmapFactory.decodeFile(filePath, opts);
			bitmap = ImageUtils.scaleBitmap(scalebitmap, new_width, new_height);
		} else {
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath);
		}

		// Remains the source path when decoding or saving fails, so callers get the original file
		// back instead of targetPath.
		String outFilepath = filePath;

		if (bitmap != null) {

			int degrees = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int result = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Orientation values other than the three rotations, flips included, leave degrees
				// at 0.
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				}
				bitmap = ImageUtils.rotateBitmap(degrees, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				File tempImageFile = new File(targetPath);
				ImageUtils.saveBitmap(tempImageFile, bitmap, 90);
				outFilepath = targetPath;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outFilepath;
	}

	
	public static void saveBitmap(File file, Bitmap bitmap, int quality)
			throws IOException {
		// A null bitmap writes nothing and does not create the file.
		if (bitmap != null) {
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			try {
				fos.write(bos.toByteArray());
			} finally {
				fos.close();
			}
		}
	}

	public static String getTempPath(String fileName) {
		return getFilePath(fileName) + ".tmp";
	}


	public static void ensureDirectory() {
		File dir = new File(DeviceUtils.getExternalStoragePath() + File.separator
				+ "");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static File getFile(String fileName) {
		return new File(ImageUtils.getFilePath(fileName));
	}

}
