/*
 * Runs a grid-based first-person maze shooter on top of GameEngine's drawing, menu and input
 * calls. Each play frame, drawScreen(4) calls updateFrame. That places four straight-ahead rays
 * and six side cells around the player from playerRow, playerCol and playerAngle, draws walls,
 * doors, floor, ceiling and sprites from far to near, and then applies enemy attacks, gas damage
 * and pickups. drawHud and renderFrame then paint the weapon, map and status over the scene.
 * Levels are read from two 18 by 18 byte resources into tileMap and ceilingMap, and nearly every
 * method reads or rewrites those shared grids and fields. handleKeyPress moves, turns, fires and
 * sets actionHeld, while changeScreen loads images, maps and menu targets for each requested code
 * and sets the `screen` code that paintScreen draws.
 */
package com.norbetor.game;

import com.norbetor.dig.GameEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class Nail extends GameEngine
{
	/**
	 * checkpoint is only read and written by persistState. doorTimer is opening progress shared by
	 * doors and secret tiles: it rises by 2 per matching call while the action key is held, and
	 * the tile is removed once it passes 128, so from 0 it takes 65 such calls.
	 */
	int checkpoint=0, doorTimer=0;
	/**
	 * True between a press and release of keyFire or keyFireAlt; passed as doorTransformState to
	 * the door and secret-tile routines.
	 */
	boolean actionHeld=false;
	/**
	 * Pixel offsets that hitHorizDoor adds to a door's x (left) or subtracts from its y (right);
	 * each is 0 or the current doorTimer, depending on the slide code last passed.
	 */
	int doorSlideLeft, doorSlideRight;
	/**
	 * playerRow and playerCol index tileMap directly. Turning in handleKeyPress keeps playerAngle
	 * at 0, 90, 180 or 270, the only values initRays, moveAlongAngle, drawCompass and drawMap act
	 * on.
	 */
	int playerRow, playerCol, playerAngle;
	/**
	 * Subtracted from nearly every y coordinate of the view, so the whole scene moves up while
	 * looking down; updateLookDown changes it in steps of 4 between 0 and 84.
	 */
	int lookOffset = 0;
	boolean lookingDown=false, lookedDown=false;
	/**
	 * Three pairs of side cells at depths 1, 2 and 3 in front of the player, filled by initRays:
	 * even indices on one side, odd indices on the other.
	 */
	int wallCol [] = new int [6];
	int wallRow [] = new int [6];
	/**
	 * Cells straight ahead at depths 1 to 4. Index 0 is never written by initRays, and every loop
	 * over these arrays starts at 1.
	 */
	int rayCol [] = new int [5];
	int rayRow [] = new int [5];	
	/**
	 * Results of the most recent clipRays call. Each reader calls clipRays itself first, because
	 * any other call overwrites these with its own blocking rule.
	 */
	boolean secondClear=false, thirdClear=false;
	boolean active=true;
	
	/**
	 * Written by initRays with exactly the same cells as rayCol and rayRow; clipRays reads these
	 * copies rather than the ray arrays.
	 */
	int prevCol[]= new int [5], prevRow[]= new int [5];
	/**
	 * Screen positions of the six side-wall slots used by hitVertWall. Slots 0 and 1 share y 38,
	 * slots 2 and 3 y 67, and slots 4 and 5 y 85, one pair per depth.
	 */
	int sideWallX[] = { 0, 137, 39, 114, 63, 101 };
	int sideWallY[] = { 38, 38, 67, 67, 85, 85 };
	/**
	 * Codes as the code treats them: 1, 2 and 3 block movement and sight, 2 can be opened like a
	 * door and 3 like a secret. 6 is an idle enemy, 7 an attacking one and 8 a hit one. 4, 5, 9
	 * and 10 are pickups, and stepping onto 98 ends the level. Rows and columns 0, 1, 20 and 21
	 * are zeroed by loadWorldMap.
	 */
	int tileMap[][] = new int [22][22];

	/**
	 * 1 draws a ceiling piece and 2 a floor piece; 12 draws both. Standing on 2 or 12 without a
	 * gasmask costs health each frame.
	 */
	int ceilingMap[][] = new int [22][22];

	/**
	 * level starts at 1 and grows by one at each exit. Only skill modulo 3 matters: setDifficulty
	 * turns it into damagePerHit (1, 5 or 10) and skillName.
	 */
	int level=1, skill=1, damagePerHit=1;
	String skillName;
	/**
	 * Only the parity matters: an odd value gives musicState "on" through setMusic.
	 */
	int soundSetting=1;
	String musicState;
	/**
	 * One-element holder for the best result, health plus twice the score. It is zeroed in
	 * initMenu, raised by updateHiscore and saved and loaded by persistState.
	 */
	int hiscoreHolder[]= new int [1];	
	/**
	 * Named constants for 0, 1, 3 and 4, used throughout as indices, tile codes and case labels;
	 * being final compile-time constants, they are allowed as switch labels.
	 */
	final int zeroIndex=0, oneIndex=1, threeIndex=3, fourIndex=4;	
	/**
	 * fireHeld is 1 while a fire key is down; checkSideWalls draws nothing then.
	 */
	int fireHeld=0, startAngle;	
	/**
	 * attackState: 0 is the first weapon at rest, 1 firing it, 3 the second weapon at rest and 4
	 * firing it. drawWeapon draws according to this value and can reset it.
	 */
	int attackState=0, score=0, health=100;
	boolean hasKey=false, hasGasmask=false, dead=false;
	
	/**
	 * The pause-screen cheat applies only while cheatPresses equals the needed count exactly. The
	 * flash overlay stays on while flashPresses equals its count.
	 */
	int cheatPressesNeeded=3, flashPressesNeeded=3;
	int cheatPresses=0, flashPresses=0;
	/**
	 * The code drawScreen switches on, set through setMenuState by changeScreen. These values
	 * differ from the numbers passed to requestScreen and changeScreen.
	 */
	int screen=0;
	/**
	 * menuCursor is a 0-based row. handleKeyPress keeps it between 0 and menuItemCount - 1, and
	 * drawMenuBackground sets that bound.
	 */
	int menuCursor=0;
	int menuItemCount=4;	
	/**
	 * Pixel offset subtracted from every line of the help and ending texts; each key press moves
	 * it by 50.
	 */
	int textScroll=0, scrollMax=0;
	/**
	 * 1 shows the keycard or gasmask icon. renderView forces them back to 0 whenever the item is
	 * not held.
	 */
	int keycardShown=0, gasmaskShown=0;	
	boolean flashing=false, hurt=false;
	boolean showMap=false;	
	/**
	 * frameCounter counts hurt frames for the blink. arrowFrame is animTick modulo 6, so the map
	 * pointer shows one frame in six.
	 */
	int frameCounter=0;
	int arrowFrame=0;
	int animTick=0;
	
	public Nail()
	{
	
		// The same limit that the help and ending screens set again on every draw.
		scrollMax=230;	
	}
	
	/**
	 * Draws the side faces of one tile code and skips them all when that code stands directly
	 * ahead at depth 1. For i = 0, 2 and 4 both side cells of one depth are tested: the odd cell
	 * is drawn into slot i and the even cell into slot i + 1, with image firstImage + 4 + slot.
	 * Example: firstImage 28, i = 2 and cell 3 matching gives image 34 at (39, 67 - lookOffset).
	 * count must stay at most 6, because 1 + i indexes the six-entry arrays.
	 */
	public void scanRayWalls(int tileValue, int firstImage, int count)
	{
	
	if(tileMap[rayRow[1]][rayCol[1]]!=tileValue)
	{
	  	for(int i=0; i<count; i+=2)
		{
		   if(tileMap[ wallRow[(1+i)] ][wallCol[(1+i)]]==tileValue)
	 	   {
		    hitVertWall(firstImage+4, i);
		   }
		   if(tileMap[ wallRow[(0+i)] ][wallCol[(0+i)]]==tileValue)
 	  	   {
		    hitVertWall(firstImage+4, (1+i));
 		    }
	   		}
 	   }
	}
	/**
	 * Walks from depth 4 down to 1, so nearer front faces are drawn last and cover farther ones.
	 * Each match draws image firstImage + depth - 1 at hitHorizWall's fixed spot for that depth.
	 */
	public void checkRaysFor(int tileValue, int firstImage )
			{for(int i=4; i>zeroIndex; --i)
			{
				if(tileMap[ rayRow[i] ][rayCol[i]]==tileValue)
				{
				    hitHorizWall(firstImage, i);
			    	
				}
			}
	}
	
	/**
	* Tests the center rays and hits a closed door
	*/
	public void hitDoorsFor(int tileValue, int firstImage )
		{
	 		// Clip rule 2 blocks sight only on codes 1 and 3. A code-2 cell at depth 1 therefore
	 		// does not stop farther matches being drawn; the nearer one is simply painted over
	 		// them afterwards.
	 		clipRays(2, 2);
				
	 		if(thirdClear && tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==tileValue)
			{
 			    hitHorizDoor(firstImage, 3);
			}
	 		if(secondClear && tileMap[ rayRow[2] ][rayCol[2]]==tileValue)
 			{
   			    hitHorizDoor(firstImage, 2);
		 	}
			if(tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==tileValue)
			{
			    hitHorizDoor(firstImage, 1);
				
			}
		}
	
	/**
	* 	Tests the rays for floor and ceiling tiles
	*/
	public void hitCeilingAndFloor(int x, int z)
	{
	 // Depths 3 to 1, far to near. A ceiling cell uses image 21 + depth and a floor cell 24 +
	 // depth, so depth 1 gives images 22 and 25; code 12 draws both.
	 for(int i=threeIndex; i>zeroIndex; --i)
	 {
	  		if(ceilingMap[ rayRow[i] ][rayCol[i]]==1)
	  		{
		    	hitCeiling(21, i);
			
	  		}
	  		else
	   			if(ceilingMap[ rayRow[i] ][rayCol[i]]==2)
			{
		    	hitFloor(24, i);
			
	   			}
	   			else
	   			if(ceilingMap[ rayRow[i] ][rayCol[i]]==12)
			{
		    	hitCeiling(21, i);
		    	hitFloor(24, i);
		    	
			}
	 	}
	}
	
	/**
	 * The first loop fills the side pairs. thickness goes 1, 2, 3 across the three passes, giving
	 * depths 1 to 3, and its final increment to 4 is unused. Example: angle 0 with the player at
	 * (5,7) gives side cells (6,6), (6,8), (7,6), (7,8), (8,6) and (8,8), and the second loop
	 * gives rays (6,7), (7,7), (8,7) and (9,7). Any other angle only prints a message and leaves
	 * the arrays as they were.
	 */
	public void initRays(int angle)
	{
		for(int side=0, thickness=oneIndex; side<=4 ; side+=2)
		{
			switch(angle)
			{
				case 0:wallRow[ side ] = playerRow+thickness;
				wallCol[ side ] = playerCol-oneIndex;
				wallRow[(oneIndex+side)] = playerRow+thickness;
				wallCol[(oneIndex+side)] = playerCol+oneIndex;

				if(thickness<=threeIndex)
					thickness++;
				break;
				case 90:wallRow[ side ] = playerRow+oneIndex;
				wallCol[ side ] = playerCol+thickness;
				wallRow[(oneIndex+side)] = playerRow-oneIndex;
				wallCol[(oneIndex+side)] = playerCol+thickness;

				if(thickness<=threeIndex)
					thickness++;
				break;
				case 180:wallRow[ side ] = playerRow-thickness;
				wallCol[ side ] = playerCol+oneIndex;
				wallRow[(oneIndex+side)] = playerRow-thickness;
				wallCol[(oneIndex+side)] = playerCol-oneIndex;

				if(thickness<=threeIndex)
					thickness++;
				break;
				case 270: wallRow[ side ] = playerRow-oneIndex;
				wallCol[ side ] = playerCol-thickness;
				wallRow[(oneIndex+side)] = playerRow+oneIndex;
				wallCol[(oneIndex+side)] = playerCol-thickness;

				if(thickness<=threeIndex)
					thickness++;
				break;
				default:System.out.println("initRay: in switch 1, wrong number: "+angle);
			
			}
		}
		// updateRays sits inside this loop, so it runs once per depth, four times per call. On the
		// earlier passes the deeper rays still hold the previous frame's cells, and door and
		// secret timers advance on every pass.
		for(int i=oneIndex; i<=4; i++)
		{
			switch(angle)
			{
				case 0: rayCol[i] = playerCol;
				rayRow[i] = playerRow+i;
				prevCol[i] = playerCol;
				prevRow[i] = playerRow+i;
				break;

				case 90:rayCol[i] = playerCol+i;
				rayRow[i] = playerRow;
				prevCol[i] = playerCol+i;
				prevRow[i] = playerRow;
				break;

				case 180: rayCol[i] = playerCol;
				rayRow[i] = playerRow-i;
				prevCol[i] = playerCol;
				prevRow[i] = playerRow-i;
				break;

				case 270:rayCol[i] = playerCol-i;
				rayRow[i] = playerRow;
				prevCol[i] = playerCol-i;
				prevRow[i] = playerRow;
				break;
				default:System.out.println("initRay: in switch 2, wrong number: "+angle);
			
			}updateRays();
		}
	}
	
	/**
	 * Every case draws the same expression, so the slot only selects the image offset and the
	 * sideWallX and sideWallY entries. scanRayWalls passes slots 0 to 5.
	 */
	public void hitVertWall(int firstImage, int ray)
			{
		switch(ray)
		{
			case 0:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 1:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 2: drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 3:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 4:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 5:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			case 6:drawImage(firstImage+ray,
			sideWallX[ ray ], sideWallY[ ray ]-lookOffset );
			break;
			default:System.out.println("HitVertWall: in switch, wrong number: "+ray);
		
		}
	}
	
	/**
	 * Front faces have a fixed spot per depth: (0,38), (39,64), (63,85) and (73,94), each with
	 * image firstImage + depth - 1.
	 */
	public void hitHorizWall(int firstImage, int ray)
			{
		switch(ray)
		{
			case 1: drawImage(firstImage+(ray-oneIndex),
			zeroIndex,38-lookOffset);
			break;
			case 2:drawImage(firstImage+(ray-oneIndex),
			39,64-lookOffset);
			break;
			case 3: drawImage(firstImage+(ray-oneIndex),
			63,85-lookOffset);
			break;
			case 4:drawImage(firstImage+(ray-oneIndex),
			73,94-lookOffset );
			break;
			default:System.out.println("HitHorizWall: in switch, wrong number: "+ray);
		
		}
	}
	
	/**
	* Draws a door on the given ray, shifted by the door slide offsets
	*/
	public void hitHorizDoor(int firstImage, int ray)
			{
		// Uses the same spots as hitHorizWall, shifted by the slide offsets. Example: depth 2 with
		// doorSlideLeft 20 draws at x 59 and y 64 - lookOffset.
		switch(ray)
		{
			case 1: drawImage(firstImage+(ray-oneIndex), zeroIndex+doorSlideLeft,
			38-doorSlideRight-lookOffset);
			break;
			case 2:drawImage(firstImage+(ray-oneIndex), 39+doorSlideLeft,
			64-doorSlideRight-lookOffset);
			break;
			case 3:drawImage(firstImage+(ray-oneIndex), 63+doorSlideLeft,
			85-doorSlideRight-lookOffset);
			break;
			case 4: drawImage(firstImage+(ray-oneIndex), 73+doorSlideLeft,
			94-doorSlideRight-lookOffset);
			break;
			default:System.out.println("HitHorizDoor: in switch, wrong number: "+ray);
		
		}
	}
	
	/**
	 * Ceiling pieces reuse the front-face spots for depths 1 to 3.
	 */
	public void hitCeiling(int firstImage, int ray)
			{
		switch(ray)
		{
			case 1: drawImage(firstImage+ray,
			zeroIndex,38-lookOffset);
			break;
			case 2: drawImage(firstImage+ray,
			39,64-lookOffset);
			break;
			case 3:drawImage(firstImage+ray,
			63,85-lookOffset);
			break;
			default:System.out.println("HitCeiling: in switch, wrong number: "+ray);
		
		}
	}
	
	/**
	 * Floor pieces sit lower on the screen: y 144, 123 and 117 for depths 1 to 3, nearer being
	 * lower.
	 */
	public void hitFloor(int firstImage, int ray)
			{
		switch(ray)
		{
			case 1:drawImage(firstImage+ray,
			zeroIndex,144-lookOffset);
			break;
			case 2: drawImage(firstImage+ray,
			39,123-lookOffset);
			break;
			case 3:drawImage(firstImage+ray,
			63,117-lookOffset);
			break;
			default:System.out.println("HitFloor: in switch, wrong number: "+ray);
			
		}
	}
	
	/**
	* doorTransformState
	* on false, use door state
	* on true, show door opening state and transform
	* from closed state
	*/
	public void updateDoorState(int id, int slide, boolean doorTransformState)
			{
		// These slide values are read by the next hitDoorsFor call, not the one that came just
		// before, because castHitRays draws before calling this.
		switch(slide)
		{
			case 0:doorSlideLeft=0;doorSlideRight =0;
			break;
			case 1:doorSlideLeft=0;doorSlideRight =doorTimer;
			break;
			case 2: doorSlideLeft=doorTimer;doorSlideRight =0;
			break;
			default: System.out.println("doorTransformState: in switch, wrong number: "+slide);
			
		}
		// With the key released, the timer falls by 2 per call until it reaches 0, so a
		// half-opened door eases back. It only ever moves in steps of 2 from 0, so it never goes
		// negative.
		if(doorTransformState==false)
			if(doorTimer>0 )doorTimer-=2;
		
		// A plain door: the depth-1 cell holds the door code and depth 2 is not 98. Once the timer
		// passes 128, the door cell is set to 0 in tileMap for good and the timer restarts.
		if(doorTransformState==true && tileMap[rayRow[oneIndex]][rayCol[oneIndex]]==id && tileMap[rayRow[2]][rayCol[2]]!=98 )
		{
			doorTimer+=2;
			if ( doorTimer > 128 )
			{
		    	tileMap[rayRow[oneIndex]][rayCol[oneIndex]]=zeroIndex;
			
		 	    doorTimer=0;
		 	    doorTransformState=false;
			
			}
		}
		// A door with 98 right behind it opens only with the keycard, and finishing it uses the
		// key up. keycardShown is set to 1, but renderView zeroes it again because hasKey is now
		// false.
		if(doorTransformState==true && tileMap[rayRow[oneIndex]][rayCol[oneIndex]]==id && tileMap[rayRow[2]][rayCol[2]]==98)
		{	if(hasKey)
			{
    			doorTimer+=2;
				if ( doorTimer > 128 )
				{
			    	tileMap[rayRow[oneIndex]][rayCol[oneIndex]]=zeroIndex;
				
			    	doorTimer=0;
			    	keycardShown=1;
			    	hasKey=false;
			
				}			    
			}
		}
		// Without the key, the "need keycard" message is drawn on every call while the action key
		// is held in front of such a door.
		if((doorTransformState==true) &&
			(tileMap[rayRow[oneIndex]][rayCol[oneIndex]]==id &&
			(tileMap[rayRow[2]][rayCol[2]]==98)) && (hasKey==false))
			showMessage(oneIndex);
	}
	
	/**
	* Opens a secret tile on the nearest ray while the action key is held
	*/
	void transformTile( int id, int slide, boolean doorTransformState)
	{
		// Called with slide 1, so the secret tile's drawing moves up by doorTimer rather than
		// sideways.
		switch(slide)
		{
			case 0:doorSlideLeft=0;doorSlideRight =0;
			break;
			case 1:doorSlideLeft=0;doorSlideRight =doorTimer;
			break;
			case 2: doorSlideLeft=doorTimer;doorSlideRight =0;
			break;
			default:System.out.println("TransformTile: in switch, wrong number: "+slide);
			
		}
		if(doorTransformState==false)
			if(doorTimer>0)
				doorTimer-=2;
	
		// The timer is the same one doors use, so both kinds of opening share one progress value.
		if(doorTransformState==true &&
		        tileMap[rayRow[oneIndex]][rayCol[oneIndex]]==id)
		{
		    doorTimer+=2;
		    if(doorTimer>128)
		    {
		    	tileMap[rayRow[oneIndex]][rayCol[oneIndex]]=zeroIndex;
		        doorTimer=0;
		    }
		   // The "found a secret" text is drawn on every call while the key is held facing the
		   // tile, including the call that removes it.
		   showMessage(5);  
		}
	}
	
	/**
	 * checkDoors 0 adds front faces through checkRaysFor; any other value draws side faces only.
	 * transformTile runs on every call whatever the tile code, so twice per updateRays.
	 */
	public void castRays(int tileValue, int firstImage, int checkDoors)
	{
		scanRayWalls(tileValue, firstImage, 6);
		if(checkDoors==0)
		{
			checkRaysFor(tileValue, firstImage);

		}
		transformTile(threeIndex, oneIndex, actionHeld);
	}
	
	public void castHitRays( int tileValue, int firstImage, int checkDoors)
					{
	
		// Draws with the slide values left by the previous call; updateDoorState then sets new
		// ones, which the next castHitRays in updateRays uses.
		hitDoorsFor( tileValue, firstImage);
		updateDoorState( 2, 2, actionHeld);
	}
	
	void checkSideWalls()
				{
		// Clip rule 3 makes codes 1, 2 and 3 all block sight for the two tests below.
		clipRays(3, 2);
		
		// Image 61 is drawn at the depth-3 spot only when that cell holds no blocking tile or code
		// 7, has no ceiling piece (1 or 12), both nearer cells are clear and fire is not held.
		if ( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]] != 7 &&
		    tileMap[rayRow[threeIndex]][rayCol[threeIndex]] != threeIndex &&
		    tileMap[rayRow[threeIndex]][rayCol[threeIndex]] != oneIndex && tileMap[rayRow[threeIndex]][rayCol[threeIndex]] != 2 &&
		    (ceilingMap[rayRow[threeIndex]][rayCol[threeIndex]] != oneIndex) &&
		    (ceilingMap[rayRow[threeIndex]][rayCol[threeIndex]] != 12) &&
		    thirdClear && secondClear && (fireHeld!=oneIndex))
		{
	        drawImage(61, 63,
		        85-lookOffset);
		}
		// The same test at depth 2 with image 63. When the depth-3 cell is a blocking tile, image
		// 61 is drawn again at the depth-3 spot after it.
		if ( tileMap[rayRow[2]][rayCol[2]] != 7 &&
		    tileMap[rayRow[2]][rayCol[2]] != threeIndex &&
		    tileMap[rayRow[2]][rayCol[2]] != oneIndex && tileMap[rayRow[2]][rayCol[2]] != 2 && ( ceilingMap[rayRow[2]][rayCol[2]] != oneIndex)
		     &&	(ceilingMap[rayRow[2]][rayCol[2]] != 12)
		     && secondClear && (fireHeld!=oneIndex))
		{
		    drawImage(63, 39,
		        64-lookOffset);
		
		    if( tileMap[rayRow[threeIndex]][rayCol[threeIndex]] ==
		        threeIndex ||
		        tileMap[rayRow[threeIndex]][rayCol[threeIndex]] ==
		    oneIndex || tileMap[rayRow[threeIndex]][rayCol[threeIndex]]== 2)
		     drawImage(61, 63, 85-lookOffset);
		}
	}
	
	/**
	 * id picks which codes block: 1 blocks codes 1 and 2, 2 blocks 1 and 3, and 3 blocks 1, 2 and
	 * 3. secondClear needs depth 1 unblocked; thirdClear needs depths 1 and 2 both unblocked.
	 * Example with id 3: depth 1 holds 0 and depth 2 holds 2, giving secondClear true and
	 * thirdClear false. An unknown id leaves both false.
	 */
	public void clipRays(int id, int distance)
	{
		secondClear=false;
		thirdClear=false;
		switch(id)
		{
			case 1: if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=2)
					secondClear=true;
					if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[2] ][prevCol[2]]!=oneIndex && tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=2
					&& tileMap[ prevRow[2] ][prevCol[2]]!=2 )
					thirdClear=true;
			
			break;
			case 2: if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=threeIndex)
					secondClear=true;
					if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[2] ][prevCol[2]]!=oneIndex
					&& tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=threeIndex
					&& tileMap[ prevRow[2] ][prevCol[2]]!=threeIndex )
					thirdClear=true;
			
			break;
			case 3: if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=threeIndex
					&& tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=2)
					secondClear=true;
					if( tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]
					!=oneIndex && tileMap[ prevRow[2] ][prevCol[2]]!=oneIndex
					&& tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=threeIndex
					&& tileMap[ prevRow[2] ][prevCol[2]]!=threeIndex
					&& tileMap[ prevRow[oneIndex] ][prevCol[oneIndex]]!=2
					&& tileMap[ prevRow[2] ][prevCol[2]]!=2)
					thirdClear=true;
		
		 	break;
			default:System.out.println("clip: in switch, wrong number: "+id);
		}
	}
	
	/**
	 * Sprites are drawn at depth 3, then 2, then 1, so nearer ones cover farther ones. Depths 3
	 * and 2 are skipped when a nearer wall hides them.
	 */
	void drawRayTiles()
	{
		clipRays(3, 3);
		if(thirdClear)
		{
	 		if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==6)
			{
				drawImage(9, 83, 93-lookOffset);
			}
	 			if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==7)
			{
				drawImage(12, 83, 93-lookOffset);
			}
	 			if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==8)
			{
				drawImage(15, 78, 113-lookOffset);
			}
	 			if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==4)
			{
				drawImage(3,86,114-lookOffset);
			}
	 			if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==5)
			{
				drawImage(6, 85, 114-lookOffset);
			}
	 			if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==9)
			{
				drawImage(18, 86, 114-lookOffset);
			}
				if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==10)
			{
				drawImage(21, 86, 114-lookOffset);
			}
				
		}
		if(secondClear)
		{if( tileMap[ rayRow[2] ][rayCol[2]]==6)
			{
				drawImage(8, 72, 76-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==7)
			{
				drawImage(11, 72, 76-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==8)
			{
				drawImage(14, 66, 116-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==4)
			{
				drawImage(2, 83, 121-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==5)
			{
				drawImage(5, 81, 122-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==9)
			{
				drawImage(17, 84, 122-lookOffset);
			}
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==10)
			{
				drawImage(20, 84, 122-lookOffset);
			}
	 			// A 98 cell has its own sprite only at depths 2 and 1, plus one more when the
	 			// player stands on it.
	 			if( tileMap[ rayRow[2] ][rayCol[2]]==98)
			{
				drawImage(66,80, 101-lookOffset);
			}
			
			
		}		
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==6)
		{
				drawImage(7, 62, 58-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==7)
		{
				drawImage(10, 62, 58-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==8)
		{
				drawImage(13, 44, 129-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==4)
		{
				drawImage(1, 78, 143-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==5)
		{
				drawImage(4, 77, 144-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==9)
		{
				drawImage(16, 81, 140-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==10)
		{
				drawImage(19, 81, 140-lookOffset);
		}
		if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==98)
		{
				drawImage(65, 73, 94-lookOffset);
		}
			if( tileMap[playerRow][playerCol]==98)
			{
				drawImage(64,58,81-lookOffset);
		}
	 		
	}
	
	/*|---------------------------------------------------------------|**/
	/*|--------------In order of function calls-----------------------|**/
	/*|---------------------------------------------------------------|**/
	
	public void updateRays()
	{
		// The order sets which layer covers which: floor and ceiling first, then side and front
		// walls of codes 3 and 1, then doors of codes 2 and 3, then side fills and finally sprites
		// on top.
		hitCeilingAndFloor(zeroIndex, zeroIndex);
		castRays( 3, 28, oneIndex );
		castRays( oneIndex, 28, zeroIndex );
	 	castHitRays( 2, 38, oneIndex );
		castHitRays( 3, 28, 2 );
	    checkSideWalls();
	    drawRayTiles();
	}
	
	/**
	 * Reads 18 rows of 18 bytes into rows and columns 2 to 19. The two bytes read after each row
	 * are skipped, so the file is 360 bytes. Bytes not listed below leave the cell at 0.
	 */
	void loadWorldMap( int level )
	{
	    try
		{
			InputStream is = getClass().getResourceAsStream("/level"+level+"_world.ndt");
			DataInputStream dis = new DataInputStream(is);
			int i=2, j=2;
			byte [] row=new byte [4];
	
	while(j < 20 )	
	{
		while(i < 20 )	
		{
			// The border rows and columns are zeroed again for each byte read; after a complete
			// read, all of them are 0.
			row[zeroIndex] = dis.readByte();	
		//clear borders
				tileMap[zeroIndex][i] = zeroIndex;
				tileMap[oneIndex][i] = zeroIndex;
				tileMap[20][i] = zeroIndex;
				tileMap[21][i] = zeroIndex;	
				tileMap[j][zeroIndex] = zeroIndex;
				tileMap[j][oneIndex] = zeroIndex;
				tileMap[j][20] = zeroIndex;
				tileMap[j][21] = zeroIndex;	
				tileMap[j][i] = zeroIndex;	
				if(row[zeroIndex] == 49)
				{
					tileMap[j][i] = oneIndex;
				}
				if(row[zeroIndex] == 50)
				{
					tileMap[j][i] = 2;
				}
				if(row[zeroIndex] == 51)
				{
					tileMap[j][i] = threeIndex;
				}
				if(row[zeroIndex] == 67)
				{
					tileMap[j][i] = 98;
				}
				if(row[zeroIndex] == 52)
				{
					tileMap[j][i] = 4;
				}
				if(row[zeroIndex] == 53)
				{
					tileMap[j][i] = 5;
				}
				if(row[zeroIndex] == 54)
				{
					tileMap[j][i] = 6;
				}
				if(row[zeroIndex] == 55)
				{
				    tileMap[j][i] = 7;
				}
				if(row[zeroIndex] == 56)
				{
				    tileMap[j][i] = 8;
				}
				if(row[zeroIndex] == 57)
				{	
				    tileMap[j][i] = 9;
				}
				if(row[zeroIndex] == 65)
				{
				    tileMap[j][i] = 10;
				}
				// Byte 66 marks the start position; the cell itself stays 0, so it is open floor.
				// With no such byte, the player keeps the previous position.
				if(row[zeroIndex] == 66)
				{
		
				    playerRow = j;
				    playerCol = i;
				}i++;
		}
		dis.readByte();//carriage return
		dis.readByte();//newline
		j++;
		i=2;
	}
	}catch (Exception e) {	}
	}
	
	/**
	 * Same layout and row skipping as loadWorldMap. Byte 67 becomes 1, 66 becomes 2, 65 becomes
	 * 12, and anything else becomes 0.
	 */
	void loadCeilingMap( int level )
	{
		try {
			InputStream is = getClass().getResourceAsStream("/level"+level+"_ceiling.ndt");
			DataInputStream dis = new DataInputStream(is);
			int i=2, j=2;
			byte [] row=new byte [4];
	
		while(j < 20 )	
		{
			while(i < 20 )	
			{row[zeroIndex] = dis.readByte();			
				ceilingMap[zeroIndex][i] = zeroIndex;
				ceilingMap[oneIndex][i] = zeroIndex;
				ceilingMap[20][i] = zeroIndex;
				ceilingMap[21][i] = zeroIndex;
				ceilingMap[j][zeroIndex] = zeroIndex;
				ceilingMap[j][oneIndex] = zeroIndex;
				ceilingMap[j][20] = zeroIndex;
				ceilingMap[j][21] = zeroIndex;
				ceilingMap[j][i] = zeroIndex;	
				
				if(row[zeroIndex] == 67)
				{ceilingMap[j][i] = oneIndex;}
				if(row[zeroIndex] == 66)
				{ceilingMap[j][i] = 2;
				}
				if(row[zeroIndex] == 65)
				{
				    ceilingMap[j][i] = 12;
				}
				i++;
			}
			dis.readByte();//carriage return
			dis.readByte();//newline
			j++;
			i=2;
		}
		}catch (Exception e) {	}
	}
	
	/**
	* Reads the saved state from dis and writes it to dos
	*/
	
	protected void persistState( DataInputStream dis, DataOutputStream dos)
			throws Exception 
	{
	
		// The eight ints are read and written in the same order; changing either list alone would
		// shift every field of a saved game. Either stream may be null, and with both given it
		// reads first and then writes the values just read.
		if(dis!=null)
		{
				health = dis.readInt();
				score = dis.readInt();
				playerAngle = dis.readInt();
				level = dis.readInt();
				skill = dis.readInt();
				soundSetting = dis.readInt();
				checkpoint = dis.readInt();
				hiscoreHolder[zeroIndex] = dis.readInt();
		}
		if(dos != null)
		{
				dos.writeInt(health);
				dos.writeInt(score);
				dos.writeInt(playerAngle);
				dos.writeInt(level);
				dos.writeInt(skill);
				dos.writeInt(soundSetting);
				dos.writeInt(checkpoint);
				dos.writeInt(hiscoreHolder[zeroIndex]);
		}
	
	}
	
	
	public void setStartAngle(int startAngle)
				{
		this.startAngle = startAngle;
	}
	
	/**
	 * Sets level to 1 just before testing it, so playerAngle ends up 0 here.
	 */
	public void resetLevelState()
				{
		health = 100;
	    score = 0;
	    hasKey = false;
	    hasGasmask = false;
	    attackState = zeroIndex;
	    level = oneIndex;
	
		if( level == oneIndex )
		{
	    		playerAngle = zeroIndex;
		}
		else
		{
		    playerAngle = startAngle;
		}
	    lookingDown = false;
		lookOffset=zeroIndex;
	}
	
	/**
	 * Called each frame before any damage. Death clamps health to 0, which renderView tests to
	 * show the game-over text, and it forces lookingDown so the view sinks.
	 */
	void checkDeath()
	{
		if(health<=0)
		{
			dead=true;
			flashing=true;
			lookingDown=true;
			health=zeroIndex;
		}else{
			dead=false;
			flashing=false;
				
		}
	}
	
	/**
	* handleTileEvents
	*  read events here
	*/
	void handleTileEvents()
						{
						
	
				
		// Any code 7 on the three nearest rays marks the player hurt, whether or not it is in
		// sight.
		if(tileMap[rayRow[threeIndex]][rayCol[threeIndex]]==7 || tileMap[rayRow[2]][rayCol[2]]==7 || tileMap[rayRow[oneIndex]][rayCol[oneIndex]]==7)
		{
			hurt=true;	
		}
		// Each pickup sets its cell back to 0, so it triggers only once. Code 4 adds 10 to the
		// score, which the second weapon spends as ammunition.
		if(tileMap[playerRow][playerCol]==4)
	  	{
	  				    	
			showMessage(6);
		    	score+=10;
		    	tileMap[playerRow][playerCol] = zeroIndex;
	  	}
	  	if(tileMap[playerRow][playerCol]==5)
	  	{
			    	health+=10;
			    	
			    	tileMap[playerRow][playerCol] = zeroIndex;
	  	}
	  	if(tileMap[playerRow][playerCol]==9)
	  	{
	  		
	  		showMessage(2);
			    	hasKey = true;
			    	keycardShown=1;
			    	tileMap[playerRow][playerCol] = zeroIndex;
	  	}
	  	if(tileMap[playerRow][playerCol]==10)
	  	{
	  		showMessage(2);
			    	hasGasmask = true;
			    	gasmaskShown=1;
	
			    	tileMap[playerRow][playerCol] = zeroIndex;
			    		    	
	  	}if(tileMap[playerRow][playerCol]==98)
		{
			
		    	// Increments level before requesting the tally screen. That screen shows level -
		    	// 1, and level 11 triggers the ending in renderView.
		    	level+=1;
		    	setStartAngle(playerAngle);
		    	
				requestScreen(7);				
		
			
			
				
		}
		// On level 10 the cell at row 4, column 4 covers the view with image 62 tiles and a text
		// line.
		if(level==10 && playerRow==4 && playerCol==4)
		{
			setColor( 255, 255, 255 );
			for( int i = zeroIndex; i < 176; i+=8 )
			{
		    	for( int j = zeroIndex; j < 132; j+=8 )
		    	drawImage( 62, i, j+38 );
			}
			drawString("You will pay Dying..", 36,92);
			
		
		}
	}
	
	/**
	 * Steps one cell forward (direction 0) or back (1) along the angle, then steps back if the new
	 * cell holds code 1, 2, 3, 6 or 7. Example: angle 90 forward from (5,7) tries (5,8); if that
	 * holds an enemy (6), the column returns to 7. Items and 98 do not block.
	 */
	void moveAlongAngle(int direction, int angle)
							{
		clipRays(3, 3);
		switch(direction)
		{
			case zeroIndex:
				if(angle==zeroIndex)
			    	playerRow+=oneIndex;
				if(angle==90)
			    	playerCol+=oneIndex;
				if(angle==180)
			    	playerRow-=oneIndex;
				if(angle==270)
			    	playerCol-=oneIndex;
				if(tileMap[ playerRow ][playerCol]==oneIndex ||
			    	tileMap[ playerRow ][playerCol]==6 ||
			    	tileMap[ playerRow ][playerCol]==7 ||
			    	tileMap[ playerRow ][playerCol]==2 ||
			    	tileMap[ playerRow ][playerCol]==threeIndex )
			{
				if(angle==zeroIndex)
				    	playerRow-=oneIndex;
				if(angle==90)
				    	playerCol-=oneIndex;
				if(angle==180)
				    	playerRow+=oneIndex;
				if(angle==270)
				    	playerCol+=oneIndex;
	
			}break;
		
		 
			case oneIndex:if(angle==zeroIndex)
	   	    		playerRow-=oneIndex;
	
				if(angle==90)
	   	    		playerCol-=oneIndex;
				if(angle==180)
	   	    		playerRow+=oneIndex;
				if(angle==270)
	   	    		playerCol+=oneIndex;
				if(tileMap[ playerRow ][playerCol]==oneIndex ||
	   	    		tileMap[ playerRow ][playerCol]==6 ||
	   	    		tileMap[ playerRow ][playerCol]==7 ||
	   	    		tileMap[ playerRow ][playerCol]==2 ||
	   	    		tileMap[ playerRow ][playerCol]==threeIndex )
				{
				 	if(angle==zeroIndex)
				   			playerRow+=oneIndex;
	
				 	if(angle==90)
				   			playerCol+=oneIndex;
				 	if(angle==180)
				   			playerRow-=oneIndex;
				 	if(angle==270)
				   			playerCol-=oneIndex;
	
				}break;
		}
	}
	
	/**
	 * While held, the offset grows by 4 as long as it is at most 80: 0, 4, up to 80, then one more
	 * step to 84, where it stops. lookedDown is set when it equals 80 exactly. On release it falls
	 * by 4 back to 0.
	 */
	void updateLookDown(int maxLookOffset)
						{
	
		if( lookingDown )
		{
	    		if(lookOffset<=maxLookOffset)	lookOffset+=4;
	    		if(lookOffset==maxLookOffset) lookedDown=true;
		}
		if (lookingDown == false && lookOffset>0) lookOffset-=4;
			
		// Ceiling map code 2 or 12 under the player selects image 68 for the floor strip instead
		// of 67.
		if(ceilingMap[playerRow][playerCol]!=2  && ceilingMap[playerRow][playerCol]!=12)
		{ //Regular floor
			drawImage(67, 0,  171-lookOffset);  

		}
		else
		{ //Toxic floor
			drawImage(68, 0, 170-lookOffset);		
		}
	}

		/**
		 * Takes the attack state from before the key press changes it: 0 turns visible idle
		 * enemies (6) into 8, and 3 also hits attacking ones (7). Any other state does nothing.
		 */
		void hitEnemies(int state)
		{
		clipRays(3, 3);
		switch(state)
		{
			case zeroIndex:
			   		if( (thirdClear ) &&
			   				tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]] ==6 )
			    			tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=8;
			   		if(secondClear &&
			    		tileMap[ rayRow[2] ][rayCol[2]] ==6 )
			    		tileMap[ rayRow[2] ][rayCol[2]]=8;
			   		if(tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]] ==6)
			    		tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=8;
					break;
		
		 
			case threeIndex:if( (thirdClear ) && ( (tileMap[ rayRow[threeIndex]][rayCol[threeIndex]] ==6) ||
		    			(tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]] ==7) ))
			    			tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=8;
	
					if( (secondClear ) && ( (tileMap[ rayRow[2] ][rayCol[2]] ==6)
						|| (tileMap[ rayRow[2] ][rayCol[2]] ==7) ))
					 tileMap[ rayRow[2] ][rayCol[2]]=8;
		
					if( ( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]] ==6)  ||
						(tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]] ==7))
					tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=8;
	
					break;
		}
	}
	
		/**
	* drawWeapon
	* Have at least two gun frames to animate from,
	*	default will be first frame, shoot on second
	*/
	void drawWeapon(int state)
	{
		// The shake is added to both coordinates of the second weapon while it fires. Nothing is
		// drawn once dead.
		int shake = randomInt(6);

		if( dead==false )
		{																		
			switch(state)
			{
				case zeroIndex:
				drawImage(49, 53, 10);
		        drawImage(43, 64, 126);
				break;
		
				case oneIndex:
				drawImage(49, 53, 10);
				drawImage(43, 64, 126);
		        drawImage(45, 67, 106);
				// The first weapon's firing image lasts one drawn frame, because the state drops
				// straight back to 0 here.
				attackState=zeroIndex;
				break;
		
				case threeIndex:
				drawImage(50, 93, 8);
		        drawImage(44, 53, 119);
				break;
		
				case 4:
				// The second weapon fires only while score is above 0, taking damagePerHit from it
				// each frame. The score can go below zero, for example from 3 to -2 on medium, and
				// the next frame then ends firing.
				if( score>0 )
				{
					drawImage(50, 93, 8);
					drawImage(44, 53+shake, 119+shake);
					drawImage(46, 64+shake, 100+shake);
					score-=damagePerHit;	
				}
				else
				{
					attackState=zeroIndex;
				}
				break;	
			}
	
		}
			
	} 
	/**
	* setAttackTiles
	* lets enemies in view attack at random
	*/
	void setAttackTiles(int angle)
					{
		// For k from 2 to 4, each visible idle enemy becomes attacking and takes damagePerHit
		// health. Otherwise all attacking enemies on the three rays go back to idle, without a
		// sight check.
		int k=randomInt(6);
		clipRays(3, 3);
	
		if(k>oneIndex && k<5)
		{
		    if( ( thirdClear ) &&
		       tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]] ==6 )
		    {
		    tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=7;
		    health-=damagePerHit;
			}
			if( ( secondClear ) &&
		       tileMap[ rayRow[2] ][rayCol[2]] ==6 )
	    	{
		    tileMap[ rayRow[2] ][rayCol[2]]=7;
		    health-=damagePerHit;
			}
			if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]] ==6)
			{
			    tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=7;
			    health-=damagePerHit;
			}
		}
		else
		{
		    if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]] ==7)
		        tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=6;
			if( tileMap[ rayRow[2] ][rayCol[2]] ==7)
		        tileMap[ rayRow[2] ][rayCol[2]]=6;
		    if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]] ==7)
	    	    tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=6;
		}
	}	
	
	/**
	* shiftTiles
	* moves enemies between the rays at random
	*/
	void shiftTiles(int angle)
							{
		// Each case moves at most one enemy between two rays by writing 6 into the target cell and
		// 0 into the source. Cases 1 and 2 move one nearer; cases 3 and 4 move one farther. Case 3
		// checks only that the target is not a blocking code.
		int k=randomInt(5);
		clipRays(3, 3);
		switch(k)
		{
			case 1:if( tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]==6 && ( thirdClear )  )
		    	{
		     	 tileMap[ rayRow[2] ][rayCol[2]]=6;
		    	 tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=zeroIndex;
	
		    	}
				break;
			case 2:if( tileMap[ rayRow[2] ][rayCol[2]]==6 && ( secondClear )  )
			    {
			     	tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=6;
	    	     	tileMap[ rayRow[2] ][rayCol[2]]=zeroIndex;
	
			    }
				break;
			case threeIndex:if( tileMap[ rayRow[2] ][rayCol[2]]==6 &&
				tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]!=oneIndex &&
				tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]!=2&&
				tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]!=threeIndex
				)
			     {
			     tileMap[ rayRow[threeIndex] ][rayCol[threeIndex]]=6;
			     tileMap[ rayRow[2] ][rayCol[2]]=zeroIndex;
	
			    }
				break;
			case 4:if( tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]==6 && ( thirdClear )  )
		    	{
		     	 tileMap[ rayRow[2] ][rayCol[2]]=6;
		    	 tileMap[ rayRow[oneIndex] ][rayCol[oneIndex]]=zeroIndex;
	
		    	}
				break;
		}
	}
	
	/**
	* Applies floor damage when enabled
	*/
	
	public void applyDamageIf(int id, int otherId, boolean enabled, int damage)
			{
	
		if(enabled)
		{			
			applyTileDamage(id, otherId,damage);
		}
	}
	
	/**
	*
	*	Damages the player on one of the given floor tiles without a gasmask
	*
	*/
	void applyTileDamage( int id, int otherId,int damage )
	{
		// On code 2 or 12 without a gasmask, health drops and hurt is set; otherwise hurt is
		// cleared. In updateFrame this runs before handleTileEvents, which can only set hurt
		// again.
		if((ceilingMap[playerRow][playerCol]==id && !hasGasmask) || (ceilingMap[playerRow][playerCol]==otherId && !hasGasmask))
		{
		    health-=damage;
		    hurt=true;
		}else{
			hurt=false;
		}
	}
	
	/**
	* Damage from toxic floor tiles
	*/
	public void applyGasDamage()
						{	
		// Costs 2 health per frame on toxic cells, regardless of difficulty.
		applyDamageIf(2, 12,true, 2);
	}
	
	public void updateAttack()
						{
		// The angle passed here is not used by either method; both act on the rays already placed
		// by initRays.
		setAttackTiles(playerAngle%360);
		shiftTiles(playerAngle%360);
			
	}
	
	public void setDifficulty(int currentSkill)
								{
		// Values other than 0, 1 and 2 leave damagePerHit and skillName unchanged; callers pass
		// skill % 3, so the right key's unbounded skill++ cycles easy, medium, hard.
		switch(currentSkill)
		{
			case zeroIndex:
			damagePerHit=oneIndex;
			skillName="easy";
			break;
		
			case oneIndex:
			damagePerHit=5;
			skillName="medium";
			break;
		
			case 2:
			damagePerHit=10;
			skillName="hard";
			break;
		
			default:
			break;
		}
	}
	
	public void setMusic(int currentSound)
			{
		if(currentSound==1)
		{musicState="on";}else{
			musicState="off";
		}
	}
	
	public void updateFrame()
			{
		// Order matters. initRays draws the scene through updateRays, checkDeath clamps health
		// before any new damage, hurt is cleared, and then attacks, gas and tile events each add
		// to it. None of the game rules run once dead.
		setMusic(soundSetting%2);
		setDifficulty(skill%3);
		updateLookDown(80);
		initRays(playerAngle%360);
		checkDeath();
		if(!dead)
		{
	    		hurt=false;
			updateAttack();
			applyGasDamage();
			handleTileEvents();
	
		}
	
		
	}
	
	public void checkCheat()
				{
		// Runs on every draw of the pause screen, so once triggered the values are reapplied each
		// frame while the count stays equal.
		if(cheatPresses==cheatPressesNeeded )
		{
			health=666;
			score=666;
	    	hasKey=true;
			hasGasmask=true;
			keycardShown=oneIndex;
			gasmaskShown=oneIndex;	
			attackState=zeroIndex;		
		}
		
	}
	
	/**
	* updateHurtFlash
	*
	* Blinks an overlay over the view while the player is hurt
	*/
	void updateHurtFlash()
			{
		// While hurt and alive, the overlay is on for one frame in four (frameCounter % 4 == 1).
		// checkDeath turns it off again next frame, or keeps it on for good after death.
		if(hurt && dead==false)
		{
		    frameCounter++;
			if((frameCounter % 4)==oneIndex)
				{flashing=true;}else{flashing=false;}
	
		}
		
		if (flashing || (flashPresses==flashPressesNeeded))		
		{
			for( int i = zeroIndex; i < 176; i+=8 )
			{
				for( int j = zeroIndex; j < 132; j+=8 )
				drawImage( 62, i, j+38 );
			}
		}
	}
	
	/**
	* drawCompass
	*/
	void drawCompass(int angle)
	{		
		// Both lines start at (18,17), and their ends differ per angle. An angle other than the
		// four quarter turns draws nothing.
		setColor(255, 255, 0);
	
		switch(angle)
		{
			case zeroIndex:
				drawLine(18, 17, 36-8, 0+27);
				drawLine(18, 17, 36-28, 0+27);
		 		break;
			case 90:
				drawLine(18, 17, 36-8, 0+27-20);
				drawLine(18, 17, 36-8, 0+27);
		 		break;
			case 180:
		        drawLine(18, 17, 36-28, 0+7);
	 			drawLine(18, 17, 36-8, 0+7);
	 			break;
		
			case 270:
				drawLine(18, 17, 36-28, 0+7);
				drawLine(18, 17, 36-28, 0+7+20);
				
		 		break;
		}
	
	}
	
	/**
	* drawHealth
	*/
	void drawHealthScore()
			{
		// The loops only leave the hundreds and tens in j and k and one more than the value in l.
		// Example: health 47 ends with k = 4, j = 0 and l = 48, drawing images 55, 51 and then 51
		// + 8 - 1 = 58. A units digit of 9 makes the index 50, so image 60 is drawn there instead.
		// Negative health draws image 51 three times.
		int j=zeroIndex, k=zeroIndex, l=zeroIndex;
	
		if(health>=0)
		{
			for(l=zeroIndex;l<health+oneIndex;l++)
			{
				k=l/10;
				j=k/10;
			}
	
			if((51+(l%10))-oneIndex ==50)
			{
				drawImage(60,31,195);
			}
			else
			{
				drawImage(51+(l%10)-oneIndex,31,195);
			}
	
			drawImage(51+(k%10),22,195);
			drawImage(51+(j%10),13,195);
		}
		else
		{
			drawImage(51,31,195);
			drawImage(51,22,195);
			drawImage(51,13,195);
		}
	
		int z=zeroIndex, y=zeroIndex, x=zeroIndex;
	
		for(x=zeroIndex;x<score+oneIndex;x++)
		{
			y=x/10;
			z=y/10;
		}
	
		// Score uses the same digit logic, drawn at x 51, 60 and 69. A negative score skips the
		// loop and draws image 51 at each position.
		if((51+(x%10))-oneIndex ==50)
		{
			drawImage(60,69,195);
		}
		else
		{
			drawImage(51+(x%10)-oneIndex,69,195);
		}
		
		drawImage(51+(y%10),60,195);
		drawImage(51+(z%10),51,195);	
	
	}
	
	/**
	*************** Start Block of functions for handling the map*********************
	* drawMap
	*/
	void drawMap( boolean showMap )
									{
		// Each cell is a 4 by 4 pixel square with the grid origin at (44,55); column x goes across
		// and row z goes down. Codes 1 and 3 share one colour and code 2 has another; other codes
		// are not drawn.
		if(showMap)
		{
			drawImage(61, 44,		54);
			drawImage(61, 86, 		54);
			drawImage(61, 44,		88);
			drawImage(61, 86,		88);
			drawImage(61, 44,		106);
			drawImage(61, 86,		106);
			for( int x = zeroIndex; x < 22; x++ )
			{
		    		for( int z = zeroIndex; z < 22; z++ )
			    {
		        if( tileMap[ z ][x]==oneIndex || tileMap[ z ][x]==threeIndex )
		        {
		          setColor(213,166,4);
		          fillRect( 44+(x*4), 55+(z*4), 4, 4 );
		        }
		        if( tileMap[ z ][x]==2 )
		        {
				  setColor( 255, 255, 128 );
		          fillRect( 44+(x*4), 55+(z*4), 4, 4 );
		        }
			    }
			}
			arrowFrame=(animTick%6);
			animTick++;
			/**
			* simulate a blinking pointer
			*/
			if( arrowFrame==oneIndex )
			{
				setColor( 255, 255, 255 );
				if( playerAngle==zeroIndex )
				{
					fillRect( 44+(playerCol*4), 55+(playerRow*4), 4, 2 );
					fillRect( 45+(playerCol*4), 57+(playerRow*4), 2, 2 );
				}
				if( playerAngle==90 )
				{
					fillRect( 44+(playerCol*4), 55+(playerRow*4), 2, 4 );
					fillRect( 46+(playerCol*4), 56+(playerRow*4), 2, 2 );
				}
				if( playerAngle==180 )
				{
					fillRect( 44+(playerCol*4), 57+(playerRow*4), 4, 2 );
					fillRect( 45+(playerCol*4), 55+(playerRow*4), 2, 2 );
				}
				if( playerAngle==270 )
				{
					fillRect( 46+(playerCol*4), 55+(playerRow*4), 2, 4 );
					fillRect( 44+(playerCol*4), 56+(playerRow*4), 2, 2 );
				}
			}
		}
	}
	
	void showMessage( int message)
								{
		
		setColor( 255, 255, 255 );
	
		// Text is drawn only on the frame it is called, so callers repeat it each frame for it to
		// stay on screen. Unknown codes draw nothing.
		switch(message)
		{
			case oneIndex:
				drawString("PLAYER need keycard", 2, 40);
			break;			
			case 2:
				drawString("PLAYER found keycard", 2, 40);
			break;
		
			case threeIndex:
				drawString("PLAYER is low on health", 2, 40);
			break;
			case 4:
				drawString("PLAYER: aaaargh!", 2, 40);
				drawString("GAME OVER", 61, 102);
			break;
			case 5:
				drawString("PLAYER found a secret", 2, 40);
			break; 
			case 6:
			    drawString("PLAYER picked up ammo", 2, 40);
				
			break;
			
			default:
			break;
		}
	}
	/**
	*	drawHud
	* draws behind weapons and anything else overlaying the level
	*
	*/
	void drawHud()
		{
		// The weapon is drawn between images 47 and 48 so it is layered between them.
		drawImage(47, 0, 0);
		drawWeapon(attackState);
		drawImage(48, 0, 171);
	}
	
	/**
	*	renderView
	*
	* ------------------------------------------------------------
	*	draws the status overlay over the view
	*------------------------------------------------------------
	*/
	
	void renderView( int angle )
								{
		setColor( 255, 255, 0 );
	
		drawHealthScore();
		drawCompass( angle );
		updateHurtFlash();
		
		
		// Icons vanish as soon as the item is used up, whatever the shown flags were set to.
		if( hasKey==false ) keycardShown = zeroIndex;
		if( hasGasmask==false ) gasmaskShown = zeroIndex;
		if( keycardShown== oneIndex )
						drawImage(16, 144, 11);		
		if( gasmaskShown==oneIndex )
						drawImage(19, 158, 11);
		if( health==zeroIndex )
						showMessage(4);
		// Reached after the exit on level 10 raises level to 11, leading to the save prompt.
		if (level==11)
					  requestScreen(13);	
	}
	
	
	void renderFrame()
								{
		drawMap( showMap ); //Overview of the level
		renderView( playerAngle%360 );
		
	}
	
	
	/**
	**********BeginMenuHandling***************
	*/
	
	void setMenuState(int cursor, int newScreen)
					{
		menuCursor=cursor;	
		screen=newScreen;	
	}
	
	void setScroll(int scroll, int newScrollMax)
					{
		textScroll=scroll;
		scrollMax=newScrollMax;
	}
	
	/**
	 * Rows 0 to 3 sit 27 pixels apart starting at y 83, matching drawMenuItem's rows 1 to 4.
	 */
	void drawMenuCursor(int row)
				{
		if(row==zeroIndex)
			drawImage(5, 28, 83);
		if(row==oneIndex)
			drawImage(5, 28, 110);
		if(row==2)
			drawImage(5, 28, 137);
		if(row==threeIndex)
			drawImage(5, 28, 164);
		
	}
	
	void resetHiscore()
					{
		hiscoreHolder[zeroIndex]=zeroIndex;
	}
	
	void updateHiscore( String name, int points)
						{
		// Keeps only the higher value; the name is not stored.
		if(points>hiscoreHolder[zeroIndex])
			hiscoreHolder[zeroIndex]=points;
	}
	/*
	*After we have set up and cleared the screen it is time to show the menu
	*/
	void drawMenuBackground( int menuAmount )
			{
		setColor( 0, 0, 0 );
		fillRect(0, 0, 128, 128 );
		drawImage(oneIndex, zeroIndex, 0 );
		drawImage(2, zeroIndex, 77 );
		drawImage(threeIndex, zeroIndex, 159);
		// Sets menuItemCount, which bounds the cursor in handleKeyPress. A value outside 1 to 4
		// draws no item slots and leaves the count unchanged.
		switch(menuAmount)
		{
		
			case oneIndex:
			drawImage(4,21,81);
			menuItemCount=oneIndex;
			break;
			case 2:
			drawImage(4,21,81);
			drawImage(4,21,108);
			menuItemCount=2;
			break;
			case threeIndex:
			drawImage(4,21,81);
			drawImage(4,21,108);
			drawImage(4,21,135);
			menuItemCount=3;
			break;
		
			case 4:
			drawImage(4,21,81);
			drawImage(4,21,108);
			drawImage(4,21,135);
			drawImage(4,21,162);
			menuItemCount=4;
			break;
		}
	}
	
	/**
	*Draws a menu item in one of the four menu rows
	*/
	public void drawMenuItem(String item, int number)
				{
		// Rows 1 to 4 are 27 pixels apart from y 89; any other number draws nothing.
		setColor( 255, 255, 255 );
		if(  number== oneIndex )
	 		drawString(item,48,89);
		if(  number== 2 )
	 		drawString(item,48,116);
		if(  number== threeIndex )
	 		drawString(item,48,143);
		if(  number== 4 )
	 		drawString(item,48,170);
	}
	
	/**
	** Screen codes
	** in drawScreen
	** 1. clear screen
	** 2. clear non black
	** 3. Main menu
	** 4. Playing Screen
	** 5. check Score screen
	** 6. settings
	** 7. play menu
	** 8. game over menu
	** 9. pause menu
	**
	**/
	void drawScreen(int screenCode)
		  {
		switch(screenCode)	
		{
			case oneIndex:
		 		drawImage(0, zeroIndex, zeroIndex);
				setRefreshMode(2);
			break;
		
			case 2:				
		 		drawImage(oneIndex, zeroIndex, zeroIndex);
				drawImage(2, zeroIndex, 77);
				drawImage(threeIndex, zeroIndex, 159);			
				setRefreshMode(2);
			break;
			case threeIndex:
				drawMenuBackground(4);
				drawMenuItem("Game", oneIndex);
				drawMenuItem("Options", 2);
				drawMenuItem("Help", threeIndex);
				drawMenuItem("Exit", 4);
				drawMenuCursor(menuCursor%4);			
			break;
			// Play: the background is drawn first, then updateFrame draws the scene and applies
			// the rules, then the weapon and the map and status overlays go on top.
			case 4:
				drawImage( 42, zeroIndex, 38-lookOffset);
				updateFrame();
				drawHud();
				renderFrame();		
			break;
			case 5: 
				drawMenuBackground(threeIndex);
				// The tally score is health plus twice the score; level - 1 is the level just
				// finished.
				drawMenuItem("Score :"+(health+(2*score)),oneIndex);		
				drawMenuItem("Level :"+(level-oneIndex), 2);		
				drawMenuItem("Next Level", threeIndex);
				drawMenuCursor(2);			         	
			break;
			case 6:
				setDifficulty(skill%3);
				drawMenuBackground(2);
				drawMenuItem("Skill : "+skillName,oneIndex);						
				drawMenuItem("Back", 2);
				drawMenuCursor(menuCursor%2);
			break;
			case 7:
				drawMenuBackground(4);
				drawMenuItem("New Game",oneIndex);
				drawMenuItem("Load Game", 2);
				drawMenuItem("Hiscore", threeIndex);
				drawMenuItem("Back", 4);
				drawMenuCursor(menuCursor%4);
				setColor( 255, 255, 255 );
			break;
			case 8:
				drawMenuBackground(2);
				drawMenuItem("restart",oneIndex);
				drawMenuItem("Back to menu", 2);
				drawMenuCursor(menuCursor%2);
				// Runs on every draw of the game-over menu, so the state is back at its start
				// values before restart is chosen.
				resetLevelState();
			break;
			case 9:
				drawMenuBackground(2);
				drawMenuItem("Back to game",oneIndex);
				drawMenuItem("Back to menu", 2);
				drawMenuCursor(menuCursor%2);
				checkCheat();
			break;
			// Help text scrolls by textScroll. The header, footer and menu images are drawn after
			// the text so they cover lines that scroll out of the window.
			case 10:
				setColor( 0, 0, 0 );
				fillRect(0, 77 ,176, 82 );
				scrollMax=230;
				setColor( 255, 255, 0 );
				drawString("Move through the",oneIndex,80-textScroll);
				drawString("corridors to find the",oneIndex,95-textScroll);
				drawString("exit.",oneIndex,110-textScroll);
				drawString("Find keys to",oneIndex,125-textScroll);
				drawString("unlock doors.",oneIndex,140-textScroll);
				drawString("Cross toxic pools with",oneIndex,155-textScroll);
				drawString("gasmasks.",oneIndex,170-textScroll);
				drawString("Movement",oneIndex,215-textScroll);
				drawString("Forward   = Key 2",oneIndex,230-textScroll);
				drawString("Backwards = Key 8",oneIndex,245-textScroll);	
				drawString("Left  = Key 4",oneIndex,260-textScroll);
				drawString("Right = Key 6",oneIndex,275-textScroll);
				drawString("Fire = 5/left soft key",oneIndex,320-textScroll);
				drawString("menu = right soft key",oneIndex,335-textScroll);
				drawString("Show map = 0",oneIndex,350-textScroll);
				drawString("Open object = 5",oneIndex,365-textScroll);
				drawString("Change weapon = 1",oneIndex,380-textScroll);
				drawString("look down = 7",oneIndex,395-textScroll);
				drawImage(oneIndex, zeroIndex, 0 );
				drawImage(threeIndex, zeroIndex, 159);
				drawImage(4,21,162);
				setColor( 255, 255, 255 );
				drawString("Back", 48, 170);	
				drawImage(5, 28, 164);	
				setColor( 255, 255, 255 );
	 			drawLine(130, 177, 130+8, 177);
				drawLine(130, 177, 130+4, 177-4);
	 			drawLine(130+8, 177, 130+4, 177-4);
				drawLine(130+9, 177-4, 130+17, 177-4);
				drawLine(130+9, 177-4, 130+9+4, 177);
				drawLine(130+9+8, 177-4, 130+9+4, 177);
	
			break;
			case 11:
				setColor( 0, 0, 0 );
				fillRect(0, 77 ,176, 82 );
				scrollMax=230;
				setColor( 255, 255, 0 );
				
				drawString("This hell is over.",oneIndex,80-textScroll);
				drawString("All demons are dead, you",oneIndex,95-textScroll);
				drawString("are still alive.Thanks to",oneIndex,110-textScroll);
				drawString("you , the world is onces",oneIndex,125-textScroll);
				drawString("again save.",oneIndex,140-textScroll);
	
				drawImage(oneIndex, zeroIndex, 0 );
				drawImage(oneIndex, zeroIndex, 0 );
				drawImage(threeIndex, zeroIndex, 159);
				drawImage(4,21,162);
				setColor( 255, 255, 255 );
				drawString("Back", 48, 170);	
				drawImage(5, 28, 164);	
				setColor( 255, 255, 255 );
	 			drawLine(130, 177, 130+8, 177);
				drawLine(130, 177, 130+4, 177-4);
	 			drawLine(130+8, 177, 130+4, 177-4);
				drawLine(130+9, 177-4, 130+17, 177-4);
				drawLine(130+9, 177-4, 130+9+4, 177);
				drawLine(130+9+8, 177-4, 130+9+4, 177);
	
			break;
			case 12:
				setColor( 0, 0, 0 );
				fillRect(0, 77 ,176, 82 );
				setColor( 255, 255, 0 );
				
				drawString("Your Hiscore is:",oneIndex,80);
				setColor( 255, 255, 255 );
				drawString(""+hiscoreHolder[zeroIndex],oneIndex,95);
				drawImage(oneIndex, zeroIndex, 0 );
				drawImage(threeIndex, zeroIndex, 159);
				drawImage(4,21,162);
				setColor( 255, 255, 255 );
				drawString("Back", 48, 170);	
				drawImage(5, 28, 164);	
			break;
			case 13:
				drawMenuBackground(2);
				drawMenuItem("save",oneIndex);
				drawMenuItem("don't save", 2);
				drawMenuCursor(menuCursor%2);
			break;
		}
	}
	
	protected boolean hasSoftKeys()
							{return true;}
	
	protected void  paintScreen()
						{
	
	
		// While resources are loading, only a status bar is drawn; otherwise the current screen
		// code is painted.
		if(isLoading())
		{
	    		setColor( zeroIndex, zeroIndex, zeroIndex );
	    		fillRect( zeroIndex, 188, 208, 19);		
	    		setColor( 255, 255, 0 );
	    		drawString("Loading... Please wait.", 11, 193);		    		
		}
		else{
	    		drawScreen(screen);				
		}			
	}
	
	protected void initMenu()
			{
		// Asks for change code 2 and zeroes the best score; a later load can restore it through
		// persistState.
		configure(3);
		loadResource("/menu", 0);
		requestScreen(2);
		resetHiscore();
	}
	
	protected void changeScreen(int number)
			{
		// Each request code sets up one screen. The codes given to setMenuTarget are this switch's
		// own cases, for example main menu items 5 (play menu), 8 (settings), 12 (help) and 18
		// (quit).
		switch(number)
		{
			case oneIndex:
		 		setRefreshMode(oneIndex);
		 	break;
		 	case 2:		
		 		loadImages("/intro", 6);
		 		setupMenu(oneIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
	 			setMenuTarget(zeroIndex, threeIndex, -oneIndex);
				setRefreshMode(2);
				screen=oneIndex;			         	
			break;
			case threeIndex:		
		 		loadImages("/intro", 6);
		 		setupMenu(oneIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(zeroIndex, 4, -oneIndex);
				screen=2;			         	
			break;
			case 4:			
				loadImages("/intro", 6);
				resetLevelState();
				setMenuState(zeroIndex, threeIndex);
				setupMenu(4, 20, 2, getMenuWidth(), 14, oneIndex);
		 		setMenuTarget(zeroIndex, 5, oneIndex);
				setMenuTarget(oneIndex, 8, oneIndex);
	 			setMenuTarget(2, 12, oneIndex);
				setMenuTarget(threeIndex, 18, -oneIndex);
			break;
			case 5:
		 		loadImages("/intro", 6);
				resetLevelState();
				setMenuState(zeroIndex, 7);
				setupMenu(4, 20, 2, getMenuWidth(), 14, -oneIndex);
		 		setMenuTarget(zeroIndex, 6, oneIndex);
				setMenuTarget(oneIndex, 15, oneIndex);
	 			setMenuTarget(2, 14, oneIndex);
				setMenuTarget(threeIndex, 4, -oneIndex);
				setRefreshMode(2);
			break;
			// Starts the current level: maps are loaded for `level`, and keycard and gasmask are
			// cleared so items never carry between levels.
			case 6:
				reserveImages(69);
				loadImages("/cell", 69);
				loadCeilingMap( level );
				loadWorldMap( level );
				hasGasmask = false;
				hasKey = false;
				setMenuState(zeroIndex, 4);
			break;
			case 7: 
		 		loadImages("/intro", 6);
				setMenuState(zeroIndex, 5);	
				// The tally screen and game over both submit health plus twice the score as a
				// hiscore.
				updateHiscore("Player", (health+(2*score)));
				setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(zeroIndex, 16, -oneIndex);	
				setRefreshMode(2);			         	
			break;
			case 8:
				loadImages("/intro", 6);
				setMenuState(zeroIndex, 6);
				setupMenu(2, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(oneIndex, 4, -oneIndex);				
				setRefreshMode(2);
			break;
			case 9:
				loadImages("/intro", 6);
				setMenuState(zeroIndex, 8);
				updateHiscore("Player", (health+(2*score)));
                setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(zeroIndex, 6, oneIndex);	
				setMenuTarget(oneIndex, 4, -oneIndex);
				setRefreshMode(2);
			break;
			case 10:
		 		loadImages("/intro", 6);
				setMenuState(zeroIndex, 9);
   				setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
  				setMenuTarget(zeroIndex, 11, oneIndex);	
   				setMenuTarget(oneIndex, 4, oneIndex);
				setRefreshMode(2);
			break;
			// Resumes play after pause without reloading the maps, so the level state is kept.
			case 11:
		 		loadImages("/cell", 69);
				setMenuState(zeroIndex, 4);
			break;
			case 12:
				loadImages("/intro", 6);		 						
				setScroll(zeroIndex, zeroIndex);
				setMenuState(zeroIndex, 10);	
 				setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(zeroIndex, 4, -oneIndex);	
				setRefreshMode(2);				         	
			break;
			case 13:
		 		loadImages("/intro", 6);
				resetLevelState();
				setScroll(zeroIndex, zeroIndex);
				setMenuState(zeroIndex, 11);
	 			setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
				setMenuTarget(zeroIndex, 4, -oneIndex);	
				setRefreshMode(2);				         	
			break;
			case 14:
		 		loadImages("/intro", 6);
				setMenuState(zeroIndex, 12);
				setupMenu(oneIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
			   	setMenuTarget(zeroIndex, 4, -oneIndex);	
					setRefreshMode(2);	
													         	
			break;
			case 15:
				hasGasmask = false;
				hasKey = false;	
				// If loading fails, the state is reset and level 1 starts instead.
				try{
					loadGame(oneIndex);
					reserveImages(69);			
					loadImages("/cell", 69);
					loadCeilingMap( level );
					loadWorldMap( level );
					hasGasmask = false;
					hasKey = false;
					setMenuState(zeroIndex, 4);
				}
				catch(Exception e)
				{
		                reserveImages(69);
		                loadImages("/cell", 69);
		                resetLevelState();
		                loadCeilingMap( level );
		                loadWorldMap( level );
		                hasGasmask = false;
		                hasKey = false;
		                setMenuState(zeroIndex, 4);
				}
			break;
			case 16: loadImages("/intro", 6);
				setMenuState(zeroIndex, 13);	
			 	setupMenu(threeIndex, 20, 2, getMenuWidth(), 14, -oneIndex);
		         setMenuTarget(zeroIndex, 17, oneIndex);				
				 setMenuTarget(oneIndex, 6, -oneIndex);	
				 setRefreshMode(2);
				
			break;
			case 17: 
				
				// A failed save is ignored and play goes on to the next level, which was already
				// counted when the exit was reached.
				try
				{
					saveGame(oneIndex);	
				}
				catch(Exception e){}
				reserveImages(69);
		  		loadImages("/cell", 69);
		  		loadCeilingMap( level );
		  		loadWorldMap( level );
		  		hasGasmask = false;
		  		hasKey = false;
		  		setMenuState(zeroIndex, 4);			
			break;
			case 18:
				quit();
			break;
		}
	}
	
	protected void handleKeyPress(int status, int key)
	{
		// Off the play screen, keys move the cursor within the current item count. On settings row
		// 0 the right key raises skill. On the help and ending screens up and down scroll by 50;
		// up stops at 0, and down runs while the offset is at most scrollMax, so with 230 it stops
		// at 250. Fire requests the main menu.
		if (screen!=4) { 
			if(status ==eventKeyPressed)
			{
		   		if(key==keyRight && screen==6 && menuCursor==zeroIndex)skill++;
				if((key==keyUp && menuCursor!=zeroIndex)||(key==keyUpAlt && menuCursor!=zeroIndex))menuCursor--;
				if((key==keyDown && menuCursor!=menuItemCount-oneIndex)||(key==keyDownAlt && menuCursor!=menuItemCount-oneIndex))menuCursor++;
				if(screen==10 && key==keyUp ||screen==11 && key==keyUp)
					{if(textScroll>=50) textScroll-=50; else textScroll=zeroIndex;}
				if(screen==10 && key==keyDown||screen==11 && key==keyDown)
					{if((textScroll<=scrollMax)) textScroll+=50;}
				if(screen==10 && key==keyFire || screen==11 && key==keyFire)
					requestScreen(4);
			}
		}
		if(screen==4 && dead==false)
		{
		    	if(status ==eventKeyPressed)
		    	{
		        	// Turning adds or subtracts 90 and wraps, so 270 + 90 gives 0 and 0 - 90 gives
		        	// 270.
		        	if(key==keyUp || key==keyUpAlt)moveAlongAngle(zeroIndex, playerAngle);
		        	if(key==keyDown || key==keyDownAlt)moveAlongAngle(oneIndex, playerAngle);
		        	if(key==keyLeft|| key==keyLeftAlt)
		        	{
		        				    playerAngle+=90;
		        				    if(playerAngle>270) playerAngle=zeroIndex;
		        	}
		        	if(key==keyRight || key==keyRightAlt)
		        	{
		        				    playerAngle-=90;
		        				    if(playerAngle<zeroIndex) playerAngle=270;
		        	}
		        	if(key==keyFire|| key==keyFireAlt|| key==keySoftLeft) //Key to fire and other action
		        	{
	
						// Enemies are hit with the weapon state from before this press; 0 then
						// becomes 1 and 3 becomes 4. The second if cannot see the first one's
						// result, since 1 is not 3.
						hitEnemies(attackState); //Hit enemies in view
						if(attackState==zeroIndex) attackState=oneIndex;	//Fire
						if(attackState==threeIndex) attackState=4;	//Fire second weapon
						fireHeld=oneIndex;
		        	}
		        	if(key==keyMap)showMap=true;
		        	// Fire also counts as the action key, so holding it in front of a door both
		        	// fires and opens.
		        	if(key==keyFireAlt || key==keyFire) actionHeld=true;
		        	if(key==keyWeapon)
		        	{
					  	if(attackState==zeroIndex) attackState=threeIndex;	//Second weapon
					  	else attackState=zeroIndex;	 					  
		        	}
		        	if(key==keySoftRight)requestScreen(10); 
		        	if(key==keyLookDown)				lookingDown=true;	
		    	}
		    	if(status==eventKeyReleased)
		    	{
		        	if(key==keyFire|| key==keyFireAlt|| key==keySoftLeft)
		        	{
	
						if(attackState==oneIndex) attackState=zeroIndex; //Stop firing
						if(attackState==4) attackState=threeIndex; //Stop firing second weapon
							fireHeld=zeroIndex;
		        	}
		        	if(key==keyMap)showMap=false;
		        	if(key==keyFireAlt || key==keyFire) actionHeld=false;
		        	
		        	if(key==keyLookDown)				lookingDown=false;	
		    	}   
		
		}
		if(screen==4 && dead==true )
		{
			if(status==eventKeyPressed)
			{
				// While dead, any key with a nonzero code requests the game-over screen.
				if(key==zeroIndex){}else{requestScreen(9);}
			} 
		}
		if(screen==9 && dead==false)
			{
			if(status==eventKeyPressed)
				{
				// On the pause screen, presses are counted for checkCheat and updateHurtFlash;
				// release does nothing.
				if(key==keyRightAlt)cheatPresses++;
				if(key==keyFireAlt)flashPresses++;			
				}
			if(status==eventKeyReleased)
				{
				if(key==keyRightAlt){}
				if(key==keyFireAlt){}
				}
			}
	}
}
