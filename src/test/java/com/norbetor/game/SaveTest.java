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
		phone.keys("4 2*11 5");
	}

	@Test
	public void savedLevelEndLoadsAfterRestart()
	{
		phone.keys("8 5");
		// One right press sets skill 2, which the loaded save must keep.
		phone.press(Phone.RIGHT);
		phone.keys("8 5");
		finishLevelThree();
		// The first item on the score screen saves before the next level.
		phone.press('5', 1);
		assertEquals(4, game.screen);
		assertEquals(4, game.level);
		phone.restart();
		game=phone.game;
		// Splash, title, Game, then Load Game.
		phone.keys("5*3 8 5");
		assertEquals(4, game.screen);
		assertEquals(4, game.level);
		// The level 3 pickups raised health from 100 to 110 and score to 10.
		assertEquals(110, game.health);
		assertEquals(10, game.score);
		assertEquals(2, game.skill);
		assertEquals(10, game.tileMap[6][5]);
	}

	@Test
	public void loadGameWithoutSaveStartsNewGame()
	{
		// With no save, Load Game starts a new game on level 1.
		phone.keys("5 8 5");
		assertEquals(4, game.screen);
		assertEquals(1, game.level);
		assertEquals(4, game.tileMap[6][4]);
	}

	@Test
	public void hiscoreShowsTheBestScore()
	{
		finishLevelThree();
		phone.keys("8 5");
		phone.press(Phone.SOFT_RIGHT);
		phone.keys("8 5 5 8*2 5");
		assertEquals(12, game.screen);
		assertEquals(130, game.hiscoreHolder[0]);
		assertTrue(phone.text(1, 95, 30, 14));
	}
}
