/*
 * Opens ItemInfo directly with a "selectedItem" triple and checks its detail art, the photo
 * gallery with page dots, Back handling, and the intents for web, shops and help. Its own open
 * builds the activity without Screens. The controls are driven by calling their click methods with
 * a null view rather than by taps.
 */
package com.galdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ItemInfo as Editview's info button opens it: "selectedItem" holds the [category, group, item] triple. */
@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {

	/**
	 * Creates, starts and resumes ItemInfo with the given intent.
	 */
	private static ItemInfo open(Intent intent) {
		return Robolectric.buildActivity(ItemInfo.class, intent).setup().get();
	}

	/**
	 * Wraps the triple in a "selectedItem" extra, so open(5, 1, 2) selects category 5, group 1,
	 * item 2.
	 */
	private static ItemInfo open(int... item) {
		return open(new Intent().putExtra("selectedItem", item));
	}

	/**
	 * The drawable resource id an ImageView was given, as Robolectric recorded it.
	 */
	private static int res(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheItemsDetailImagesAndKeepsTheLastSelectionWhenNoneIsGiven() {
		assertEquals(R.drawable.qdw23_1_a, res((ImageView) open(2, 0, 0).findViewById(R.id.imageView_up)));
		ItemInfo info = open(5, 1, 2);
		assertEquals(R.drawable.cxw_200_dc93b_a, res((ImageView) info.findViewById(R.id.imageView_up)));
		assertEquals(R.drawable.cxw_200_dc93b_b, res((ImageView) info.findViewById(R.id.imageView_down)));
		// An intent without "selectedItem" shows the item chosen before, here 5, 1, 2. The
		// selection outlives the activity that received it, so this step must follow the one
		// above.
		info = open(new Intent());
		assertEquals(R.drawable.cxw_200_dc93b_a, res((ImageView) info.findViewById(R.id.imageView_up)));
	}

	@Test
	public void photosShowInAGalleryWithPageDotsAndBackClosesThemFirst() {
		// Item 0, 0, 2 has four photos; selecting the fourth lights dot 3 and leaves dot 0 unlit.
		ItemInfo info = open(0, 0, 2);
		info.showImage(null);
		Gallery gallery = (Gallery) info.findViewById(R.id.gallery_image);
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = info.findViewById(R.id.relativeLayout_popup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		LinearLayout page = (LinearLayout) info.findViewById(R.id.linearLayout_page);
		assertEquals(4, page.getChildCount());
		assertEquals(R.drawable.dot0, res((ImageView) page.getChildAt(0)));
		assertEquals(R.drawable.dot1, res((ImageView) page.getChildAt(3)));

		// onKeyDown reports Back as handled and only closes the popup; the activity keeps running
		// until backClick.
		assertTrue(info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, popup.getVisibility());
		assertFalse(info.isFinishing());
		info.backClick(null);
		assertTrue(info.isFinishing());
	}

	@Test
	public void webOpensTheItemsPage() {
		ItemInfo info = open(0, 0, 1);
		info.click_web(null);
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Compared as a Uri, so the whole page address must match.
		assertEquals(Uri.parse("http://m.vendor.example/cn/consumer/cooling/relative_door_refrigrator/201107/t20110706_21665.shtml"),
				web.getData());
	}

	@Test
	public void shopsAndHelpOpenWithItemInfoAsParentAndCloseIt() {
		// Each control finishes ItemInfo, so the help check opens a new one.
		ItemInfo info = open(0, 0, 0);
		info.searchClick(null);
		Intent shops = shadowOf(info).getNextStartedActivity();
		assertEquals(ShopList.class.getName(), shops.getComponent().getClassName());
		// parentClass names ItemInfo, so the opened screen can return to it.
		assertEquals(ItemInfo.class.getName(), shops.getStringExtra("parentClass"));
		assertTrue(info.isFinishing());

		info = open(0, 0, 0);
		info.helpClick(null);
		Intent help = shadowOf(info).getNextStartedActivity();
		assertEquals(TakePhotoInstr.class.getName(), help.getComponent().getClassName());
		assertEquals(ItemInfo.class.getName(), help.getStringExtra("parentClass"));
		assertTrue(info.isFinishing());
	}
}
