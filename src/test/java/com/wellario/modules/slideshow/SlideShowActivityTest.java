/*
 * Opens the slideshow page and checks by pixel colour that the full image shows the first slide,
 * that the thumbnail strip fills with three pictures sized from its height, and that a tapped
 * thumbnail becomes the full picture. Pictures arrive asynchronously, so each check waits through
 * Pages.settle, also after a pause and resume.
 */
package com.wellario.modules.slideshow;

import static com.wellario.modules.Pages.bitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Bitmap;
import android.widget.Gallery;
import android.widget.ImageView;

import com.wellario.modules.Pages;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

	/** The colour in the left half of the picture's middle row (slide1 blue, slide3 green). */
	private static int colour(ImageView view) {
		Bitmap bitmap = bitmap(view);
		// A missing bitmap gives 0, which matches no expected colour, so settle keeps waiting; the
		// pixel is a quarter across and half down.
		return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
	}

	@Test
	public void showsTheThumbnailsAndTheTappedPicture() throws Exception {
		ActivityController<SlideShowActivity> controller = Robolectric.buildActivity(SlideShowActivity.class, Pages.pageIntent("slideshow.html")).setup();
		SlideShowActivity slideshow = controller.get();
		final Gallery strip = (Gallery) slideshow.findViewById(R.id.thumbnail_gallery);
		final ImageView full = (ImageView) slideshow.findViewById(R.id.full_image);
		assertTrue(Pages.settle(new Callable<Boolean>() {
			public Boolean call() {
				return colour(full) == 0xFF4080C0 && strip.getChildCount() == 3 && bitmap((ImageView) strip.getChildAt(2)) != null;
			}
		}));
		// Thumbnails are two thirds of the strip height wide: a 120 px strip gives 80 px.
		assertEquals(strip.getHeight() * 2 / 3, bitmap((ImageView) strip.getChildAt(0)).getWidth());
		assertEquals(0xFF40A060, colour((ImageView) strip.getChildAt(2)));

		strip.performItemClick(strip.getChildAt(2), 2, 2);
		assertTrue(Pages.settle(new Callable<Boolean>() {
			public Boolean call() {
				return colour(full) == 0xFF40A060;
			}
		}));

		// back after leaving briefly: the strip fills again and a tap shows its picture
		controller.pause().resume();
		assertTrue(Pages.settle(() -> strip.getChildCount() == 3 && bitmap((ImageView) strip.getChildAt(2)) != null));
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		assertTrue(Pages.settle(() -> colour(full) == 0xFF4080C0));
	}
}
