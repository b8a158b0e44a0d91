package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int currentScene;
	public static byte difficulty;
	public int[][] actionTable = new int[10][3];
	public int playerLevel;
	public int blinkFrame2;
	private int battleTimer;
	public int cameraX;
	public int cameraY;
	public int pageIndex;
	public boolean paused;
	private short menuY = 320;
	public short screenWidth;
	public short screenHeight;
	public short[] frameLimits;
	public short[] collisionTiles;
	public short[] frameSizes;
	public short[] itemIds;
	public short[] tileMap;
	public short mapCols;
	public byte[][] dialogTable;
	public byte[] animFrames;
	public byte[] enemyFlags;
	public byte[] keyBuffer = new byte[4];
	public static byte gameState = -1;
	public byte gameState2;
	public byte armorLevel;
	public byte appState;
	public byte lastEvent = -1;
	public byte cameraMode;
	public boolean cameraPanning = false;
	public boolean cameraLocked = false;
	public boolean alwaysRepaint = true;
	private static Font hudFont;
	public Actor[] actors;
	public Actor player;
	public Npc[] npcs;
	public Effect[] effects = new Effect[20];
	public Bullet[] bullets = new Bullet[10];
	public Bullet[] particles = new Bullet[40];
	public Candle[] boxes;
	public Candle[] buttons;
	public Candle[] barriers;
	public Bonus[] doors;
	public Bonus[] decorLayers;
	public Item[] blocks = new Item[20];
	public Item[] inventory;
	public Image[] titleImages = new Image[1];
	public Image[] buttonImages = new Image[2];
	public Image[] backgroundImages = new Image[8];
	public Image[] tileImages = new Image[18];
	public Image[] uiImages = new Image[14];
	public Image cursorImage;
	public static boolean debugMeta;
	public int attackRange;
	public int hitCount;
	public static int randomSeed;
	private int[] touchX;
	public short[] monsterHp;
	public byte monsterCount;
	public Item[] missiles;
	private static final byte[] animDurations;
	public boolean hideActors;

	private void drawLogo(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
		ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(),
				uiImages[5].getHeight(), 120, 20, '\001', uiImages[5]);
		ImageDraw.drawRegion(graphics, 0, 85, 80, 17, 82, 25, '\0', tileImages[1]);
		// attackRange selects the upper (0) or lower (1) half of tileImages[2]. tileImages[3]
		// uses the other half, so exactly one of the two is highlighted.
		ImageDraw.drawRegion(
				graphics,
				0,
				tileImages[2].getHeight() / 2 * attackRange,
				tileImages[2].getWidth(),
				tileImages[2].getHeight() / 2,
				94,
				129,
				(byte) 0,
				tileImages[2]);
		ImageDraw.drawRegion(
				graphics,
				0,
				tileImages[3].getHeight() / 2 * (1 - attackRange),
				tileImages[3].getWidth(),
				tileImages[3].getHeight() / 2,
				94,
				189,
				(byte) 0,
				tileImages[3]);
		drawPageArrows(graphics, 2);
	}

	/**
	 * hudFont must be assigned before this is called.
	 */
	public static final int textWidth(String text) {
		return hudFont.stringWidth(text);
	}

	/**
	 * The main menu is painted first, so the dialog appears over it.
	 */
	private void drawConfirmDialog(Graphics g) {
		int debugStep = 0;
		try {
			drawMainMenu(g);
			debugStep = 1;
			ImageDraw.resetClip(g);
			int unusedStep = 0;
			drawPanelFrame(g, 35, 95);
			debugStep = 4;
			g.setColor(15067600);
			drawOutlinedText(g, "\u91cd\u65b0\u5f00\u59cb\u6e38\u620f", getWidth() / 2, 120, 17,
					15067600, 15212544);
			drawOutlinedText(g, "\u4f1a\u8986\u76d6\u539f\u6709\u8bb0\u5f55", getWidth() / 2, 145, 17,
					15067600, 15212544);
			g.setColor(16777215);
			drawPageArrows(g, 0);
			debugStep = 5;
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("     drawAskNote er = ").append(e)
					.append("    , debug = ").append(debugStep).toString());
		}
	}

	private void drawMainMenu(Graphics g) {
		try {
			// horizontal wobble offsets for the right and the left arrow
			int[][] offsets = new int[2][];
			int[] rightShake = new int[8];
			rightShake[2] = 2;
			rightShake[3] = 2;
			rightShake[4] = 4;
			rightShake[5] = 4;
			rightShake[6] = 2;
			rightShake[7] = 2;
			offsets[0] = rightShake;
			int[] leftShake = new int[8];
			leftShake[2] = -2;
			leftShake[3] = -2;
			leftShake[4] = -4;
			leftShake[5] = -4;
			leftShake[6] = -2;
			leftShake[7] = -2;
			offsets[1] = leftShake;
			int shake[][] = offsets;
			// randomSeed cycles 0..7 through the wobble tables. Steps 0 and 1 are zero, so the
			// arrows rest for two frames.
			randomSeed = randomSeed < shake[0].length - 1 ? ++randomSeed : 0;
			g.setClip(0, 0, 240, 320);
			g.drawImage(backgroundImages[1], 120, 160, 3);
			g.drawImage(backgroundImages[3],
					(240 - backgroundImages[3].getWidth())
							- 5
							+ shake[0][randomSeed],
					(320 - backgroundImages[3].getHeight()) - 4, 20);
			// Mirrored copy of the same arrow (transform 2), placed 5px from the left edge.
			g.drawRegion(backgroundImages[3], 0, 0,
					backgroundImages[3].getWidth(),
					backgroundImages[3].getHeight(), 2, 5 + shake[1][randomSeed],
					(320 - backgroundImages[3].getHeight()) - 4, 20);
			// backgroundImages[7] is a strip of 7 equal rows. pageIndex picks the row and must
			// stay in 0..6.
			ImageDraw.drawRegion(g, 0,
					(backgroundImages[7].getHeight() / 7) * pageIndex,
					backgroundImages[7].getWidth(),
					backgroundImages[7].getHeight() / 7,
					(240 - backgroundImages[7].getWidth()) / 2, 301,
					(byte) 0, backgroundImages[7]);
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("draw main menu ex=  ").append(e).toString());
		}
	}

	private void drawCredits(Graphics g) {
		// Because of the short-circuit, blinkFrame2 only counts while menuY <= 220, and it is then
		// clamped at 56.
		if (menuY <= 220
				&& blinkFrame2++ >= 56)
			blinkFrame2 = 56;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		ImageDraw.resetClip(g);
		g.setColor(16777215);
		for (int line = 0; line < ResourceLoader.dialogTextB.length; line++) {
			g.drawString(ResourceLoader.dialogTextB[line], screenWidth / 2, (line * 20)
					+ menuY, 17);
		}

		// The black bands cover the top and bottom 80px, so scrolled text shows only between the
		// red lines at 80 and 239.
		g.setColor(0);
		g.fillRect(0, 0, 240, 80);
		g.setColor(0);
		g.fillRect(0, 240, 240, 80);
		g.setColor(16711680);
		g.fillRect(0, 239, 240, 1);
		g.fillRect(0, 80, 240, 1);
		g.setColor(16777215);
		// battleTimer steps through animDurations and wraps. The prompt shows on frames whose
		// entry is 1, which makes it blink.
		if (battleTimer < animDurations.length - 1)
			battleTimer++;
		else
			battleTimer = 0;
		if (animDurations[battleTimer] == 1) {
			g.drawString(ResourceLoader.dialogTextC[25],
					240 - textWidth(ResourceLoader.dialogTextC[25]) - 10, 297, 20);
		}
	}

	private void drawTitleMenu(Graphics g) {
		drawGaming(g);
		ImageDraw.resetClip(g);
		g.drawImage(titleImages[0], screenWidth / 2, screenHeight / 2, 3);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 46, 123, (byte) 0, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 120, 123, (byte) 1, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 46, 160, (byte) 2, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 120, 160, (byte) 3, buttonImages[1]);
	}

	private void drawPressAnyKey(Graphics g) {
		ImageDraw.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth >> 1,
				screenHeight >> 1, 17);
	}

	/**
	 * Only event 3 draws anything; events 0 to 2 and any other value leave the screen as is.
	 */
	public final void drawByState(Graphics g) {
		switch (lastEvent) {
			case 0 :
				return;

			case 1 :
				return;

			case 2 :
				return;

			case 3 :
				drawGaming(g);
				break;
		}
	}

	/**
	 * Layers are painted back to front, so reordering calls changes what covers what. debugStep is
	 * logged on failure to locate the step that threw; the value 17 is used at two different
	 * points.
	 */
	private void drawGaming(Graphics g) {
		int debugStep = 0;
		try {
			debugStep = 2000;
			// Must come before any view-culled drawing, which reads touchX.
			touchX = getViewRect();
			debugStep = 2001;
			drawScene2(g);
			int sceneStep = 20022;
			debugStep = 1;
			drawEnemies(g, boxes);
			debugStep = 2;
			drawSprites(g, inventory);
			drawSprites(g, missiles);
			drawSprites(g, (Sprite[]) buttons);
			debugStep = 3;
			drawSprites(g, (Sprite[]) barriers);
			debugStep = 333;
			drawSprites(g, doors);
			debugStep = 3334;
			if (gameState != 1)
				drawSprites(g, decorLayers);
			int stepFour = 4;
			int stepFive = 5;
			int stepSix = 6;
			debugStep = 17;
			if (gameState != 0) {
				drawHarms(g);
			}
			int stepEighteen = 18;
			int stepNineteen = 19;
			debugStep = 8;
			if (gameState != 0) {
				drawScreenFill(g);
				drawOverlay(g, keyBuffer[0], 25);
				drawFlash(g);
			}
			debugStep = 11;
			drawHighlightNpcs(g, npcs);
			drawSprites(g);
			debugStep = 12;
			if (gameState == 0) {
				debugStep = 121;
				drawActorsInView(g);
			} else {
				int npcBranchStep = 122;
				debugStep = 123;
				drawNpcs(g, npcs);
				drawUnits(g);
			}
			int branchDoneStep = 126;
			debugStep = 127;
			drawSpecialSprites(g, boxes);
			debugStep = 128;
			drawOverlay(g, 0);
			drawOverlay(g, 11);
			drawOverlay(g, 9);
			debugStep = 129;
			drawOverlay(g, 4);
			debugStep = 130;
			drawOverlay(g, 5);
			debugStep = 131;
			drawOverlay(g, 7);
			drawOverlay(g, 12);
			debugStep = 132;
			drawOverlay(g, 8);
			debugStep = 13;
			drawSprites(g, particles);
			debugStep = 14;
			drawSprites(g, bullets);
			debugStep = 15;
			drawSprites(g, blocks);
			debugStep = 16;
			drawEffects(g, effects);
			debugStep = 10;
			drawHud(g);
			debugStep = 17;
			drawLetterbox(g);
			int stepTwentyOne = 21;
			int stepTwentyTwo = 22;
			debugStep = 23;
			drawDemoEffect(g);
			debugStep = 300;
			paintDialog(g);
			debugStep = 301;
			drawDoubles(g);
			debugStep = 302;
			ImageDraw.resetClip(g);
			int stepTwentyFour = 24;
			int stepTwentyFive = 25;
			debugStep = 27;
			if (gameState != 1 && player.actorKind != 1)
				drawLinkAttack(g);
			debugStep = 30;
			if (gameState != 1)
				drawHint(g);
			debugStep = 31;
			drawOverlay(g, 2);
			int stepThirtyTwo = 32;
			debugStep = 33;
			if (!debugMeta) {
				return;
			} else {
				debugStep = 39;
				drawCollisionBoxes(g);
				debugStep = 40;
				return;
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("drawGaming error")
					.append(e).append(" debug =  ").append(debugStep).toString());
		}
	}

	/**
	 * monsterHp holds (col, row) pairs and monsterCount counts them. The count is reset after drawing,
	 * so tiles must be queued again every frame.
	 */
	public final void drawDoubles(Graphics g) {
		int debugStep = 0;
		try {
			int stepOne = 1;
			int unusedStart = 0;
			int stepTwo = 2;
			int unusedEnd = 0;
			debugStep = 3;
			for (int index = 0; index < monsterCount; index++) {
				debugStep = 4;
				short col = monsterHp[index * 2];
				debugStep = 5;
				short row = monsterHp[(index * 2) + 1];
				debugStep = 6;
				drawDoublePlace(g, col, row);
				debugStep = 7;
			}

			debugStep = 8;
			// Empties the queue for the next frame.
			monsterCount = 0;
			debugStep = 9;
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("drawDouble----------ex:").append(e).append("   ")
					.append("  debug==========").append(debugStep).toString());
		}
	}

	/**
	 * Draws one queued tile from cursorImage. The tile's sign picks the mirroring: a negative tile
	 * reads enemyFlags at its absolute value and negates the level. Tile 0 reads index -2 and
	 * throws, which lands in the catch below.
	 */
	public final void drawDoublePlace(Graphics g, int col, int row) {
		int tId = 0;
		try {
			tId = 1;
			short tile = tileMap[(row * mapCols) + col];
			tId = 2;
			int level = tile >= 0
					? enemyFlags[(tile - 1) * 2]
					: -enemyFlags[(absValue(tile) - 1) * 2];
			tId = 3;
			// Only levels at or below -animFrames.length count; they map to dialogTable row 127 -
			// |level|. For example, level -120 gives row 7.
			if (level <= -animFrames.length) {
				tId = 4;
				int entry = 127 - absValue(level);
				tId = 5;
				byte mode = dialogTable[entry][1];
				tId = 6;
				byte frameId = animFrames[absValue(mode)];
				tId = 7;
				for (int pass = 0; pass < 2; pass++) {
					tId = 8;
					// frameId is 1-based and armorLevel is the number of 16px tiles per row of
					// cursorImage. With frameId 6 and armorLevel 4 this gives srcX 16 and srcY 16.
					int srcX = ((frameId - 1) % armorLevel) * 16;
					tId = 9;
					int srcY = ((frameId - 1) / armorLevel) * 16;
					tId = 10;
					int drawX = (col * 16) - cameraX;
					tId = 11;
					int drawY = (row * 16) - cameraY;
					tId = 12;
					// Mode 0 draws nothing. A positive mode draws with transform 0 and a negative
					// mode with transform 1.
					if (mode > 0) {
						tId = 13;
						ImageDraw.drawRegion(g, srcX, srcY, 16, 16, drawX, drawY, (byte) 0,
								cursorImage);
						tId = 14;
					} else if (mode < 0) {
						tId = 15;
						ImageDraw.drawRegion(g, srcX, srcY, 16, 16, drawX, drawY, (byte) 1,
								cursorImage);
						tId = 16;
					}
				}

			}
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("drawDoublePlace-------------e:").append(e)
					.append("   ").append("debug============").append(tId)
					.toString());
		}
	}

	/**
	 * Uses strict bounds on a 240x320 view, so a point exactly on the camera edge counts as
	 * outside.
	 */
	public final boolean isInView(int x, int y) {
		if ((x > cameraX && x < cameraX + 240)
				&& (y > cameraY && y < cameraY + 320))
			return true;
		else
			return false;
	}

	/**
	 * Queues a tile, given as column and row, only if its pixel corner is in view. Pairs already
	 * queued are skipped. One pair slot is always left unused: a 20-entry monsterHp holds at most
	 * 9 pairs.
	 */
	public final void addDoublePlace(int actId, int actKind) {
		if (isInView(actId * 16, actKind * 16)
				&& monsterCount < monsterHp.length / 2 - 1) {
			int isNew = 1;
			for (int index = 0; index < monsterCount; index++) {
				if (monsterHp[index * 2] == actId
						&& monsterHp[index * 2 + 1] == actKind) {
					isNew = 0;
					break;
				}
			}

			if (isNew != 0) {
				monsterHp[monsterCount * 2] = (short) actId;
				monsterHp[monsterCount * 2 + 1] = (short) actKind;
				monsterCount++;
			}
		}
	}

	/**
	 * Turns the pixel rectangle into an inclusive tile range and queues every non-zero tile in it.
	 * g is not used.
	 */
	public final void markTilesInRect(Graphics g, int actId, int actKind,
			int endX, int endY) {
		int firstRow = toTileY(actKind);
		int lastRow = toTileY(endY);
		int firstCol = toTileX(actId);
		int lastCol = toTileX(endX);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				if (!(getTile(col, row) == 0)) {
					addDoublePlace(col, row);
				}
			}
		}
	}

	/**
	 * Each actionTable row is {kind, index, ...}. Kind 1 is an actor and kind 2 an npc, and only
	 * the first playerLevel rows are read. touchX must already hold the view rectangle from
	 * getViewRect.
	 */
	public final void drawActorsInView(Graphics g) {
		for (int slot = 0; slot < playerLevel; slot++) {

			switch (actionTable[slot][0]) {
				case 1 :
					if (!(actors[actionTable[slot][1]] == null)
							&& actors[actionTable[slot][1]].visible
							&& actors[actionTable[slot][1]].active) {
						hitCount = 3;
						// A boss is painted when either its border or its hit box overlaps the
						// view. hitCount records which branch was taken.
						if (actors[actionTable[slot][1]] instanceof Boss) {
							hitCount = 10;
							if (!rectsOverlap(
									actors[actionTable[slot][1]].getBorder(false),
									touchX)
									&& !rectsOverlap(
											((Boss) actors[actionTable[slot][1]])
													.getHitBox(),
											touchX))
								break;
							hitCount = 4;
							actors[actionTable[slot][1]].paint(g);
							break;
						}
						if (rectsOverlap(
								actors[actionTable[slot][1]].getBorder(false),
								touchX)) {
							// hideActors suppresses painting only; hitCount is still set.
							hitCount = 40;
							if (!hideActors)
								actors[actionTable[slot][1]].paint(g);
						}
					}
					break;

				case 2 :
					if (npcs[actionTable[slot][1]].alive
							&& npcs[actionTable[slot][1]].visible)
						if (rectsOverlap(npcs[actionTable[slot][1]]
								.getBorder(false), touchX))
							npcs[actionTable[slot][1]].paint(g);
					break;

				default :
					break;
			}
		}

	}

	/**
	 * The black fill sits behind the frame pieces. The four 75x40 quarters, drawn with transforms
	 * 0 to 3, form the panel body.
	 */
	public final void drawPanelFrame(Graphics g, int x, int y) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(x + 9, y + 10, 150, 74);
		ImageDraw.resetClip(g);
		ImageDraw.drawRegion(g, 120, 0, 13, 41, x, y + 30, (byte) 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 120, 0, 13, 41, x + 157, y + 30, (byte) 1,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 133, 0, 41, 13, x + 66, y, (byte) 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 9, y + 9, (byte) 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 84, y + 9, (byte) 1,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 9, y + 49, (byte) 2,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 84, y + 49, (byte) 3,
				buttonImages[1]);
		ImageDraw.resetClip(g);
	}

	public final void drawInfoPanel(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 76, 240, 80);
		ImageDraw.resetClip(g);
		ImageDraw.drawRegion(g, 133, 0, 41, 13, 100, 66, (byte) 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 0, 75, 0, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 120, 75, 1, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 0, 115, 2, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 120, 115, 3, buttonImages[1]);
		ImageDraw.resetClip(g);
	}

}
