/*
 * These tests play real level files through the emulated phone, starting each test from the main
 * menu. newGame writes the level number into Nail between two presses of 5, so a test can begin on
 * any level. Movement uses the number keys: 2 steps forward, 8 steps back, and 4 and 6 turn. Most
 * checks read Nail's fields directly, such as tileMap, the player's position, health and score.
 * Other checks read pixels from the headless display. Where an outcome takes time, such as damage,
 * doors or death, the test steps frames one at a time up to a bound and stops as soon as the
 * condition holds.
 */
package com.norbetor.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
* Play on the real level files, with the phone's keys and frames
*/
public class PlayTest
{
	Phone phone = new Phone();
	Nail game = phone.game;

	public PlayTest()
	{
		// Two presses of 5 pass the splash and title screens.
		phone.press('5', 2);
	}

	@Test
	public void newGameLoadsLevelOneMovesTurnsAndShowsTheMap()
	{
		phone.newGame(1);
		assertEquals(4, game.screen);
		assertEquals(4, game.playerRow);
		assertEquals(4, game.playerCol);
		assertEquals(4, game.tileMap[6][4]);
		phone.press('8', 1);
		assertEquals(4, game.playerRow);
		phone.press('2', 1);
		assertEquals(5, game.playerRow);
		phone.press('4', 1);
		assertEquals(90, game.playerAngle);
		phone.press('2', 1);
		assertEquals(4, game.playerCol);
		phone.press('6', 1);
		assertEquals(0, game.playerAngle);
		// Key 0 is the map key; it is held rather than pressed so that the map stays on screen
		// while pixels are read.
		phone.hold(Canvas.KEY_NUM0);
		assertEquals(0xd5a604, phone.pixel(52, 63));
		boolean arrow=false;
		// The arrow pixel is checked over six frames, and any one white frame is enough.
		for(int i=0; i<6; i++)
		{
			phone.frames(1);
			arrow|=phone.pixel(61, 75)==0xffffff;
		}
		assertTrue(arrow);
	}

	@Test
	public void pickUpsAddScoreHealthKeycardAndGasmask()
	{
		phone.newGame(1);
		phone.press('2', 1);
		// The key is held so the pickup message is still drawn when the text rectangle is checked.
		phone.hold(Canvas.KEY_NUM2);
		assertEquals(10, game.score);
		assertTrue(phone.text(2, 40, 170, 14));
		phone.release(Canvas.KEY_NUM2);
		phone.press('2', 1);
		assertEquals(110, game.health);
		toMainMenu();
		phone.newGame(2);
		phone.keys("4 2 6 2*2");
		assertTrue(game.hasKey);
		assertEquals(0xc8c8c8, phone.pixel(146, 13));
		toMainMenu();
		phone.newGame(4);
		phone.keys("4 2 6 2*2");
		assertTrue(game.hasGasmask);
		assertEquals(0xc8c8c8, phone.pixel(160, 13));
	}

	@Test
	public void healthAndScoreEndingInNineShowTheNine()
	{
		phone.newGame(1);
		// An 8x8 red image replaces image slot 60 through reflection, since the engine's images
		// field is package-private to another package.
		Image nine=Image.createImage(8, 8);
		Graphics graphics=nine.getGraphics();
		graphics.setColor(0xff0000);
		graphics.fillRect(0, 0, 8, 8);
		((Image[]) phone.engineField("images"))[60]=nine;
		// Health 19 and score 9 both end in nine, so red at both digit positions shows that slot
		// 60 is drawn for a final nine.
		game.health=19;
		game.score=9;
		phone.frames(1);
		assertEquals(0xff0000, phone.pixel(31, 195));
		assertEquals(0xff0000, phone.pixel(69, 195));
	}

	@Test
	public void enemiesHurtByTheSkillBlockAndDie()
	{
		phone.newGame(1);
		phone.press('2', 4);
		int health=game.health;
		// On the default skill, the first hit must take 5 health.
		for(int i=0; i<300 && game.health==health; i++) phone.frames(1);
		assertEquals(health-5, game.health);
		// The player steps forward until the tile below it in the map, row+1 at column 4, is enemy
		// tile 6 or 7. The next step must then be blocked.
		for(int i=0; i<20 && game.tileMap[game.playerRow+1][4]!=6 && game.tileMap[game.playerRow+1][4]!=7; i++)
			phone.press('2', 1);
		int row=game.playerRow;
		phone.press('2', 1);
		assertEquals(row, game.playerRow);
		// The player fires until no tile on the three rays ahead holds an enemy.
		for(int i=0; i<100 && phone.enemyInView(); i++) phone.press('5', 1);
		assertFalse(phone.enemyInView());
		for(int i=0; i<5; i++) phone.press('2', 1);
		assertTrue(game.playerRow>row);
		phone.press('1', 1);
		phone.hold(Canvas.KEY_NUM5);
		assertTrue(game.score<10);
		phone.release(Canvas.KEY_NUM5);
		// Key 7 is the look-down key; two extra frames while it is held must raise lookOffset.
		phone.hold(Canvas.KEY_NUM7);
		phone.frames(2);
		assertTrue(game.lookOffset>0);
	}

	@Test
	public void lockedDoorNeedsTheKeycardAndSecretWallsOpen()
	{
		phone.newGame(2);
		phone.keys("4 2*13 6 2*3");
		// Without the keycard, holding 5 at the door shows a message, and 100 frames later tile
		// (8,17) is still 2.
		phone.hold(Canvas.KEY_NUM5);
		assertTrue(phone.text(2, 40, 170, 14));
		phone.frames(100);
		phone.release(Canvas.KEY_NUM5);
		assertEquals(2, game.tileMap[8][17]);
		// The route fetches the keycard and comes back, so the same door now opens to 0.
		phone.keys("8*3 6 2*12 4 2*2 8*2 4 2*12 6 2*3");
		openAhead(8, 17);
		phone.press('2', 2);
		assertEquals(5, game.screen);
		phone.keys("5 8 5");
		toMainMenu();
		phone.newGame(6);
		phone.keys("4 2*5");
		openAhead(4, 10);
		phone.press('2', 1);
		assertEquals(10, game.playerCol);
	}

	@Test
	public void toxicFloorHurtsWithoutGasmaskOnly()
	{
		phone.newGame(4);
		// Three steps put the player on toxic floor, where five frames cost 10 health; after the
		// later route, no health is lost.
		phone.keys("4 2*3");
		int health=game.health;
		phone.frames(5);
		assertEquals(health-10, game.health);
		phone.keys("8*2 6 2*2 8*2 4 2*2");
		health=game.health;
		phone.frames(5);
		assertEquals(health, game.health);
	}

	@Test
	public void deathShowsGameOverThenRestarts()
	{
		phone.newGame(4);
		phone.keys("4 2*3");
		// One frame past death lets the game-over text be painted.
		for(int i=0; i<100 && !game.dead; i++) phone.frames(1);
		phone.frames(1);
		assertTrue(phone.text(61, 102, 60, 14));
		phone.press('5', 1);
		assertEquals(8, game.screen);
		phone.press('5', 1);
		phone.frames(1);
		assertEquals(4, game.screen);
		assertEquals(1, game.level);
		assertEquals(100, game.health);
		assertFalse(game.dead);
	}

	@Test
	public void pauseGoesBackToGameOrMenuAndTakesTheCheat()
	{
		phone.newGame(1);
		phone.press('2', 1);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(9, game.screen);
		phone.press('5', 1);
		assertEquals(4, game.screen);
		assertEquals(5, game.playerRow);
		phone.press(Phone.SOFT_RIGHT);
		phone.press('6', 3);
		assertEquals(666, game.health);
		phone.keys("8 5");
		assertEquals(3, game.screen);
	}

	@Test
	public void phonePausingWhileAFramePaintsEndsTheFrames() throws Exception
	{
		phone.newGame(1);
		final MIDletAccess phoneSide=MIDletBridge.getMIDletAccess();
		// The frame thread is read after startApp. The queued runnable then holds the event thread
		// for 300 ms before pausing, while a frame may be waiting on a repaint. stop only clears
		// the thread field, so the frame loop must still end within the 2000 ms join.
		phoneSide.startApp();
		Thread frames=(Thread) phone.engineField("thread");
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable()
		{
			public void run()
			{
				try{ Thread.sleep(300); }catch(InterruptedException e){}
				phoneSide.pauseApp();
			}
		});
		frames.join(2000);
		assertFalse(frames.isAlive());
	}

	@Test
	public void levelEndShowsScoreThenNextLevelWithoutSaving()
	{
		phone.newGame(3);
		phone.keys("4 2*11");
		assertEquals(5, game.screen);
		assertTrue(phone.text(48, 89, 60, 14));
		phone.press('5', 1);
		assertEquals(13, game.screen);
		phone.keys("8 5");
		assertEquals(4, game.screen);
		assertEquals(4, game.level);
		// Tile 10 at (6,5) shows that level 4's map was loaded.
		assertEquals(10, game.tileMap[6][5]);
	}

	@Test
	public void leavingLevelTenShowsTheEnding()
	{
		phone.newGame(10);
		assertTrue(phone.text(36, 92, 100, 14));
		phone.press('4', 1);
		// The player fires when an enemy is in view and otherwise steps, up to 100 presses, until
		// reaching column 17.
		for(int i=0; i<100 && game.playerCol<17; i++) phone.press(phone.enemyInView() ? '5' : '2', 1);
		phone.keys("6 2*3");
		openAhead(8, 17);
		phone.press('2', 3);
		assertEquals(11, game.screen);
		phone.press('5', 1);
		assertEquals(3, game.screen);
	}

	/** Holds 5 until the door or secret wall ahead, at row and col of the map, slides open */
	void openAhead(int row, int col)
	{
		// Key 5 stays held while up to 100 frames run; the loop stops once the tile reads 0.
		phone.hold(Canvas.KEY_NUM5);
		for(int i=0; i<100 && game.tileMap[row][col]!=0; i++) phone.frames(1);
		phone.release(Canvas.KEY_NUM5);
	}

	void toMainMenu()
	{
		// The right soft key opens pause, and "8 5" picks its second item.
		phone.press(Phone.SOFT_RIGHT);
		phone.keys("8 5");
	}
}
