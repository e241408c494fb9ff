/*
 * Hands the phone's MIDlet lifecycle to one Nail game: start passes this MIDlet, while pause and
 * destroy both stop it.
 */
package com.norbetor.game;

import javax.microedition.midlet.MIDlet;

/**
* Starts Nail on the phone's display
*/
public class NailMIDlet extends MIDlet
{
	Nail game = new Nail();

	protected void startApp()
	{
		game.start(this);
	}

	protected void pauseApp()
	{
		game.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		game.stop();
	}
}
