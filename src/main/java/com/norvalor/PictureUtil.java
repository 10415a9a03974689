/*
 * Decodes a photo at a power-of-two reduction so that its longer side is at most 1280 pixels. It
 * writes the result as a JPEG at quality 60 into the Java temp directory, named "zip_" plus the
 * original file name, and returns that path. If the image cannot be decoded, or any exception
 * occurs, it returns the original path, so callers get a path either way.
 */
package com.norvalor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Smaller copies of photos for upload.
 */
public class PictureUtil {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 60;

	// 压缩图片, 返回压缩后文件的路径; 失败时返回原路径
	public static String zipNewImage(File file) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Example: for a 4000x3000 photo, 4000/1 and 4000/2 = 2000 both exceed 1280, and
			// 4000/4 = 1000 does not, so inSampleSize becomes 4 and the decoded image is about
			// 1000x750. When the bounds pass fails, the sizes are -1 and the loop does not run.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				return file.getPath();
			}
			File small = new File(System.getProperty("java.io.tmpdir"), "zip_" + file.getName());
			FileOutputStream out = new FileOutputStream(small);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
			bitmap.recycle();
			return small.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return file.getPath();
		}
	}
}
