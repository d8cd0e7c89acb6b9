/*
 * Checks where TakePhotoInstr's Back leads. It goes to the screen named in parentClass, with what
 * that screen needs to reopen as before, or nowhere when no parent was given.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help: back returns to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoInstrTest {

	@Test
	public void backReturnsToTheProduct() throws Exception {
		ItemDetail d = open(intent(ItemDetail.class).putExtra(SelectItemDetail.SELECTEDITEM, new int[] { 1, 1, 2 }));
		TakePhotoInstr help = follow(d, "Help");
		tap(help, "Back");
		Intent i = next(help);
		assertEquals(ItemDetail.class.getName(), i.getComponent().getClassName());
		assertTrue(help.isFinishing());
		// The returned intent still carries the product triple, so ItemDetail reopens on item 1,
		// 1, 2.
		assertEquals(R.drawable.xqy70_b228_a, image(open(i), R.id.imageView_up));
	}

	@Test
	public void shopListKeepsItsOrigin() throws Exception {
		ShopList shops = follow(open(intent(Haier.class)), "Shops");
		TakePhotoInstr help = follow(shops, "Help");
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent i = next(help);
		assertEquals(ShopList.class.getName(), i.getComponent().getClassName());
		// ShopList's own parentClass travels through help and back, so its Back still leads home.
		assertEquals(Haier.class.getName(), i.getStringExtra("parentClass"));
	}

	@Test
	public void nothingNamedJustCloses() throws Exception {
		// SelectObject's "?" opens help without a parent, so Back just finishes it.
		TakePhotoInstr help = follow(open(intent(SelectObject.class)), "?");
		tap(help, "Back");
		assertNull(next(help));
		assertTrue(help.isFinishing());
	}
}
