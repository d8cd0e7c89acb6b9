/*
 * Checks SelectBg as reached from the home screen's Backgrounds control: its thumbnail grid, the
 * editor start a thumbnail makes, and where each navigation control and the Back key lead.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.GridView;

import com.data.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Choose background: thumbnails, the editor with the picked background, navigation. */
@RunWith(RobolectricTestRunner.class)
public class SelectBgTest {

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void thumbnailOpensTheEditor() throws Exception {
		SelectBg b = follow(open(intent(Haier.class)), "Backgrounds");
		GridView grid = (GridView) b.findViewById(R.id.gridView_detail);
		assertEquals(7, grid.getCount());
		grid.getChildAt(2).performClick();
		// At 800x480 a picked background is fitted into a centred 4:3 area: 640 wide from x 80 to
		// 720, and the full 480 high.
		assertEquals(new Rect(80, 0, 720, 480), ImageData.ImgRect);
		Intent i = next(b);
		assertEquals(Editview.class.getName(), i.getComponent().getClassName());
		// The thumbnail's grid position, 2, is passed on as selectedBg.
		assertEquals(2, i.getIntExtra("selectedBg", -1));
		assertEquals(SelectBg.class.getName(), i.getStringExtra("parentClass"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void shopsHelpHomeAndBack() throws Exception {
		Object[][] controls = { { "Shops", ShopList.class }, { "Help", TakePhotoInstr.class },
				{ "Home", Haier.class }, { "Back", Haier.class } };
		for (Object[] c : controls) {
			SelectBg b = open(intent(SelectBg.class));
			tap(b, (String) c[0]);
			Intent i = next(b);
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			// Home and Back both go to Haier with no parentClass, while Shops and Help are told
			// SelectBg opened them.
			assertEquals(c[1] == Haier.class ? null : SelectBg.class.getName(), i.getStringExtra("parentClass"));
		}
		SelectBg b = open(intent(SelectBg.class));
		// The Back key is handled in onKeyDown by starting Haier.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Haier.class.getName(), next(b).getComponent().getClassName());
	}
}
