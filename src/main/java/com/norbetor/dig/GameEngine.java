package com.norbetor.dig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
* GameEngine
* A full screen canvas that runs the frames, draws images and text,
* handles keys and menus, and saves the game on the record store.
*/
public abstract class GameEngine extends Canvas implements Runnable
{
	protected static final int eventKeyPressed=0, eventKeyReleased=1;
	protected static final int keyUp=-1, keyDown=-2, keyLeft=-3, keyRight=-4, keyFire=-5;
	protected static final int keySoftLeft=-6, keySoftRight=-7;
	protected static final int keyMap=0, keyWeapon=1, keyUpAlt=2, keyLeftAlt=4, keyFireAlt=5;
	protected static final int keyRightAlt=6, keyLookDown=7, keyDownAlt=8;

	MIDlet midlet;
	Thread thread;
	Graphics graphics;
	Image images[] = new Image[0];
	Random random = new Random();
	int frameDelay=100, refreshMode=1;
	int nextScreen=-1;
	boolean loading=false, keyHit=false;
	int menuTargets[] = new int[0], menuKeys[] = new int[0];
	int menuSelection=0, menuLast=-1;

	protected abstract boolean hasSoftKeys();
	protected abstract void paintScreen();
	protected abstract void initMenu();
	protected abstract void changeScreen(int number);
	protected abstract void handleKeyPress(int status, int key);
	protected abstract void persistState(DataInputStream dis, DataOutputStream dos) throws Exception;

	/**
	* Shows the game on the MIDlet's display and runs its frames
	*/
	public void start(MIDlet midlet)
	{
		// Setup runs only once. A later start after stop just shows the canvas again and makes a
		// new frame thread.
		if(this.midlet==null)
		{
			this.midlet=midlet;
			setFullScreenMode(hasSoftKeys());
			initMenu();
		}
		Display.getDisplay(midlet).setCurrent(this);
		// Replacing thread also ends any earlier frame thread at its next loop check, so only one
		// thread runs frames.
		thread=new Thread(this);
		thread.start();
	}

	/**
	* The frame thread ends after its frame; the phone's thread does not wait, as the frame may wait for it to paint
	*/
	public void stop()
	{
		thread=null;
	}

	public void run()
	{
		// The loop ends once stop or quit clears thread, or start replaces it. The frame and sleep
		// in progress finish first.
		while(thread==Thread.currentThread())
		{
			nextFrame();
			try{ Thread.sleep(frameDelay); }catch(InterruptedException e){}
		}
	}

	/**
	* One frame: the requested screen is set up, then the screen is painted
	* every frame in refresh mode 2, only after a key in refresh mode 1
	*/
	public void nextFrame()
	{
		int number;
		// Taking and clearing the request under the lock keeps a request made during changeScreen
		// for the next frame.
		synchronized(this)
		{
			number=nextScreen;
			nextScreen=-1;
		}
		if(number>=0)
		{
			// The loading paint is finished before changeScreen runs, so paintScreen can show it
			// while the screen is being set up.
			loading=true;
			repaint();
			serviceRepaints();
			// This disables the old menu. changeScreen sets up a new one if the screen has any.
			menuLast=-1;
			changeScreen(number);
			loading=false;
			// This makes refresh mode 1 paint the new screen once.
			keyHit=true;
		}
		// After quit, midlet is null and nothing more is painted.
		if(midlet!=null && (refreshMode==2 || keyHit))
		{
			keyHit=false;
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics g)
	{
		// The drawing helpers use this, so they only work while paintScreen runs.
		graphics=g;
		paintScreen();
	}

	protected synchronized void requestScreen(int number)
	{
		nextScreen=number;
	}

	protected boolean isLoading()
	{
		return loading;
	}

	protected void setRefreshMode(int mode)
	{
		refreshMode=mode;
	}

	/**
	* Sets the engine's speed: a frame every 200/speed ms
	*/
	protected void configure(int speed)
	{
		// Speed 2 gives the default 100 ms and 4 gives 50 ms. Speed 0 throws, and speeds above 200
		// give no delay.
		frameDelay=200/speed;
	}

	protected void quit()
	{
		// thread is cleared so the frame loop ends, and midlet is cleared so later frames skip
		// painting.
		thread=null;
		midlet.notifyDestroyed();
		midlet=null;
	}

	protected int randomInt(int n)
	{
		// n must be positive. The result is in 0..n-1.
		return random.nextInt(n);
	}

	/*|--------------------------Keys and menus-----------------------|**/

	protected void keyPressed(int keyCode)
	{
		int key=translateKey(keyCode);
		// Number keys 2 and 8 move the selection like up and down. It stays within 0..menuLast, so
		// with no menu it does not move.
		if((key==keyUp || key==keyUpAlt) && menuSelection>0) menuSelection--;
		if((key==keyDown || key==keyDownAlt) && menuSelection<menuLast) menuSelection++;
		// A pick needs a menu (menuLast not -1) and a selected item with a target. Key 5 and the
		// left soft key pick like fire.
		if(menuLast>=0 && (key==keyFire || key==keyFireAlt || key==keySoftLeft) && menuTargets[menuSelection]>=0)
			requestScreen(menuTargets[menuSelection]);
		if(key==keySoftRight)
		{
			// Every item keyed -1 requests its screen. Because the count runs down, the lowest
			// such item's request is the one kept.
			for(int i=menuLast; i>=0; i--)
				if(menuKeys[i]==-1) requestScreen(menuTargets[i]);
		}
		// The game sees every key after the menu has handled it.
		handleKeyPress(eventKeyPressed, key);
		keyHit=true;
	}

	protected void keyReleased(int keyCode)
	{
		handleKeyPress(eventKeyReleased, translateKey(keyCode));
		keyHit=true;
	}

	/**
	* Number keys give their number, soft keys their code, the others their game action
	*/
	int translateKey(int keyCode)
	{
		// Digits are checked before game actions, so a number key that the phone also maps to a
		// game action keeps its digit.
		if(keyCode>=KEY_NUM0 && keyCode<=KEY_NUM9) return keyCode-KEY_NUM0;
		if(keyCode==keySoftLeft || keyCode==keySoftRight) return keyCode;
		switch(getGameAction(keyCode))
		{
			// Negative codes keep game actions apart from the digits 0..9.
			case UP: return keyUp;
			case DOWN: return keyDown;
			case LEFT: return keyLeft;
			case RIGHT: return keyRight;
			case FIRE: return keyFire;
		}
		return keyCode;
	}

	/**
	* Starts a menu of count items; the selection moves over the items that get a target
	*/
	protected void setupMenu(int count, int x, int y, int width, int itemHeight, int backKey)
	{
		// Items start without targets and menuLast is -1, so nothing can be picked until
		// setMenuTarget.
		menuTargets=new int[count];
		menuKeys=new int[count];
		for(int i=0; i<count; i++) menuTargets[i]=-1;
		menuSelection=0;
		menuLast=-1;
	}

	/**
	* Picking the item requests the screen; an item whose key is -1 is also picked by the right soft key
	*/
	protected void setMenuTarget(int item, int screen, int key)
	{
		// item must be below the count given to setupMenu. menuLast tracks the highest item given
		// a target.
		menuTargets[item]=screen;
		menuKeys[item]=key;
		if(item>menuLast) menuLast=item;
	}

	protected int getMenuWidth()
	{
		return getWidth();
	}

	/*|--------------------------Images and drawing-------------------|**/

	protected void reserveImages(int count)
	{
		// The array only grows, and the images already loaded are kept.
		if(count>images.length)
		{
			Image more[] = new Image[count];
			System.arraycopy(images, 0, more, 0, images.length);
			images=more;
		}
	}

	/**
	* Fills slots 0..count-1 from prefix+i+".png"
	*/
	protected void loadImages(String prefix, int count)
	{
		reserveImages(count);
		for(int i=0; i<count; i++) images[i]=loadImage(prefix+i+".png");
	}

	protected void loadResource(String name, int slot)
	{
		reserveImages(slot+1);
		images[slot]=loadImage(name+".png");
	}

	Image loadImage(String name)
	{
		// A missing image leaves its slot null, and drawImage skips null slots.
		try{ return Image.createImage(name); }catch(IOException e){ return null; }
	}

	protected void drawImage(int slot, int x, int y)
	{
		// slot must not be negative. A slot past the end is skipped.
		if(slot<images.length && images[slot]!=null)
			graphics.drawImage(images[slot], x, y, Graphics.TOP|Graphics.LEFT);
	}

	protected void setColor(int r, int g, int b)
	{
		graphics.setColor(r, g, b);
	}

	protected void drawString(String text, int x, int y)
	{
		graphics.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
	}

	protected void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1, y1, x2, y2);
	}

	protected void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}

	/*|--------------------------Saved games--------------------------|**/

	/**
	* Stores what persistState writes as the one record of the slot's record store
	*/
	protected void saveGame(int slot) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		persistState(null, new DataOutputStream(bytes));
		byte data[] = bytes.toByteArray();
		// The store is made on the first save. The first record added to a new store gets ID 1, so
		// later saves overwrite that record.
		RecordStore store = RecordStore.openRecordStore("save"+slot, true);
		try
		{
			if(store.getNumRecords()==0) store.addRecord(data, 0, data.length);
			else store.setRecord(1, data, 0, data.length);
		}
		finally { store.closeRecordStore(); }
	}

	/**
	* Gives the slot's record to persistState; throws when the slot holds nothing
	*/
	protected void loadGame(int slot) throws Exception
	{
		// With false, a slot that was never saved throws here instead of making an empty store.
		RecordStore store = RecordStore.openRecordStore("save"+slot, false);
		byte data[];
		try { data=store.getRecord(1); }
		finally { store.closeRecordStore(); }
		// The record is already in data, so it is read after the store has closed.
		persistState(new DataInputStream(new ByteArrayInputStream(data)), null);
	}
}
