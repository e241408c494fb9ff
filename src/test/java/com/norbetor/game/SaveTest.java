package com.norbetor.game;

import static org.junit.Assert.*;

import org.junit.Test;

/**
* Saved games on the phone's record store, and the hiscore
*/
public class SaveTest
{
	Phone phone = new Phone();
	Nail game = phone.game;

	public SaveTest()
	{
		phone.press('5', 2);
	}

	/** Level 3 to its exit: an ammo and a health on the way, then the score screen */
	void finishLevelThree()
	{
		phone.newGame(3);
		phone.press('4', 1);
		phone.press('2', 11);
		phone.press('5', 1);
	}

	@Test
	public void savedLevelEndLoadsAfterRestart()
	{
		phone.press('8', 1);
		phone.press('5', 1);
		phone.press(Phone.RIGHT);
		phone.press('8', 1);
		phone.press('5', 1);
		finishLevelThree();
		phone.press('5', 1);
		assertEquals(4, game.screen);
		assertEquals(4, game.level);
		phone.restart();
		game=phone.game;
		phone.press('5', 3);
		phone.press('8', 1);
		phone.press('5', 1);
		assertEquals(4, game.screen);
		assertEquals(4, game.level);
		assertEquals(110, game.health);
		assertEquals(10, game.score);
		assertEquals(2, game.skill);
		assertEquals(10, game.tileMap[6][5]);
	}

	@Test
	public void loadGameWithoutSaveStartsNewGame()
	{
		phone.press('5', 1);
		phone.press('8', 1);
		phone.press('5', 1);
		assertEquals(4, game.screen);
		assertEquals(1, game.level);
		assertEquals(4, game.tileMap[6][4]);
	}

	@Test
	public void hiscoreShowsTheBestScore()
	{
		finishLevelThree();
		phone.press('8', 1);
		phone.press('5', 1);
		phone.press(Phone.SOFT_RIGHT);
		phone.press('8', 1);
		phone.press('5', 1);
		phone.press('5', 1);
		phone.press('8', 2);
		phone.press('5', 1);
		assertEquals(12, game.screen);
		assertEquals(130, game.hiscoreHolder[0]);
		assertTrue(phone.text(1, 95, 30, 14));
	}
}
