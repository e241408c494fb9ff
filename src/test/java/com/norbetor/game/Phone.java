package com.norbetor.game;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import com.norbetor.dig.GameEngine;

/**
* MicroEmulator's headless default device with the record store in memory, running NailMIDlet.
* The engine's own thread is paused as the phone pauses a MIDlet; the test steps the frames.
*/
class Phone
{
	static final int SOFT_LEFT=-6, SOFT_RIGHT=-7, UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, SELECT=-5;

	/**
	 * Static, so every Phone draws into the same display image that pixel reads.
	 */
	static final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
	final Common emulator;
	Nail game;

	Phone()
	{
		emulator = new Common(new EmulatorContext()
		{
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		});
		// "--rms memory" keeps record stores in memory. restart reuses this emulator, so a save
		// made before it is still there.
		emulator.initParams(new ArrayList(Arrays.asList(new String[] {
			"--usesystemclassloader", "--rms", "memory", NailMIDlet.class.getName() })),
			new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		restart();
	}

	/** Closes the MIDlet and starts it again on the same phone; the first frame shows the splash */
	void restart()
	{
		emulator.initMIDlet(true);
		game = ((NailMIDlet) MIDletBridge.getCurrentMIDlet()).game;
		// The thread is read before pauseApp, which clears the field.
		Thread frames=(Thread) engineField("thread");
		MIDletBridge.getMIDletAccess().pauseApp();
		// Waiting for the frame thread to end leaves the test thread as the only one running
		// nextFrame.
		try{ frames.join(); }catch(InterruptedException e){}
		settle();
		frames(1);
	}

	/** Waits until the phone's event thread has handled the display and keys given to it so far */
	void settle()
	{
		final CountDownLatch done=new CountDownLatch(1);
		// callSerially runs after the events already queued, so key and display events are handled
		// on return. The wait gives up after 5 seconds.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() { public void run() { done.countDown(); } });
		try{ done.await(5, TimeUnit.SECONDS); }catch(InterruptedException e){}
	}

	/** A field of the engine that the game's package can't see */
	Object engineField(String name)
	{
		try
		{
			// getDeclaredField on GameEngine reaches these package-private fields, which a lookup
			// on Nail would not find.
			Field field=GameEngine.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		}
		catch(ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	void frames(int count)
	{
		for(int i=0; i<count; i++) game.nextFrame();
	}

	void hold(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		settle();
		// Keys only request a screen, so a frame is needed to set it up and paint it.
		frames(1);
	}

	void release(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		settle();
		frames(1);
	}

	/** Presses and releases each key, a frame after each */
	void press(int... keyCodes)
	{
		for(int i=0; i<keyCodes.length; i++)
		{
			hold(keyCodes[i]);
			release(keyCodes[i]);
		}
	}

	void press(char key, int times)
	{
		// '5' gives KEY_NUM0+5, the code of key 5.
		for(int i=0; i<times; i++) press(Canvas.KEY_NUM0+key-'0');
	}

	/** Presses number keys: "4 2*13" turns left, then takes 13 steps forward */
	void keys(String keys)
	{
		String[] presses=keys.split(" ");
		for(int i=0; i<presses.length; i++)
			press(presses[i].charAt(0), presses[i].length()>1 ? Integer.parseInt(presses[i].substring(2)) : 1);
	}

	/** From the main menu: Game, then New Game on level n */
	void newGame(int level)
	{
		press('5', 1);
		game.level=level;
		press('5', 1);
	}

	/** Whether an enemy stands on the three rays ahead */
	boolean enemyInView()
	{
		for(int i=1; i<=3; i++)
		{
			int tile=game.tileMap[game.rayRow[i]][game.rayCol[i]];
			// Tiles 6 and 7 count as enemies.
			if(tile==6 || tile==7) return true;
		}
		return false;
	}

	int pixel(int x, int y)
	{
		// The mask drops alpha, so colours compare as 0xRRGGBB.
		return ((BufferedImage) ((J2SEMutableImage) displayComponent.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
	}

	/** Whether white text is drawn in the rectangle */
	boolean text(int x, int y, int width, int height)
	{
		for(int i=x; i<x+width; i++)
			for(int j=y; j<y+height; j++)
				if(pixel(i, j)==0xffffff) return true;
		return false;
	}
}
