/*
 * Drives ItemDetail through Robolectric and checks what it shows and starts. Each screen is opened
 * with a [category, group, item] triple in the SELECTEDITEM extra. The checks cover the product
 * art, the photo popup with its page dots, and the intents its controls start. Controls are tapped
 * through Screens, and next pops each started intent, so one activity's intents are read in the
 * order they were started. Controls that leave the screen finish it, so the loop in
 * shopsHelpAndHome opens a fresh activity for every control.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Product detail: art, photo popup with page dots, web page, experience, navigation. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

	/**
	 * Opens ItemDetail as SelectItemDetail would, with the varargs array as the selected item;
	 * product(0, 0, 1) is category 0, group 0, item 1.
	 */
	private static ItemDetail product(int... item) throws Exception {
		return open(intent(ItemDetail.class).putExtra(SelectItemDetail.SELECTEDITEM, item));
	}

	/**
	 * Returns the index of the one dot drawn from dot1 among the page strip's children: -1 when
	 * none is lit and -2 once a second one turns up. With five dots and only the third lit it
	 * returns 2. It also asserts the strip holds exactly dots children.
	 */
	private static int selectedDot(ItemDetail d, int dots) {
		LinearLayout page = (LinearLayout) d.findViewById(R.id.linearLayout_page);
		assertEquals(dots, page.getChildCount());
		int sel = -1;
		for (int i = 0; i < dots; i++)
			if (shadowOf(((ImageView) page.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot1)
				sel = sel == -1 ? i : -2;
		return sel;
	}

	@Test
	public void productDetail() throws Exception {
		ItemDetail d = product(0, 0, 1);
		assertEquals(R.drawable.bcd_628wacv_a, image(d, R.id.imageView_up));
		assertEquals(R.drawable.bcd_628wacv_b, image(d, R.id.imageView_down));

		d.findViewById(R.id.imageView_up).performClick();
		// The popup and dot updates are posted to the main looper, so it is drained before they
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.relativeLayout_popup).getVisibility());
		Gallery photos = (Gallery) d.findViewById(R.id.gallery_image);
		assertEquals(5, photos.getCount());
		assertEquals(0, selectedDot(d, 5));
		// Moving the gallery to photo 2 must move the lit dot with it, from 0 to 2.
		photos.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, selectedDot(d, 5));

		tap(d, "Web");
		Intent web = next(d);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.vendor.example/cn/consumer/cooling/relative_door_refrigrator/201107/t20110706_21665.shtml",
				web.getDataString());

		// Try hands the same triple on to TakePhoto under ItemDetail.EXP, so the camera screen
		// knows which product to place.
		tap(d, "Try");
		Intent exp = next(d);
		assertEquals(TakePhoto.class.getName(), exp.getComponent().getClassName());
		assertArrayEquals(new int[] { 0, 0, 1 }, exp.getIntArrayExtra(ItemDetail.EXP));
	}

	@Test
	public void artAndPhotosShowTheModelPickedInTheGrid() throws Exception {
		ItemDetail d = product(2, 0, 0); // the grid's first air conditioner, qdw23_1_th
		assertEquals(R.drawable.qdw23_1_a, image(d, R.id.imageView_up));
		assertEquals(R.drawable.qdw23_1_b, image(d, R.id.imageView_down));
		// showImage opens the popup directly, without a click, and the adapter's first view shows
		// that model's first photo.
		d.showImage(null);
		Gallery photos = (Gallery) d.findViewById(R.id.gallery_image);
		ImageView first = (ImageView) photos.getAdapter().getView(0, null, photos);
		assertEquals(R.drawable.qdw23_1_p_1, shadowOf(first.getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void ownArtOn800PixelWideDisplay() throws Exception {
		ItemDetail d = product(0, 0, 1);
		assertEquals(R.drawable.bcd_628wacv_a_800, image(d, R.id.imageView_up));
		assertEquals(R.drawable.bcd_628wacv_b_800, image(d, R.id.imageView_down));
	}

	@Test
	public void backClosesThePopupFirst() throws Exception {
		ItemDetail d = product(0, 0, 1);
		View popup = d.findViewById(R.id.relativeLayout_popup);
		d.showImage(null);
		// A Back key while the popup is open only hides it.
		press(d, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, popup.getVisibility());
		d.showImage(null);
		// The on-screen Back control does the same: it hides the popup, starts nothing and leaves
		// the activity running.
		tap(d, "Back");
		assertEquals(View.GONE, popup.getVisibility());
		assertNull(next(d));
		assertFalse(d.isFinishing());
		// With the popup closed, Back returns to SelectItemDetail and finishes this screen.
		press(d, KeyEvent.KEYCODE_BACK);
		assertEquals(SelectItemDetail.class.getName(), next(d).getComponent().getClassName());
		assertTrue(d.isFinishing());
	}

	@Test
	public void shopsHelpAndHome() throws Exception {
		Object[][] controls = { { "Shops", ShopList.class }, { "Help", TakePhotoInstr.class },
				{ "Home", Haier.class } };
		for (Object[] c : controls) {
			ItemDetail d = product(0, 0, 1);
			tap(d, (String) c[0]);
			Intent i = next(d);
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			// Home carries no parentClass, while the other targets are told ItemDetail opened them
			// so their own Back can return here.
			assertEquals(c[1] == Haier.class ? null : ItemDetail.class.getName(), i.getStringExtra("parentClass"));
			assertTrue(d.isFinishing());
		}
	}
}
