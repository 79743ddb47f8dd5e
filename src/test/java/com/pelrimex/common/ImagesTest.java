/*
 * Checks that ImageUtils scales drawables to the requested bounds when they come from a resource,
 * an asset name, a file path or a stream. It also checks that ImageUtils builds a fading
 * reflection below a bitmap. Native graphics mode decodes and draws real pixels, which the size
 * and pixel assertions rely on.
 */
package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	private static String size(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void drawablesOfTheAskedSizesComeFromRealImages() throws Exception {
		Host.reset();
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		int about = R.drawable.common_title_btn_about_selector;
		assertEquals("20x10", size(ImageUtils.getExactSizeDrawable(act, about, 20, 10)));
		assertEquals("8x8", size(ImageUtils.getMinimumDrawable(act, about, 10, 10)));
		// 资源文件picture.png是40x20。
		assertEquals("10x5", size(ImageUtils.getMinimumDrawable(act, "picture.png", 10, 10)));
		File file = new File(act.getCacheDir(), "picture.png");
		Files.write(file.toPath(), FileUtils.getStreamBytes(FileUtils.getAssetsInputStream("picture.png")));
		// The 40x20 picture is halved to fit 20x20 as 20x10, keeping its aspect ratio, just as a
		// quarter gave 10x5; asked for exactly 40x20 it stays unscaled.
		assertEquals("20x10", size(ImageUtils.getMinimumDrawable(act, file.getAbsolutePath(), 20, 20)));
		assertEquals("40x20", size(ImageUtils.getMinimumDrawable(act, new FileInputStream(file), 40, 20)));

		Bitmap original = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		original.eraseColor(Color.RED);
		BitmapDrawable reflected = ImageUtils.createReflection(new BitmapDrawable(act.getResources(), original));
		Bitmap result = reflected.getBitmap();
		// The width stays 40 and the height grows by 8 rows over the 20-row source;
		// createReflection recycles the source bitmap, so it must not be used afterwards.
		assertEquals("40x28", size(reflected));
		assertTrue(original.isRecycled());
		// Row 5 is the untouched red original, row 21 just below it is fully transparent, and row
		// 25 holds the partly faded reflection.
		assertEquals(Color.RED, result.getPixel(5, 5));
		assertEquals(0, Color.alpha(result.getPixel(5, 21)));
		int alpha = Color.alpha(result.getPixel(5, 25));
		assertTrue(alpha > 0 && alpha < 0xff);
	}
}
