/*
 * Builds resized or decorated bitmaps for display. Resource ids and file or asset paths are first
 * opened as an InputStream, then handed to one of two decoders: the InputStream getMinimumDrawable
 * buffers the whole stream and decodes it with a power-of-two sample size that keeps the aspect
 * ratio, while the InputStream getExactSizeDrawable stretches the image to exactly the requested
 * size. createReflection separately adds a faded, mirrored strip under a bitmap. The loading and
 * decoding methods return null on failure instead of throwing.
 */
package com.pelrimex.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtils {
	//反射高度系数
	private final static float C_Float_Reflection_Height_Rate = 0.20f;
	/**
	 * Transparent rows between the image and its reflection; this gap is added both to the output
	 * height and to the reflection's top offset.
	 */
	private final static int reflectionGap = 4;
	
	private ImageUtils() {
	}

	/**
	 * Replaces the drawable's bitmap with a reflected copy and recycles the source bitmap, so the
	 * passed drawable must not be drawn afterwards; a drawable without a bitmap is returned
	 * unchanged.
	 */
	public static BitmapDrawable createReflection(BitmapDrawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = drawable.getBitmap();
		Bitmap newBitMap = null;
		if (bitmap != null) {
			newBitMap = createReflection(bitmap);
			bitmap.recycle(); // 回收原来的图片
			return new BitmapDrawable(newBitMap);
		}
		return drawable;
	}

	/**
	 * For a 100x100 image, fromY is 80 and fromHeight is 20. The output is 100x124 (100 * 1.2 plus
	 * the 4 px gap), the flipped strip lands at y 104, and the fade rectangle covers y 104 to 124.
	 */
	public static Bitmap createReflection(Bitmap originalImage) {
		if (originalImage == null) {
			return null;
		}
		final int width = originalImage.getWidth();
		final int height = originalImage.getHeight();
		// 创建倒影矩阵
		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the cropped strip vertically, so it reads as a mirror image of the
		// bottom of the picture.
		matrix.preScale(1, -1);
		// 截取图片底部C_Float_Reflection_Height_Rate比例的部分作为倒影
		int fromY = (int) (height * (1.0f - C_Float_Reflection_Height_Rate));
		int fromHeight = (int) (height * C_Float_Reflection_Height_Rate);
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, fromY,
				width, fromHeight, matrix, false);
		Bitmap newBitMap = Bitmap.createBitmap(width,
				(int) (height*(1.0f+C_Float_Reflection_Height_Rate) + reflectionGap), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitMap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(originalImage, 0, 0, null);
		// 将倒影粘贴上去
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		// 添加渐变效果
		Paint paint = new Paint();
		// The gradient runs from the bottom of the original image to just past the bottom of the
		// output, so the reflection fades from the first colour's alpha toward the second's.
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0, newBitMap.getHeight()
						+ reflectionGap, 0xb0ffffff, 0x25ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the reflection pixels already drawn but multiplies their alpha by the
		// gradient's alpha, so the strip fades without its colours changing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);
		// 用渐变遮罩绘制倒影区域
		canvas.drawRect(0, height + reflectionGap, width, newBitMap.getHeight(),
				paint);
		// The flipped strip is no longer needed once it has been drawn onto the output canvas.
		reflectionImage.recycle();
		return newBitMap;
	}

	/**
	 * 获得一个指定尺寸的统一大小的图片
	 * 
	 * @param context
	 *            要使用的上下文环境
	 * @param rid
	 *            资源文件ID
	 * @param width
	 *            指定的宽度
	 * @param height
	 *            指定的高度
	 * @return Drawable 图片
	 */
	public static Drawable getExactSizeDrawable(Context context, int rid,
			int width, int height) {
		// 0 and -1 are rejected as resource ids before any lookup.
		if ((rid == 0) || (rid == -1)) {
			return null;
		}
		if (context == null) {
			return null;
		}
		InputStream ins = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			Resources resources = context.getResources();
			// Builds an android.resource URI from the id's package, type and entry names, so the
			// ContentResolver can open the resource as a raw stream.
			Uri uri = Uri.parse("android.resource://"
					+ resources.getResourcePackageName(rid) + "/"
					+ resources.getResourceTypeName(rid) + "/"
					+ resources.getResourceEntryName(rid));
			ins = resolver.openInputStream(uri);
		} catch (Exception e) {
			return null;
		}
		// The opened stream is decoded and stretched to exactly width by height by the InputStream
		// overload.
		return getExactSizeDrawable(context, ins, width, height);
	}

	/**
	 * 获得一个按照最接近的尺寸要求而生成的图片，按照维持原始纵横比的缩放（有可能不占用所有的空间）
	 * 
	 * @param context
	 *            要使用的上下文环境
	 * @param rid
	 *            资源文件ID
	 * @param width
	 *            指定的宽度
	 * @param height
	 *            指定的高度
	 * @return Drawable 图片
	 */
	public static Drawable getMinimumDrawable(Context context, int rid,
			int width, int height) {
		if ((rid == 0) || (rid == -1)) {
			return null;
		}
		if (context == null) {
			return null;
		}
		InputStream ins = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			Resources resources = context.getResources();
			Uri uri = Uri.parse("android.resource://"
					+ resources.getResourcePackageName(rid) + "/"
					+ resources.getResourceTypeName(rid) + "/"
					+ resources.getResourceEntryName(rid));
			ins = resolver.openInputStream(uri);
		} catch (Exception e) {
			return null;
		}
		// The opened stream is decoded by the InputStream overload, which keeps the aspect ratio.
		return getMinimumDrawable(context, ins, width, height);
	}
	

	/**
	 * 获得一个按照最接近的尺寸要求而生成的图片，按照维持原始纵横比的缩放（有可能不占用所有的空间）
	 * 
	 * @param context
	 *            要使用的上下文环境
	 * @param filePath
	 *            文件完整路径
	 * @param width
	 *            指定的宽度
	 * @param height
	 *            指定的高度
	 * @return Drawable 图片
	 */
	public static Drawable getMinimumDrawable(Context context, String filePath,
			int width, int height) {
		if ((filePath == null) || (filePath.trim().length() == 0)) {
			return null;
		}
		if (context == null) {
			return null;
		}
		InputStream ins = null;
		try {
			// A leading slash marks an absolute file path; any other path is looked up inside the
			// app's assets.
			if (filePath.startsWith("/")) {
				ins = new FileInputStream(filePath);
			}else{
				//从Assets目录下获取
				ins= FileUtils.getAssetsInputStream(filePath);
			}
		} catch (Exception e) {
			return null;
		}
		return getMinimumDrawable(context, ins, width, height);
	}

	/**
	 * 获得一个按照最接近的尺寸要求而生成的图片，按照维持原始纵横比的缩放（有可能不占用所有的空间）
	 * 
	 * @param context
	 *            要使用的上下文环境
	 * @param ins
	 *            要缩小的图形的输入流
	 * @param width
	 *            指定的宽度
	 * @param height
	 *            指定的高度
	 * @return Drawable 图片
	 */
	public static Drawable getMinimumDrawable(Context context, InputStream ins,
			int width, int height) {
		int mWidth = 0;
		int mHeight = 0;
		// 流只能读一次：先读出全部数据，尺寸和图片都从这份完整数据解码
		byte[] data = FileUtils.getStreamBytes(ins);
		try {
			// Decode image size (not to consume memory)
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Decoding bounds only fills outWidth and outHeight and allocates no pixels; a null
			// data array throws here, which returns null.
			BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			mWidth = opt.outWidth;
			mHeight = opt.outHeight;
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "IOException caught while opening stream", e);
			return null;
		}
		// 缩放样本，等于2的种方，如2，4，8，16
		int s = 1;
		// Doubles the sample size until both sampled sides fit. For example, fitting a 1000x600
		// image into 300x300 tries 1 and 2, then stops at 4, which gives 250x150.
		while (mWidth / s > width || mHeight / s > height) {
			s *= 2;
		}
		// Decode bitmap with inSampleSize set
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = s;
		Bitmap b = null;
		try {
			// The sample size shrinks both sides equally, so the result can be smaller than the
			// requested box in one dimension.
			b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (b == null) {
				return null;
			}
			return new BitmapDrawable(b);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获得一个指定尺寸的统一大小的图片
	 * 
	 * @param context
	 *            要使用的上下文环境
	 * @param ins
	 *            要缩小的图形的输入流
	 * @param newWidth
	 *            指定的宽度
	 * @param newHeight
	 *            指定的高度
	 * @return Drawable 图片
	 */
	public static Drawable getExactSizeDrawable(Context context,
			InputStream ins, int newWidth, int newHeight) {
		try {
			// decodeStream returns null for data it cannot decode; getWidth then throws, and the
			// catch logs the error and returns null.
			Bitmap bitmapOrg = BitmapFactory.decodeStream(ins);
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
					height, matrix, true);
			// Divides the bitmap's density by AppContext.dencityRate; the drawable uses this
			// density when it works out its drawn size.
			resizedBitmap.setDensity((int)(resizedBitmap.getDensity()/AppContext.dencityRate));
			return new BitmapDrawable(resizedBitmap);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon","缩放图片时出现错误！",e);
			return null;
		} finally {
			// 与getMinimumDrawable相同，读取后关闭输入流
			FileUtils.closeQuietly(ins);
		}
	}
}
