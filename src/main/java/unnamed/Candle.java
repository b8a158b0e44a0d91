package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Candle extends Sprite
{
	public boolean[] lampStates;
	public short offsetY;
	public byte type;
	private byte cartoonIndex = -1;
	private byte cartoonParam;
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
		short[] data1 = null;
		switch (this.type)
		{
			case 2:
			{
				data1 = ResourceLoader.areaData[index];
				width = data1[2];
				height = data1[3];
				offsetY = data1[4];
			}
				break;
			case 3:
			{
				try
				{
					data1 = ResourceLoader.candleData[index];
					animSet = 4;
					action = (byte) data1[2];
					posX = data1[0];
					posY = data1[1];
					// frameSizes holds a width, height pair per action, so action 5 reads entries
					// 10 and 11.
					width = ResourceLoader.frameSizes[animSet][action << 1];
					height = ResourceLoader.frameSizes[animSet][(action << 1) + 1];
					mapSubIndex = 4;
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

				data1 = ResourceLoader.switchData[index];
				cartoonParam = (byte) data1[2];
				buttonStart = (byte) data1[3];
				buttonEnd = (byte) data1[4];
				cartoonIndex = (byte) data1[5];
				action = 0;
				animSet = 24;
			}
				break;
			case 6:
			{
				data1 = ResourceLoader.triggerData[index];
				lampStates = new boolean[8];
				animSet = 9;
				action = 0;
				width = ResourceLoader.frameSizes[animSet][action << 1];
				height = ResourceLoader.frameSizes[animSet][(action << 1) + 1];
				// index must be below 8 or this throws.
				lampStates[index] = false;
			}
				break;
		}
		// Position comes from entries 0 and 1 of whichever table row was read. For an unlisted
		// type, or when the type 3 lookup throws, data1 stays null and the position is left unset.
		if (data1 != null)
		{
			posX = data1[0];
			posY = data1[1];
		}
		isEnable = true;
	}

	/**
	 *获取边界
	 * @return 边界 {x, y, 宽, 高}
	 */
	public final int[] getBounds()
	{
		switch (this.type)
		{
			// Type 2 uses the rectangle read from area data rather than frame bounds.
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
		if (type == 3)
		{
			switch (action)
			{
				case 17:
				case 18:
				{
					if (Sprite.game.barImage != null)
					{
						ImageDraw.resetClip(g);
						ImageDraw.drawRegion(g, 0, 0, 126, 15, posX - 63 - Sprite.game.cameraX, posY - 90 - Sprite.game.cameraY, 0, Sprite.game.barImage);
						// Fill width is candleHp * 10, so a full 10 gives 100 pixels inside the
						// 126-pixel frame.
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
		nextFrame();
		try
		{

			if (type == 6 && Sprite.intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(false)))
			{
				if (Sprite.game.canInteract)
				{
					Sprite.game.setGameState((byte) 28);
				}
			}
			if (type == 4)
			{

				if (targetLink != null)				
				{
					// In action 2 the link lasts only while the linked sprite still overlaps. A
					// player is tested by body bounds, anything else by its general bounds.
					if (action == 2)
					{
						if (targetLink instanceof PlayerActor)
						{

							boolean a = Sprite.intersects(getBounds(), ((PlayerActor) targetLink).getBodyBounds(false));
							if (!a)
							{

								clearTarget();

							}

						}
						else
						{
							boolean a = Sprite.intersects(getBounds(), targetLink.getBounds());
							if (!a)
							{
								clearTarget();

							}

						}
					}
				}
				// Action 1 is the press animation. Once its frame runs past the last entry of the
				// sequence, the switch moves to action 2 and fires every kind-8 object in
				// sceneObjects[buttonStart, buttonEnd), end exclusive. A cartoonIndex of -1
				// triggers those objects directly. Any other value plays that cartoon instead.
				if (frame > ResourceLoader.frameSequences[animSet][action].length - 1 && action == 1)
				{

					System.out.println("        turn  off.................");
					setAction(2);
					for (int i = buttonStart; i < buttonEnd; i++)
					{
						if (Sprite.game.sceneObjects[i].getKind() == 8)
						{

							if (cartoonIndex == -1)
							{

								Sprite.game.sceneObjects[i].setTriggered(true);

							}
							else
							{
								System.out.println("     cartoon  button................");
								Sprite.game.playCartoon(cartoonIndex, cartoonParam, i);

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
			switch (action)
			{
				case 3:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(false)))
					{
						isEnable = false;
						Sprite.game.perObj.pro[22].proBaseValue++;
						Effect.spawn(Sprite.game.perObj.posX + Sprite.game.perObj.mapSubIndex, Sprite.game.perObj.posY + Sprite.game.perObj.anchorY, 1, 11, 3, 0, 0, 1);
						System.out.println("   ga.perObj.pro[PRO_DRUGGERY_DEMON].proBaseValue  = " + Sprite.game.perObj.pro[22].proBaseValue);
						// Return after pickup so a disabled sprite does no more work this update.
						return;
					}
				}
					break;
				case 4:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(false)))
					{
						isEnable = false;
						Sprite.game.perObj.pro[21].proBaseValue++;
						Effect.spawn(Sprite.game.perObj.posX + Sprite.game.perObj.mapSubIndex, Sprite.game.perObj.posY + Sprite.game.perObj.anchorY, 1, 11, 3, 0, 0, 1);
						System.out.println("   ga.perObj.pro[PRO_DRUGGERY_BLOOD].proBaseValue  = " + Sprite.game.perObj.pro[21].proBaseValue);
						return;
					}
				}
					break;
				case 15:
				{

					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(true)))
					{
						PlayerActor.pickedUp15 = true;
						isEnable = false;
						Effect.spawn(Sprite.game.perObj.posX + Sprite.game.perObj.mapSubIndex, Sprite.game.perObj.posY + Sprite.game.perObj.anchorY, 1, 11, 3, 0, 0, 1);
						BattleScreen.pickCount15++;
						return;
					}
				}
					break;
				case 16:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(true)))
					{
						PlayerActor.pickedUp16 = true;
						isEnable = false;
						Effect.spawn(Sprite.game.perObj.posX + Sprite.game.perObj.mapSubIndex, Sprite.game.perObj.posY + Sprite.game.perObj.anchorY, 1, 11, 3, 0, 0, 1);
						BattleScreen.pickCount16++;
						return;
					}
				}
					break;
				case 17:
				case 18:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(true)))
					{
						Sprite.game.showCandleBar = true;

					}
					else
					{
						Sprite.game.showCandleBar = false;
					}
					if (intersects(getBounds(), Sprite.game.playerActor.getAttackBounds(0)))
					{
						BattleScreen.candleHp--;
						// Health is decremented on every update that overlaps the attack box. The
						// first hit from the reset value 10 leaves 9 and switches to the damaged
						// action 18.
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
					if (frame > ResourceLoader.frameSequences[animSet][action].length - 1)
					{
						isEnable = false;
						BattleScreen.candlesDestroyed++;
						// candleHp is static and shared by every candle, so it is reset here for
						// the next candle.
						BattleScreen.candleHp = 10;
					}
				}
					break;
				case 34:
				{
					if (intersects(getBounds(), Sprite.game.playerActor.getBodyBounds(true)))
					{
						PlayerActor.pickedUp34 = true;
						isEnable = false;
						Effect.spawn(Sprite.game.perObj.posX + Sprite.game.perObj.mapSubIndex, Sprite.game.perObj.posY + Sprite.game.perObj.anchorY, 1, 11, 3, 0, 0, 1);
						Sprite.game.perObj.pro[16].proBaseValue++;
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
		// A new target starts the press only from idle action 0. Otherwise the link is replaced
		// without restarting the animation.
		if (action == 0)
		{
			action = 1;
		}
	}

	/**
	 *清理目标
	 */
	public final void clearTarget()
	{
		this.targetLink = null;	
	}
	
	
}
