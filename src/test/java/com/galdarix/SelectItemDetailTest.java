/*
 * Browses products in SelectItemDetail. A gallery picks the category, which decides how many
 * sub-buttons show. A sub-button lights its image, closes the button panel and fills the product
 * grid, and a grid cell starts ItemDetail with the chosen triple. The steps depend on each other:
 * the grid has items only after a category and a sub-button were chosen.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse products: category gallery, sub-buttons, product grid, product detail. */
@RunWith(RobolectricTestRunner.class)
public class SelectItemDetailTest {

	/**
	 * The five sub-button slots, in on-screen order.
	 */
	private static final int[] SLOTS = { R.id.imageView_detail1, R.id.imageView_detail2,
			R.id.imageView_detail3, R.id.imageView_detail4, R.id.imageView_detail5 };

	/**
	 * Selects and then clicks the category at position, passing the position as both position and
	 * id. settle runs between them so the gallery finishes moving and getSelectedView returns the
	 * picked item.
	 */
	private static void pickCategory(SelectItemDetail s, int position) {
		Gallery g = (Gallery) s.findViewById(R.id.gallery_select);
		g.setSelection(position);
		settle();
		g.performItemClick(g.getSelectedView(), position, position);
	}

	/**
	 * Runs main-looper tasks due within one second of simulated time, letting delayed animation
	 * and layout work finish.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void productOpensItsDetail() throws Exception {
		SelectItemDetail s = follow(open(intent(Haier.class)), "Products");
		pickCategory(s, 0);
		assertEquals(View.VISIBLE, s.findViewById(R.id.relativeLayout_level2).getVisibility());
		s.findViewById(R.id.imageView_detail4).performClick();
		settle();
		// The chosen sub-button shows its _1 image while the others keep their _0 image.
		assertEquals(R.drawable.frige_sbtn4_1, image(s, R.id.imageView_detail4));
		assertEquals(R.drawable.frige_sbtn1_0, image(s, R.id.imageView_detail1));
		GridView grid = (GridView) s.findViewById(R.id.gridView_detail);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getCount());
		grid.getChildAt(0).performClick();
		Intent i = next(s);
		assertEquals(ItemDetail.class.getName(), i.getComponent().getClassName());
		// The triple is category 0, sub-button index 3 (the fourth slot) and grid item 0.
		assertArrayEquals(new int[] { 0, 3, 0 }, i.getIntArrayExtra(SelectItemDetail.SELECTEDITEM));
	}

	@Test
	public void subButtonsFollowTheCategory() throws Exception {
		SelectItemDetail s = open(intent(SelectItemDetail.class));
		pickCategory(s, 1);
		for (int i = 0; i < 5; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, s.findViewById(SLOTS[i]).getVisibility());
		assertEquals(R.drawable.sbtn2_0, image(s, R.id.imageView_detail2));
		s.findViewById(R.id.imageView_detail2).performClick();
		settle();
		assertEquals(R.drawable.sbtn2_1, image(s, R.id.imageView_detail2));
		assertEquals(4, ((GridView) s.findViewById(R.id.gridView_detail)).getCount());
		// Picking a sub-button hides the button panel.
		assertEquals(View.GONE, s.findViewById(R.id.linearLayout1).getVisibility());
		// with the panel closed, a sub-button or the bar opens it again and hides the grid
		s.findViewById(R.id.imageView_detail1).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.gridView_detail).getVisibility());
		// Returning to category 0 brings all five slots back.
		pickCategory(s, 0);
		for (int slot : SLOTS)
			assertEquals(View.VISIBLE, s.findViewById(slot).getVisibility());
	}
}
