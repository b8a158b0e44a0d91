/*
 * Models a map object whose behaviour is chosen by its type. Type 2 is a fixed-size box, type 3 a
 * pickup or breakable item, type 4 a switch and type 6 a save spot. The constructor reads the
 * object's row from the table for its type. update runs once per frame and checks overlap with the
 * player, and paint adds a health bar over breakable items. setTarget starts a switch press, which
 * update then completes. Breakable items share the static BattleScreen.candleHp, so only one can
 * be damaged at a time without the hits mixing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Candle extends Sprite
{
	public boolean[] lampStates;
	/**
	 * Set only for type 2, from entry 4 of its row.
	 */
	public short offsetY;
	/**
	 * True only for type 3 objects.
	 */
	public boolean isPickable;
	/**
	 * Read from entry 5 of a type 4 row. The default of -1 makes the switch trigger mechanisms
	 * directly.
	 */
	private byte cartoonIndex = -1;
	private byte cartoonParam;
	/**
	 * With buttonEnd, this bounds the range of mapMechanisms indices that a type 4 switch fires,
	 * read from entries 3 and 4 of its row.
	 */
	private byte buttonStart;
	private byte buttonEnd;
	public Sprite targetLink;

	/**
	 *构造函数
	 * @param index 索引
	 * @param type 类型
	 */
	public Candle(int index, int type)
	{
		byte[] baseValues = 
		{ 30, 40, 60, 50, 90, 10 };
		byte[] extraValues = new byte[6];
		extraValues[3] = 2;
		extraValues[4] = 2;
		extraValues[5] = 2;
		this.type = (byte) type;
		short[] row = null;
		// Each case reads a different ResourceLoader table, so index refers to a row in the table
		// for that type.
		switch (this.type)
		{
			case 2:
			{
				row = ResourceLoader.objectMapC[index];
				width = row[2];
				height = row[3];
				offsetY = row[4];
			}
				break;
			case 3:
			{
				// An exception here is printed and swallowed, and the object is still marked alive
				// below.
				try
				{
					row = ResourceLoader.objectMapG[index];
					picture = 4;
					actionState = (byte) row[2];
					posX = row[0];
					posY = row[1];
					// bodySizes holds a width, height pair per action, so action 5 reads entries
					// 10 and 11.
					width = ResourceLoader.bodySizes[picture][actionState << 1];
					height = ResourceLoader.bodySizes[picture][(actionState << 1) + 1];
					anchorX = 4;
					isPickable = true;
				}
				catch (Exception e)
				{
					System.out.println("candle  error " + e);
				}
			}
				break;
			case 4:
			{

				row = ResourceLoader.objectMapF[index];
				cartoonParam = (byte) row[2];
				buttonStart = (byte) row[3];
				buttonEnd = (byte) row[4];
				cartoonIndex = (byte) row[5];
				// A switch starts idle in action 0. setTarget moves it to action 1.
				actionState = 0;
				picture = 24;
			}
				break;
			case 6:
			{
				row = ResourceLoader.objectMapJ[index];
				lampStates = new boolean[8];
				picture = 9;
				actionState = 0;
				width = ResourceLoader.bodySizes[picture][actionState << 1];
				height = ResourceLoader.bodySizes[picture][(actionState << 1) + 1];
				lampStates[index] = false;
			}
				break;
		}
		// Position comes from entries 0 and 1 of whichever table row was read. For an unlisted
		// type, or when the type 3 lookup throws, row stays null and the position is left unset.
		if (row != null)
		{
			posX = row[0];
			posY = row[1];
		}
		alive = true;
	}

	/**
	 *获取边界
	 * @return 边界 {x, y, 宽, 高}
	 */
	public final int[] getBounds()
	{
		// Type 2 reports its raw table size. All other types use the sprite's own bounds.
		switch (this.type)
		{
			case 2:
				return new int[]
				{ posX, posY, width, height };
			default:
				return super.getBounds();
		}
	}

	/**
	 *绘图
	 * @param g
	 */
	public final void paint(Graphics g)
	{
		super.paint(g);
		// The bar is drawn only for breakable items in action 17 or 18, and only once barImage is
		// loaded.
		if (type == 3)
		{
			switch (actionState)
			{
				case 17:
				case 18:
				{
					if (Sprite.game.barImage != null)
					{
						ImageDraw.resetClip(g);
						// The 126 by 15 frame is centred on posX (63 on each side) and drawn 90
						// above posY, converted to screen space by subtracting the camera.
						ImageDraw.drawRegion(g, 0, 0, 126, 15, posX - 63 - Sprite.game.cameraX, posY - 90 - Sprite.game.cameraY, 0, Sprite.game.barImage);
						// The fill is candleHp * 10 pixels wide, so full health of 10 fills 100
						// pixels from 50 left of posX, and a health of 4 fills 40.
						ImageDraw.drawRegion(g, 0, 16, BattleScreen.candleHp * 10, 3, posX - 50 - Sprite.game.cameraX, posY - 84 - Sprite.game.cameraY, 0, Sprite.game.barImage);
						ImageDraw.resetClip(g);
					}
				}
					break;
			}
		}
	}

	/**
	 *更新
	 */
	public final void update()
	{
		// The frame is advanced first, so the end-of-sequence checks below see this frame's step.
		nextFrame();
		try
		{

			// A save spot switches the game to mode 28 on every frame the player overlaps it, as
			// long as savePromptEnabled is set.
			if (type == 6 && Sprite.intersects(getBounds(), Sprite.game.playerActor.getBorder(false)))
			{
				if (Sprite.game.savePromptEnabled)
				{
					Sprite.game.setMode((byte) 28);
				}
			}
			if (type == 4)
			{

				if (targetLink != null)				
				{
					// Once the switch has fired (action 2), the link is dropped as soon as the
					// linked sprite stops overlapping. A player is tested by getBorder(false) and
					// any other sprite by getBounds.
					if (actionState == 2)
					{
						if (targetLink instanceof PlayerActor)
						{

							boolean overlaps = Sprite.intersects(getBounds(), ((PlayerActor) targetLink).getBorder(false));
							if (!overlaps)
							{

								clearTarget();

							}

						}
						else
						{
							boolean overlaps = Sprite.intersects(getBounds(), targetLink.getBounds());
							if (!overlaps)
							{
								clearTarget();

							}

						}
					}
				}
				// Action 1 is the press animation. Once its frame runs past the last entry of the
				// sequence, the switch moves to action 2 and fires every kind-8 object in
				// mapMechanisms[buttonStart, buttonEnd), end exclusive. A cartoonIndex of -1
				// triggers those objects directly. Any other value plays that cartoon instead.
				if (stepIndex > ResourceLoader.frameSequences[picture][actionState].length - 1 && actionState == 1)
				{

					System.out.println("        turn  off.................");
					setAction(2);
					for (int i = buttonStart; i < buttonEnd; i++)
					{
						if (Sprite.game.mapMechanisms[i].getKind() == 8)
						{

							if (cartoonIndex == -1)
							{

								Sprite.game.mapMechanisms[i].setTriggered(true);

							}
							else
							{
								System.out.println("     cartoon  button................");
								Sprite.game.setPendingCommand(cartoonIndex, cartoonParam, i);

							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("     137 er = " + e);
		}
		if (type == 3)
		{
			switch (actionState)
			{
				// The two potion pickups test getBorder(false), while the items below test
				// getBorder(true). On touch, each removes itself, bumps a player property or
				// counter, spawns an effect and returns.
				case 3:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(false)))
					{
						alive = false;
						Sprite.game.playerActor.properties[22].value++;
						Effect.spawn(Sprite.game.playerActor.posX + Sprite.game.playerActor.anchorX, Sprite.game.playerActor.posY + Sprite.game.playerActor.anchorY, 1, 11, 3, 0, 0, 1);
						System.out.println("   ga.perObj.pro[PRO_DRUGGERY_DEMON].proBaseValue  = " + Sprite.game.playerActor.properties[22].value);
						return;
					}
				}
					break;
				case 4:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(false)))
					{
						alive = false;
						Sprite.game.playerActor.properties[21].value++;
						Effect.spawn(Sprite.game.playerActor.posX + Sprite.game.playerActor.anchorX, Sprite.game.playerActor.posY + Sprite.game.playerActor.anchorY, 1, 11, 3, 0, 0, 1);
						System.out.println("   ga.perObj.pro[PRO_DRUGGERY_BLOOD].proBaseValue  = " + Sprite.game.playerActor.properties[21].value);
						return;
					}
				}
					break;
				case 15:
				{

					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(true)))
					{
						PlayerActor.gotHerbs = true;
						alive = false;
						Effect.spawn(Sprite.game.playerActor.posX + Sprite.game.playerActor.anchorX, Sprite.game.playerActor.posY + Sprite.game.playerActor.anchorY, 1, 11, 3, 0, 0, 1);
						BattleScreen.herbCount++;
						return;
					}
				}
					break;
				case 16:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(true)))
					{
						PlayerActor.gotBoxes = true;
						alive = false;
						Effect.spawn(Sprite.game.playerActor.posX + Sprite.game.playerActor.anchorX, Sprite.game.playerActor.posY + Sprite.game.playerActor.anchorY, 1, 11, 3, 0, 0, 1);
						BattleScreen.boxCount++;
						return;
					}
				}
					break;
				case 17:
				case 18:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(true)))
					{
						Sprite.game.showCandleBar = true;

					}
					else
					{
						Sprite.game.showCandleBar = false;
					}
					// Each frame the attack border overlaps costs one point. From 10, the first
					// hit gives 9 and switches to action 18, and the tenth hit reaches 0, which
					// clamps and switches to action 19.
					if (intersects(getBounds(), Sprite.game.playerActor.getAttackBorder(0)))
					{
						BattleScreen.candleHp--;
						if (BattleScreen.candleHp == 9)
						{
							setAction(18);
						}
						if (BattleScreen.candleHp <= 0)
						{
							BattleScreen.candleHp = 0;
							setAction(19);
						}
						return;
					}
				}
					break;
				case 19:
				{
					// When the action 19 animation has finished, the item is removed and health is
					// reset to 10 for the next breakable item.
					if (stepIndex > ResourceLoader.frameSequences[picture][actionState].length - 1)
					{
						alive = false;
						BattleScreen.granaryCount++;
						BattleScreen.candleHp = 10;
					}
				}
					break;
				case 34:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBorder(true)))
					{
						PlayerActor.gotTicket = true;
						alive = false;
						Effect.spawn(Sprite.game.playerActor.posX + Sprite.game.playerActor.anchorX, Sprite.game.playerActor.posY + Sprite.game.playerActor.anchorY, 1, 11, 3, 0, 0, 1);
						Sprite.game.playerActor.properties[16].value++;
						return;
					}
				}
					break;
			}
		}

	}

	/**
	 *设置目标
	 * @param targetLink
	 */
	public final void setTarget(Sprite targetLink)
	{
		this.targetLink = targetLink;
		// A press starts only from idle. If the switch is already in action 1 or 2, only the link
		// is replaced.
		if (actionState == 0)
		{
			actionState = 1;
		}
	}

	/**
	 *清理目标
	 */
	public final void clearTarget()
	{
		// actionState is left unchanged, so a fired switch stays in action 2 and cannot be pressed
		// again through setTarget.
		this.targetLink = null;	
	}
	
	
}
