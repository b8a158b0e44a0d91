package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public int cameraX;
    public int cameraY;
    public int selectedIndex;
    public short screenWidth;
    public short screenHeight;
    public short[] flagArray;
    public short[] itemIds;
    public short[] tileMap;
    /** 游戏状态 */
    public static byte gameState = -1;
    public byte gameState2;
    public boolean isBossFight = false;
    public boolean dialogOpen = false;
    public boolean hasSavedGame = false;
    private static Font hudFont;
    public Actor player;
    public PlayerActor gameData;
    public BattleScreen battleScreen;
    public int frameIndex;
    public Effect2[] effects2;
    public UpgradeScreen spriteSheet;
    public Image[] effectImages = new Image[90];
    public Image[] tileImages = new Image[18];
    public Image background;
    public Image[] uiImages = new Image[14];
    public Image[] uiImages2 = new Image[18];
    public Image[] abilityImages = new Image[3];
    public Image[] iconImages = new Image[7];
    public static final String[] hintMessages;
    public byte[] keyStates = new byte[3];
    public int[] experience = new int[3];
    public byte[] prevKeyStates = new byte[3];
    public int[] prevKeyTimes = new int[3];
    public boolean canMove = true;
    public boolean canAttack = false;
    public int cameraFocus;
    public static int randomSeed;
    public static final byte[] waveOffsets;
    public static final byte[] bobOffsets;
    public boolean isJumping;
    public boolean cooldownWarning;
    public boolean fireUnusableWarning;
    public static int deathTimer;
    public static int fadeTimer;
    public boolean blockedExit;
    public static byte[] flagBits;
    public String[] trapHints;
    public int[] mechanismRect;
    public int[] exitRect;
    public boolean isNight;
    public boolean isFading;
    public byte orbMessageIndex;
    public String[] orbMessages;
    private int holdTicks;
    private int bgScroll2;
    private byte flashCount;
    public int activeNpc;
    public Item[] missiles;
    public String[][] missionTexts;
    public String[][] gemInfo;
    public byte[][] gemBonuses;
    public String[] abilityNames;
    public boolean bossActive;

	/**
	 * Draws the overlay for one layer id. Each timed case clears its own flag when its counter
	 * runs out, so messages expire only while this is called every frame.
	 */
	private void drawOverlay(Graphics g, int tableId)
	{
		switch (tableId)
		{
		case 0:
			if(bossActive)
			{
			    ImageDraw.resetClip(g);
		    	// The seed advances every frame and wraps to 0 after the last index, so
		    	// waveOffsets[randomSeed] stays in range.
		    	if(randomSeed++ >= waveOffsets.length - 1)
		    	{
		    		randomSeed = 0;
		    	}
		    	// cameraFocus cycles 0..3 and picks a 29-pixel column of effectImages[66] through
		    	// bobOffsets, so bobOffsets needs at least four entries. waveOffsets adds the
		    	// vertical bob.
		    	g.drawRegion(effectImages[66],
		    		bobOffsets[cameraFocus] * 29, 0, 29, 29, 0, player.posX - cameraX - 15, player.posY - cameraY - 70 + waveOffsets[randomSeed], 20);
		    	cameraFocus = (cameraFocus > 2) ? 0 : cameraFocus + 1;
		    	return;
			}
			break;
		case 2:
			if(gameState == 0 && gameState2 == 0)
			{
				int index = 0;
				if(UpgradeScreen.data[1] == 1 && flagBits[0] == 0)
				{
					index = 0;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					// y is screenHeight / 2 - 110, e.g. 50 on a 320-pixel screen. Anchor 17 is TOP
					// | HCENTER. The three checks are independent, so more than one box can be
					// drawn in a frame, with the later one on top.
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
				if(flagBits[0] == 2 && flagBits[1] != 2)
				{
					index = 1;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
				if(flagBits[1] == 2 && flagBits[2] == 0)
				{
					index = 2;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
			}				
			break;
		case 4:	
			if(PlayerActor.gotTicket)
			{
				ImageDraw.resetClip(g);
				// deathTimer and fadeTimer are static and shared by every timed overlay here. The
				// text rises one pixel per frame and flashes by fadeTimer parity. Each message
				// clears after 51 frames. Only one pickup shows at a time: the ticket first, then
				// herbs, then boxes.
				if(fadeTimer++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得游戏卷", player.posX - 50 - cameraX , player.posY - 60 - deathTimer - cameraY, 20);
				if(deathTimer >= 50)
				{
					PlayerActor.gotTicket = false;
					fadeTimer = 0;
					deathTimer = 0;
				}
				else 
				{
					deathTimer ++;
				}
			}
			else if (PlayerActor.gotHerbs)
			{
				ImageDraw.resetClip(g);
				if(fadeTimer++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得 "+ BattleScreen.herbCount +" 棵萱草", player.posX - 50 - cameraX , player.posY - 60 - deathTimer - cameraY, 20);
				if(deathTimer >= 50)
				{
					PlayerActor.gotHerbs = false;
					fadeTimer = 0;
					deathTimer = 0;
				}
				else 
				{
					deathTimer ++;
				}
			}
			else if(PlayerActor.gotBoxes)
			{
				ImageDraw.resetClip(g);
				if(fadeTimer++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得 " + BattleScreen.boxCount + " 个锦盒", player.posX - 50 - cameraX , player.posY - 60 - deathTimer - cameraY, 20);
				if(deathTimer >= 50)
				{
					PlayerActor.gotBoxes = false;
					fadeTimer = 0;
					deathTimer = 0;
				}
				else 
				{
					deathTimer ++;
				}
			}
			break;
		case 5:
			switch(gameState)
			{
			case 0:
				// mechanismRect is the trigger rectangle for trapHints 3..5. In case 11, exitRect triggers
				// lines 0..2.
				if(Sprite.intersects(mechanismRect, gameData.getBorder(false))){
					drawPanelFrame(g, 32, 55);
					g.setClip(0, 0, 240, 320);
					g.setColor(0xf6c709);
					for(int i = 3; i < 6; ++i)
					{
						drawOutlinedText(g, trapHints[i], 120, 72 + (i - 3) * 20,
							 17, 0xf6c70a, 0);
					}
				}	
				break;
			case 6:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "贼头", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0xf4940b);
				// Offsetting by two widths of 王 places the count after the two-character label.
				// The four-character label below uses four widths.
				drawOutlinedText(g, battleScreen.killCount + "/4", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0xf4940b);
				break;
			case 10:
				drawDoorEscape(g);
				break;
			case 15:
			case 14:		
			case 13:				
			case 12:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "萱草", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0xf4940b);
				drawOutlinedText(g, BattleScreen.herbCount + "/3", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0xf4940b);
				break;
			case 24:			
			case 25:
			case 26:
			case 27:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "遗诏锦盒", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0x0ba5c6);
				drawOutlinedText(g, "" + BattleScreen.boxCount + "/3", 4  + hudFont.stringWidth("王")* 4 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x0ba5c6);
				break;
			case 36:			
			case 37:
			case 38:
			case 39:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "粮仓", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0x0ba5c6);
				drawOutlinedText(g, BattleScreen.granaryCount + "/3", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x0ba5c6);
				break;
			default:
				break;
			}
			// Each active warning advances the shared deathTimer. A warning shown alone stays up
			// for 19 frames.
			if(isJumping)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("魔法不足", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.deathTimer >= 18)
				{
					deathTimer = 0;
					isJumping = false;
				}
				else{this.deathTimer += 1;}				
			}
			if(cooldownWarning)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("冷却时间未达到", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.deathTimer >= 18)
				{
					deathTimer = 0;
					cooldownWarning = false;
				}
				else{this.deathTimer += 1;}				
			}	
			if(isBossFight)
			{
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 32, 55);
				g.setColor(0xffffff);
				drawOutlinedText(g, "请回到粮车附近", getWidth()/2, 83,
				 		 17, 0xe5e9d0, 0xe82000);	
			}
				
			break;
		case 7:
			if(blockedExit)
			{
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 35, 55);
				g.setColor(0xd87070);
				g.drawString(hintMessages[3], screenWidth / 2, 68, 17);	
				g.drawString(hintMessages[4], screenWidth / 2, 88, 17);	
				g.drawString(hintMessages[5], screenWidth / 2, 108, 17);	
				// Stays up for 51 frames, then clears its flag and both shared timers.
				if(deathTimer >= 50)
				{
					blockedExit = false;
					fadeTimer = 0;
					deathTimer = 0;
				}
				else
				{
					deathTimer += 1;
				}
			}
			break;
		case 9:
			if(PlayerActor.showItemMessage)
			{
				ImageDraw.resetClip(g);
				if(fadeTimer++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString(orbMessages[orbMessageIndex], player.posX - 50 - cameraX , player.posY - 60 - deathTimer - cameraY, 20);
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 32, 55);
				g.setColor(0xffffff);
				g.drawString(hintMessages[4 + orbMessageIndex], screenWidth / 2, 76, 17);						

				if(deathTimer >= 50)
				{
					PlayerActor.showItemMessage = false;
					fadeTimer = 0;
					deathTimer = 0;
				}
				else 
				{
					// Stepping by 2 makes the text rise faster and ends this message after 26
					// frames. orbMessageIndex selects both the floating text and hintMessages[4 + orbMessageIndex].
					deathTimer +=2;
				}
			}
			break;
		case 11:
			if(gameState == 3 && Sprite.intersects(exitRect, gameData.getBorder(false))
					&& !isNight)
			{	
				drawPanelFrame(g, 32, 55);
				g.setClip(0, 0, 240, 320);
				g.setColor(0xf6c709);
				for(int i = 0; i < 3; ++i)
				{
					g.drawString(trapHints[i], 120, 76 + i * 20, 17);
				}
			}
			break;
		case 12:
			if(fireUnusableWarning)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("烈龙焰无法使用", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.deathTimer >= 18)
				{
					deathTimer = 0;
					fireUnusableWarning = false;
				}
				else{this.deathTimer += 1;}				
			}	
			break;
		default:
			break;
		}			
	}

	    public final void drawDoorEscape(Graphics pGraphics)
	    {
	    	if(isFading)
	    	{
		        ImageDraw.resetClip(pGraphics);
		        drawPanelFrame(pGraphics, 35, 55);
		        // 16777215 is 0xFFFFFF, white.
		        pGraphics.setColor(16777215);
		        drawOutlinedText(pGraphics, "打开闸门救出", screenWidth / 2, screenHeight / 2 - 75, 17, 0xf3d50a, 0);
		        drawOutlinedText(pGraphics, "格格", screenWidth / 2, screenHeight / 2 - 75 + 20, 17, 0xf3d50a, 0);
	    	}
	    }
	    
	    private void drawHealPrompt(Graphics g){
	    	drawPanelFrame(g, 35, 55);
	    	
	    	ImageDraw.resetClip(g);
	    	drawOutlinedText(g, "是否回血回魔?",120, 90,17, 0xe5e9d0, 0xe82000);
	    	drawOutlinedText(g, "是",90, 120,17, 0xe5e9d0, 0xe82000);
	    	drawOutlinedText(g, "否",150, 120,17,0xe5e9d0, 0xe82000);
	    }
	    	     
	    public final void drawCollisionBoxes(final Graphics g)
	    {
	    	ImageDraw.resetClip(g);
	        g.setColor(16711680);
	        if(ResourceLoader.objectMapK != null)
	    	for(int i = 0; i < ResourceLoader.objectMapK.length; ++i)
	    	{
	        	// Each objectMapK row is x, y, width, height in map coordinates, shifted by the
	        	// camera. The colour set above is 0xFF0000, red.
	        	g.drawRect(ResourceLoader.objectMapK[i][0] - cameraX, (ResourceLoader.objectMapK[i][1] - cameraY), ResourceLoader.objectMapK[i][2],
	        			ResourceLoader.objectMapK[i][3]);
	    	}
	        ImageDraw.resetClip(g);
	    }
	    
	    
	    private void drawHarms(Graphics g){
	    	if(effects2 != null){
	        	int i = 0;
	        	// A null slot in effects2 throws inside the loop. The catch then ends the pass at
	        	// that slot and only logs it.
	        	try
	        	{
	        		for(i = 0; i < effects2.length; ++i)
	        		{	       	
	        			if(effects2[i].active)
	        			{
	        	    		 if (rectsOverlap(effects2[i].getBounds(), getViewRect())) {
	        	    			 if(effects2[i].type == 12 && effects2[i].actionState == 0)
	        	    			 {
	        	    				 // Returning here ends the whole pass, so effects later in the
	        	    				 // array are not drawn this frame. Type-12 effects in state 0
	        	    				 // are drawn by drawRageHarms instead.
	        	    				 return;
	        	    			 }
	        	    			 effects2[i].paint(g);
	        	             }	        				
	        			}
	        		}
	        	}catch(final Exception ex)
	        	{
	        		System.out.println(" ex = " + ex +" bug = " + (-1) + "  harmCut.length = " + effects2.length);
	        	}
	        } 	
	    }
	    
	    private void drawRageHarms(Graphics g){
	    	if(effects2 != null){
	        	int i = 0;
	        	try
	        	{
	        		for(i = 0; i < effects2.length; ++i)
	        		{	       	
	        			if(effects2[i].active)
	        			{
	        	    		if (rectsOverlap(effects2[i].getBounds(), getViewRect())
	        	    				&& effects2[i].type == 12
	        	    				&& effects2[i].actionState == 0) 
	        	    		{
	        	                effects2[i].paint(g);
	        	             }	        				
	        			}
	        		}
	        	}catch(final Exception ex)
	        	{
	        		System.out.println(" ex = " + ex +" bug = " + (-1) + "  harmCut.length = " + effects2.length);
	        	}
	        } 	
	    }

	 /**
	  * Draws activeNpc as a number followed by a suffix image, and clears it once it has stayed
	  * the same for 15 frames. code records the last step reached, for the log line.
	  */
	 private void drawLinkAttack(Graphics pGraphics)
	 {
		 int code = 0;
	        try
			{	      
				if(activeNpc != 0)
				{
					pGraphics.setClip(0, 0, 240, 320);	           
					code = 1;
			        
			        // Each entry is an index into uiImages2 that picks the suffix image for one
			        // blink frame.
			        final byte[] temp = {12, 12, 14, 14, 14, 12, 12};
			        // The suffix blinks only in the first 7 frames after the count last changed.
			        // After that it stays on image 12.
			        if(bgScroll2 < temp.length)
		        	{
			        	code = 2;
			        	byte fire = 0;
		        		// flashCount walks 0..6. On reaching 7 it resets, and index 0 is shown for
		        		// two frames in a row, so one blink cycle is 8 frames.
		        		if(flashCount < temp.length)
		        		{
		        			fire = flashCount++;
		        		}
		        		else 
		        		{
		        			fire = 0;	
		        			flashCount = 0;
		        		}
						if(temp[fire] == 12)
						{	
							code = 3;
				        	ImageDraw.drawNumber(pGraphics, uiImages2[13], 150, 65,
				        			16, 16, activeNpc,
				        			Graphics.TOP | Graphics.HCENTER);
				        	code = 4;
				        	pGraphics.drawImage(uiImages2[12],
				        			173, 59, Graphics.TOP | Graphics.LEFT);
				     	
						}						
						else
						{
							code = 5;
				        	ImageDraw.drawNumber(pGraphics, uiImages2[13], 150, 65,
				        			16, 16, activeNpc, Graphics.TOP | Graphics.HCENTER);
				        	code = 6;
				        	pGraphics.drawImage(uiImages2[14] ,
				        			173, 59, Graphics.TOP | Graphics.LEFT);
				        	
						}
		        	}
		        	else 
		        	{
			        	code = 7;
			        	ImageDraw.drawNumber(pGraphics, uiImages2[13], 150, 65,
			        			16, 16, activeNpc, Graphics.TOP | Graphics.HCENTER);
			        	code = 8;
			        	pGraphics.drawImage(uiImages2[12],
			        			173, 59, Graphics.TOP | Graphics.LEFT);
		        	}
			    
					// While hasSavedGame is set, this returns before holdTicks is updated, so the
					// 15-frame hold neither advances nor restarts.
					if(hasSavedGame)
					{
						return;
					}
					// the count is cleared once it stays unchanged for 15 frames
			        if(holdTicks == activeNpc)
			        {
			        	code = 9;
			        	bgScroll2++;
			        	if(bgScroll2 >= 15)
			        	{
			        		findFreeSpirit();
							code = 11;
			        		bgScroll2 = 0;
			        	    activeNpc = 0;
			        	}
			        }
			        else
			        {
			        	bgScroll2 = 0;
			        }
				}
		        
				holdTicks = activeNpc;	
			}catch(final Exception ex)
			{
				System.out.println("    drawLinkAttack  er =" + ex + "        ,  debug  = " + code);
			}
	        
	    }
	    
	    /**
	     * Scans from 0 and returns the first slot that is null or inactive. A null slot gets a new
	     * Item first, so the returned slot is never null. Returns -1 when every slot holds an
	     * active Item.
	     */
	    public final int findFreeSpirit(){
	    	for(int i = 0; i < missiles.length; ++i)
	    	{
	    		if(missiles[i] == null)
	    		{
	    			missiles[i] = new Item();
	    			return i;
	    		}
	    		if(missiles[i].active == false)
	    		{
	    			return i;
	    		}
	    	}
	    	return -1;
	    }
	    
	    private void drawAbilityMenu(Graphics g){
	    	g.setClip(0, 0, 240, 320);
	    		for(int i = 0; i < 4; ++i)
	    		{
	    			// Draws four rows 48 px apart. Normal rows use the lower 32-pixel band of
	    			// tileImages[0] and the label strips at i * 17 in tileImages[1]. The
	    			// selected row is then redrawn with the top band and the label strips starting
	    			// at 68 = 4 * 17.
	    			ImageDraw.drawRegion(g, 0, 32, 186, 32, 27, 60 + i * 48, 0, tileImages[0]);
	    			ImageDraw.drawRegion(g, 0, i * 17, 80, 17, 80, 68 + i * 48, 0, tileImages[1]);				
	    		}
	            ImageDraw.drawRegion(g, 0, 0, 194, 32, 27, 60 + selectedIndex * 48, 0, tileImages[0]);
	            ImageDraw.drawRegion(g, 0, 68 + selectedIndex * 17, 80, 17, 80, 68 + selectedIndex * 48, 0, tileImages[1]);	
	    		
	    }
	    private void drawStatusPanel(Graphics g){
	    	g.setClip(0, 0, 240, 320);
	    	// The two halves are centred on the 240 x 320 screen, with the left x at (240 - 2 *
	    	// width) / 2.
	    	g.drawImage(tileImages[0], (240 - (tileImages[0].getWidth() * 2)) / 2, (320 - tileImages[0].getHeight())/2, Graphics.TOP | Graphics.LEFT);
	    	// second half is the first one mirrored
	    	g.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), 2, (240 - (tileImages[0].getWidth() * 2)) / 2 + tileImages[0].getWidth(), (320 - tileImages[0].getHeight())/2, Graphics.TOP | Graphics.LEFT);
	    	ImageDraw.resetClip(g);
	    	// tileImages[5] holds six equal strips stacked vertically, and this draws the fifth
	    	// one (index 4).
	    	ImageDraw.drawRegion(g, 0, 4 * (tileImages[5].getHeight() / 6), tileImages[5].getWidth(), tileImages[5].getHeight() / 6, 102, 106, 0, tileImages[5]);
	   	 	ImageDraw.resetClip(g);
	    	g.drawImage(tileImages[10], 82, 128, 20);
	    	g.setColor(0xb9061f);
	    	for(int i = 0; i < 4; ++i)
	    	{
	    		// missionTexts[statusPage] needs seven entries: 0..3 for the left column and 4..6
	    		// for the right.
	    		g.drawString(missionTexts[BattleScreen.statusPage][i], 72, 142 + i * 20, Graphics.TOP | Graphics.LEFT);
	    	}
	    	for(int i = 0; i < 3; ++i)
	    	{
	    		g.drawString(missionTexts[BattleScreen.statusPage][4+i], 92, 130 + i * 20,Graphics.TOP | Graphics.LEFT);
	    	}		
	    }
		private void drawSavePrompt(Graphics g){
			drawPanelFrame(g, 35, 55);
			ImageDraw.resetClip(g);
			drawOutlinedText(g, "是否记录储存?",120, 90,17, 0xe5e9d0, 0xe82000);
			drawOutlinedText(g, "是",90, 120,17, 0xe5e9d0, 0xe82000);
			drawOutlinedText(g, "否",150, 120,17,0xe5e9d0, 0xe82000);
		}
			   
		/** 状态介绍 */
		private void drawStatusScreen(Graphics g)
		{
			ImageDraw.resetClip(g);
			g.drawImage(background, 0, 0,
					     Graphics.TOP | Graphics.LEFT);
			this.drawBackground2(g);

			ImageDraw.drawRegion(g, 0, 0,
					     uiImages[5].getWidth(),
					     uiImages[5].getHeight(),
					     120 - (uiImages[5].getWidth()),
					     16, 0, uiImages[5]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[5].getWidth(),
				     uiImages[5].getHeight(),
				     120,
				     16, 1, uiImages[5]);		
			// Subtraction binds tighter than >>, so this x is (240 - icon image width) / 2,
			// centred on the whole image width, not on the region width.
			ImageDraw.drawRegion(g, UpgradeScreen.spriteRects[3][0], UpgradeScreen.spriteRects[3][1],
										UpgradeScreen.spriteRects[3][2], UpgradeScreen.spriteRects[3][3], 240 - iconImages[0].getWidth() >> 1, 19, 0,
										iconImages[0]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30,
				     112, 0, uiImages[7]);		
			ImageDraw.drawRegion(g, 0, 0, uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30 + uiImages[7].getWidth(),
				     112, 1, uiImages[7]);
					
			ImageDraw.drawRegion(g, 0, 42,
					uiImages[6].getWidth(),
					62,
				     30,
				     222, 0, uiImages[6]);
			
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30,
				     217, 0, uiImages[7]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30 + uiImages[7].getWidth(),
				     217, 1, uiImages[7]);		
			ImageDraw.drawRegion(g, 0, 0,
				     56,
				     24,
				     64,
				     102, 0, uiImages[4]);		
			ImageDraw.drawRegion(g, 0, 0,
				     56,
				     24,
				     120,
				     102, 1, uiImages[4]);		
			ImageDraw.resetClip(g);
			g.drawImage(abilityImages[1], 120, 107, 17);
			for(int i = 0; i < 6; ++i)
			{
				// abilityImages[0] is a 3 by 2 sheet. Cell i uses column i % 3 and row i / 3, and
				// cells are placed 48 px apart across and 72 px down. For example, i = 4 lands at
				// 101, 130.
				ImageDraw.drawRegion(g,
						(i % 3) * (abilityImages[0].getWidth() / 3),
						 (i / 3) * (abilityImages[0].getHeight() / 2),
						 abilityImages[0].getWidth() / 3,
						 (abilityImages[0].getHeight() / 2),
						 53 + (i % 3)* 48,
						 58 + (i / 3)* 72, 
						 0, abilityImages[0]);		
			    ImageDraw.resetClip(g);
			    g.drawImage(abilityImages[2], 51 + (i % 3)*48, 56 + (i / 3) * 72, 20);
			}
			// Frames the chosen skill in the top row (y 56) and the chosen ability in the bottom
			// row (y 128, 72 lower).
			ImageDraw.drawRegion(g, 0, 49,
					42,
					42,
					51 + PlayerActor.skillIndex * 48,
					56, 0, uiImages[8]);
			ImageDraw.drawRegion(g, 0, 49,
					42,
					42,
					51 + PlayerActor.abilityIndex * 48,
					128, 0, uiImages[8]);
			this.paintSecondaryAnim(g, 3, 113, 40);
			this.paintSecondaryAnim(g, 2, 113, 172);
			// selectedIndex 0 or 1 moves the side markers onto the skill row or the ability row.
			this.paintSecondaryAnim(g, 1,  32, 71 + selectedIndex * 72);
			this.paintSecondaryAnim(g, 0, 192,71 + selectedIndex * 72);
			advanceSecondaryAnim();
			ImageDraw.drawRegion(g, spriteSheet.partRects[0][0], spriteSheet.partRects[0][1],
					spriteSheet.partRects[0][2], spriteSheet.partRects[0][3], 35, 180,
								  0, iconImages[3]);

			if(canMove)
			{
				ImageDraw.drawRegion(g, spriteSheet.partRects[1][0], spriteSheet.partRects[1][1],
						spriteSheet.partRects[1][2], spriteSheet.partRects[1][3],
						37, 185, 0, iconImages[3]);			
				ImageDraw.drawRegion(g, spriteSheet.partRects[1][0], spriteSheet.partRects[1][1],
										spriteSheet.partRects[1][2], spriteSheet.partRects[1][3],
										183, 185, 0, iconImages[3]);			
			}
			g.setClip(0, 0, 240, 320);
			ImageDraw.drawRegion(g, spriteSheet.partRects[2][0], spriteSheet.partRects[2][1],
					spriteSheet.partRects[2][2], spriteSheet.partRects[2][3],
								112, 202, 0, iconImages[3]);
			if(canAttack)
			{
				ImageDraw.drawRegion(g, spriteSheet.partRects[3][0], spriteSheet.partRects[3][1],
						spriteSheet.partRects[3][2], spriteSheet.partRects[3][3],
											112, 202, 0, iconImages[3]);			
			}			

			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			// Black covers the unfilled part of a 118-pixel bar starting at x 61. frameIndex 0
			// hides the whole bar, 118 shows all of it, and 30 leaves x 61..90 visible.
			g.fillRect(61 + frameIndex, 191, 118 - frameIndex, 8);
			ImageDraw.resetClip(g);
			
			drawOutlinedText(g, "已有魂:",35, 222, 20, 0xc80000, 0x2830);
			drawOutlinedText(g, "所需魂:", 123, 222 , 20, 0xc80000, 0x2830);
			g.setColor(0xffffff);
			g.drawString("" + player.properties[20].value, 95, 223, 20);
			g.setColor(0x2830);
			g.drawLine(33, 239, 206, 239);//横线
			if(selectedIndex == 0)
			{
				g.setColor(0xffffff);
				// Souls still needed for the next skill level are (level + 1) * 200 minus
				// experience. For example, level 2 with 450 experience gives 150.
				int temp = (keyStates[PlayerActor.skillIndex] + 1) * 200 - experience[PlayerActor.skillIndex];				
				g.drawString("" + temp, 180, 223, 20);
				g.setColor(0xbfb58c);
				g.drawString("等级", 92, 242, 20);
				g.drawString("属性:", 138, 242, 20);
				g.drawString("" + keyStates[PlayerActor.skillIndex], 124, 242, 20);
				g.drawString(gemInfo[PlayerActor.skillIndex][0], 35, 242, 20);
				g.drawString(gemInfo[PlayerActor.skillIndex][1], 185, 242, 20);
				// gemBonuses needs an entry for every level each skill can reach.
				g.drawString("" + gemInfo[PlayerActor.skillIndex][2]+"+"+gemBonuses[PlayerActor.skillIndex][keyStates[PlayerActor.skillIndex]], 120, 261, 17);
			}
			else 
			{
				g.setColor(0xffffff);
				// Abilities step at 100 per level. For example, level 1 with 120 stored gives 80.
				int temp = (prevKeyStates[PlayerActor.abilityIndex] + 1) * 100 - prevKeyTimes[PlayerActor.abilityIndex];
				g.drawString("" + temp, 180, 223, 20);
				g.setColor(0xbfb58c);
				g.drawString(abilityNames[PlayerActor.abilityIndex], 35, 242, 20);
				g.drawString("等级", 92, 242, 20);
				g.drawString("" + prevKeyStates[PlayerActor.abilityIndex], 124, 242, 20);
			}
			
			drawPageArrows(g, 0);
		}
}
