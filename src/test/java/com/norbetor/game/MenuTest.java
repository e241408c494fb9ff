/*
 * These tests drive the game through the emulated phone's keys, starting each one on a fresh Phone
 * that shows the splash screen. Each test checks Nail's screen number, menu cursor, skill name,
 * health, help scroll and drawn pixels after the presses. Two presses of 5 pass the splash (1) and
 * title (2) to reach the main menu (3). A key string such as "5*2 8*5" means 5 pressed twice, then
 * 8 five times.
 */
package com.norbetor.game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
* Start, menus, options, help and exit, played on the phone's keys
*/
public class MenuTest
{
	Phone phone = new Phone();
	Nail game = phone.game;

	@Test
	public void startShowsSplashTitleAndMainMenu()
	{
		assertEquals(1, game.screen);
		phone.press('5', 1);
		assertEquals(2, game.screen);
		phone.press('5', 1);
		assertEquals(3, game.screen);
		// text looks for any white pixel, so these two rectangles are expected to hold menu text.
		assertTrue(phone.text(48, 89, 40, 14));
		assertTrue(phone.text(48, 170, 40, 14));
	}

	@Test
	public void menuCursorMovesWithinItemsAndPicksTargets()
	{
		// Eight maps to the engine's alternate down key; after five presses the cursor is expected
		// to stop at item 3, the last one.
		phone.keys("5*2 8*5");
		assertEquals(3, game.menuCursor);
		// The selected row sits at y 86+3*27 = 167 and is drawn grey; the first row at y 86 stays
		// black.
		assertEquals(0xc8c8c8, phone.pixel(33, 86+3*27));
		assertEquals(0, phone.pixel(33, 86));
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.SELECT);
		assertEquals(6, game.screen);
		// The right soft key picks whichever items have key -1, here leading back to the main
		// menu.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, game.screen);
		phone.press('5', 1);
		assertEquals(7, game.screen);
		phone.press('8', 3);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(3, game.screen);
	}

	@Test
	public void skillTurnsAndSetsTheDamageInPlay()
	{
		phone.keys("5*2 8 5");
		assertEquals(6, game.screen);
		phone.press(Phone.RIGHT);
		assertEquals("hard", game.skillName);
		phone.press(Phone.RIGHT);
		assertEquals("easy", game.skillName);
		// Up to 300 frames are stepped until health first drops; on easy the loss must be exactly
		// 1.
		phone.keys("8 5 5 5 2*4");
		int health=game.health;
		for(int i=0; i<300 && game.health==health; i++) phone.frames(1);
		assertEquals(health-1, game.health);
	}

	@Test
	public void helpScrollsAndGoesBack()
	{
		phone.keys("5*2 8*2 5");
		assertEquals(10, game.screen);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		// Each DOWN scrolls the help text by 50, so two presses give 100.
		assertEquals(100, game.textScroll);
		phone.press(Phone.UP);
		assertEquals(50, game.textScroll);
		phone.press('5', 1);
		assertEquals(3, game.screen);
	}

	@Test
	public void exitEndsTheMIDlet()
	{
		phone.keys("5*2 8*3 5");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof NailMIDlet);
	}
}
