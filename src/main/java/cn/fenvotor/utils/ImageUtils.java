/*
 * Bitmap helpers for local images. They load a file into an ImageView with its EXIF orientation
 * applied, and shrink a photo for upload by sampling on decode and then lowering JPEG quality
 * until it fits a size in KB. Scaling, center-cropping and rotating go through an
 * android.graphics.Matrix passed to Bitmap.createBitmap. decodeFile and createBitmap pick between
 * scaleBitmap and scaleAndRotateBitmap by orientation, and getCompressImage feeds compressImage
 * for HttpRestfulClient.uploadCompressImage. The rest convert bitmaps to streams or bytes and look
 * up drawables by name.
 */
package cn.fenvotor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 本地图片加载函数
	 */
	public static void loadLocalImage(final ImageView imageView, final String imagePath) {
		// View.post queues the work on the UI thread, so decoding and setting the image both
		// happen there; a failed decode leaves the view's current image in place.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = decodeFile(imagePath);
				if (bm != null) {
					imageView.setImageBitmap(bm);
				}
			}
		});
	}

	/**
	 * 本地图片加载函数
	 */
	public static void loadLocalImage(final ImageView imageView, final String imagePath, final int width, final int height) {
		// Same as the overload above, but scaled to width by height through decodeFile(path,
		// width, height).
		imageView.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = decodeFile(imagePath, width, height);
				if (bm != null) {
					imageView.setImageBitmap(bm);
				}
			}
		});
	}

	/**
	 * Encodes at JPEG quality 100; if compress throws, for example on a null bitmap, the error is
	 * printed and null is returned.
	 */
	public static InputStream bitmapToStream(Bitmap bm) {

		InputStream isBm = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			isBm = new ByteArrayInputStream(baos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isBm;
	}

	/**
	 * Example: with targetSizeKB 100 and passes of 350 KB at quality 100, 180 KB at 90 and 95 KB
	 * at 80, the loop stops at 80. If even quality 0 is too big, that last encoding is returned
	 * anyway.
	 */
	public static InputStream compressImage(Bitmap image, int targetSizeKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division floors the size, so 1500 bytes counts as 1 KB. Quality steps down from
		// 100 by 10 per pass, and the loop ends once the size fits or quality reaches 0.
		while (baos.toByteArray().length / 1024 > targetSizeKB && options > 0) { // 循环判断如果压缩后图片是否大于targetSizeKB,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}
	

	public static InputStream getCompressImage(String srcPath, float screenWidth, float screenHeight, int targetSizeKB) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		// If the file cannot be read, outWidth and outHeight are -1, neither branch runs, be stays
		// 1, and the second decode returns null.
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = screenHeight;
		float ww = screenWidth;
		int be = 1;
		// The longer side is compared with the screen size on its axis: a 4000x3000 photo with
		// screenWidth 1080 gives be = (int)(4000 / 1080) = 3. A square image matches neither
		// branch and is decoded at full size.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps inSampleSize at least 1; a negative screen size, for instance, would make the
		// ratio negative.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// A file that does not decode gives null, so the caller sends the original file.
		return bitmap == null ? null : compressImage(bitmap, targetSizeKB);
	}

	/**
	 * Decodes at full size, then rotates by the EXIF orientation tag: "6" turns 90 degrees, "8"
	 * turns 270 and "3" turns 180, and other values leave the bitmap as decoded. Any exception,
	 * including a null decode that reaches a rotate step, yields null.
	 */
	public static Bitmap decodeFile(String path) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(path);
			Matrix m = new Matrix();
			ExifInterface ei = new ExifInterface(path);
			Log.d("EXIF value", String.valueOf(ei.getAttribute(ExifInterface.TAG_ORIENTATION)));
			if ("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				m.postRotate(90);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			} else if ("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				m.postRotate(270);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			} else if ("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				m.postRotate(180);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			b = null;
		}
		return b;
	}

	/**
	 * Orientations needing a quarter turn pass height and width swapped, so the image is stretched
	 * to newHeight by newWidth and then rotated into newWidth by newHeight. For example, a 300x400
	 * target with tag "6" is scaled to 400x300, then turned. The unrotated case keeps the aspect
	 * ratio through scaleBitmap instead, and a null decode makes the scale step throw, which gives
	 * null.
	 */
	public static Bitmap decodeFile(String path, int newWidth, int newHeight) {
		Bitmap bm = null;
		try {
			Bitmap realImage = BitmapFactory.decodeFile(path);
			ExifInterface exif = new ExifInterface(path);
			Log.d("EXIF value", String.valueOf(exif.getAttribute(ExifInterface.TAG_ORIENTATION)));
			if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 90, newHeight, newWidth);
			} else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 270, newHeight, newWidth);
			} else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 180, newWidth, newHeight);
			} else
				bm = scaleBitmap(realImage, newWidth, newHeight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Applies the same orientation choice as decodeFile to a bitmap already in memory; a null
	 * bitmap or any exception gives null.
	 */
	public static Bitmap createBitmap(Bitmap realImage, int newWidth, int newHeight) {
		Bitmap bm = null;
		if (realImage == null)
			return null;
		try {
			// A bitmap in memory carries no EXIF, so its orientation reads as undefined.
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(new byte[0]));
			Log.d("EXIF value", String.valueOf(exif.getAttribute(ExifInterface.TAG_ORIENTATION)));

			if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 90, newHeight, newWidth);
			} else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 270, newHeight, newWidth);
			} else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bm = scaleAndRotateBitmap(realImage, 180, newWidth, newHeight);
			} else
				bm = scaleBitmap(realImage, newWidth, newHeight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Scales uniformly, fitting width for landscape and height otherwise, so the other side
	 * follows the aspect ratio and can exceed its label. For example, 1000x900 into 400x200 uses a
	 * scale of 0.4 and gives 400x360.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float labelWidth, float labelHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleWidth = labelWidth / bitmap.getWidth();
		float scaleHeight = labelHeight / bitmap.getHeight();
		float lyoutoffx = 0;
		float layoutoffy = 0;
		Matrix matrix = new Matrix();

		// 缩放
		if (w > h) {
			matrix.setScale(scaleWidth, scaleWidth, lyoutoffx, layoutoffy);
		} else {
			matrix.setScale(scaleHeight, scaleHeight, lyoutoffx, layoutoffy);
		}

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Center-crops to the label's aspect ratio: the larger scale factor is used, a source region
	 * of label size divided by that factor is cut from the middle of the overflowing axis, and
	 * then it is scaled. For example, 1000x500 into 200x200 gives scales of 0.2 and 0.4, so a
	 * 500x500 region starting at x=250 becomes 200x200.
	 */
	public static Bitmap scaleBitmapForCrop(Bitmap bitmap, float labelWidth, float labelHeight) {
		int startx = 0;
		int starty = 0;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scalex = labelWidth / bitmap.getWidth();
		float scaley = labelHeight / bitmap.getHeight();
		float lyoutoffx = 0;
		float layoutoffy = 0;
		Matrix matrix = new Matrix();
		int newBitmapWidth = 0;
		int newBitmapHeight = 0;
		if (scalex < scaley) {
			startx = Math.abs((w - (int) (labelWidth / scaley)) / 2);
			matrix.setScale(scaley, scaley, lyoutoffx, layoutoffy);
			newBitmapWidth = (int) (labelWidth / scaley);
			newBitmapHeight = (int) (labelHeight / scaley);
		} else {
			starty = Math.abs((h - (int) (labelHeight / scalex)) / 2);
			matrix.setScale(scalex, scalex, lyoutoffx, layoutoffy);
			newBitmapWidth = (int) (labelWidth / scalex);
			newBitmapHeight = (int) (labelHeight / scalex);
		}

		return Bitmap.createBitmap(bitmap, startx, starty, newBitmapWidth, newBitmapHeight, matrix, true);

	}

	/**
	 * Scales each axis separately to exactly labelWidth by labelHeight, so the aspect ratio may
	 * change, then rotates about the origin. createBitmap sizes the result to the transformed
	 * bounds, so a turn of 90 or 270 swaps the final width and height.
	 */
	public static Bitmap scaleAndRotateBitmap(Bitmap bitmap, int degree, int labelWidth, int labelHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scalex = (float) labelWidth / bitmap.getWidth();
		float scaley = (float) labelHeight / bitmap.getHeight();
		float lyoutoffx = 0;
		float layoutoffy = 0;
		Matrix matrix = new Matrix();
		// 缩放
		matrix.setScale(scalex, scaley, lyoutoffx, layoutoffy);
		// 旋转
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * PNG is lossless and Android ignores the quality value for it, so the 10 does not change the
	 * bytes.
	 */
	public static byte[] BitmapBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 10, baos);
		return baos.toByteArray();
	}

	/**
	 * An empty array gives null without decoding; bytes that do not form an image also give null
	 * from decodeByteArray.
	 */
	public static Bitmap BytesBimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 for a null or empty name. Otherwise it looks the name up as a drawable in a fixed
	 * package given as a literal, not the context's own package, and getIdentifier yields 0 when
	 * nothing matches.
	 */
	public static int getIdentifierByName(Context context, String imageName) {
		int result = -1;
		if (imageName == null || imageName.isEmpty()) {
			return result;
		}
		try {

			result = context.getResources().getIdentifier(imageName, "drawable", "com.vganzhu.photowall");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
