/*
 * Runs the battle screen as a per-frame state machine. loadScene fills itemList with image paths
 * whose positions are the indices later read from canvas.images, and attachCanvas binds the hero,
 * the static roles array and the canvas, then totals enemy strength. tick draws and advances one
 * state per frame: 0 plays the intro wipe, 3 runs the fight, 5 shows the victory panel, 14 asks
 * via askSendSms whether to restore the fallen hero, and 13 shows defeat. Key handlers act
 * according to state. roles, messages and focusActor are static, and both exit paths clear them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleScene extends GameFrameBase
{
	/**
	 * These are the bounds for backgroundScroll, half of the 176 pixel width in each direction.
	 */
	private final static int[] scrollLimits = new int[]{ -88, 88 };
	/**
	 * Scene index handed to switchScene when leaving through victory or a retry.
	 */
	public static byte defaultScene = 0;
	/**
	 * Wipe style passed to drawWipe during state 0; attachCanvas picks it with
	 * GameView.randomRange(0, 1).
	 */
	public static byte wipeType = 1;
	/**
	 * Ticks of item cooldown after a use; doubled to 100 ticks as the magic cooldown after a
	 * self-cast.
	 */
	private final static int SELF_ACTION_END_COOLDOWN = 50;
	/**
	 * Magic cooldown in ticks after a kind 1 (multi-target) cast.
	 */
	private final static int ALL_TARGET_COOLDOWN = 20;
	private final static int ROLE_IMAGE_BASE = 1;
	public static Vector messages = new Vector(); // 文字信息
	/**
	 * Horizontal offset of the background tiles, kept by handleDrag within scrollLimits and reset
	 * to 0 by loadScene.
	 */
	private static int backgroundScroll = 0;
	public Girl hero = null;
	public byte sceneNumber = 0;
	/**
	 * Enemies still in the fight; state 3 rebuilds the array without any enemy whose hp has
	 * reached 0.
	 */
	public static Enemy[] roles;
	/**
	 * Filled by sumPower when the battle starts, granted to the hero as experience on victory,
	 * then zeroed.
	 */
	private int totalPower;
	/**
	 * Final height of the victory panel that posX grows toward in state 5.
	 */
	public short resultHeight;
	public static Actor focusActor; // 被聚焦的Actor
	public static boolean retryEnabled; // 启用复活逻辑
	public static short magicIndex = 0; // 魔法索引
	public static short itemIndex = 0; // 物品索引
	/**
	 * Both cooldowns count ticks and drop by one per state 3 frame in tickCooldowns.
	 */
	private short magicCooldown = 0;
	private short itemCooldown = 0;
	/** fightRole/m0-m3 图片在 itemList 中的起始索引 */
	private int magicImageStart;
	public boolean shaking = false;
	/**
	 * Shake data: [0] bounds the wander of [2] and [1] bounds [3]; tick translates graphics by
	 * ([3], [2]).
	 */
	public byte[] shakeOffsets = new byte[]{ 1, 1, 0, 0 };
	public boolean shakeXForward = true;
	public boolean shakeYForward = true;
	private int roleBaseIndex = ROLE_IMAGE_BASE;

	/**
	 * Rebuilds the image list for a scene, from fixed slots 0 to 10 through the four magic images
	 * to the enemy icon slots. The order is load-bearing: drawBackground reads slot 0 as the bar
	 * strip, 1 as the background tile, 4 as the bar graphics, 7 and 8 as portraits, and
	 * addReadyEffect reads slot 10.
	 */
	public final void loadScene(final int level)
	{
		backgroundScroll = 0;
		sceneNumber = (byte) level;
		final String sceneBasePath = "/scene" + sceneNumber;
		itemList.removeAllElements();
		itemList.addElement("/fightBar.png");
		itemList.addElement(sceneBasePath + "/fb.png");
		itemList.addElement("/arrow.png");
		itemList.addElement("/hero_att.png");
		itemList.addElement("/blood.png");
		itemList.addElement("/hited.png");
		// The blank entry keeps every later path at its expected index.
		itemList.addElement(""); // blank
		itemList.addElement("/monstHead.png");
		itemList.addElement("/head.png");
		itemList.addElement("/number.png");
		itemList.addElement("/fightRole/ready.png");
		// This is taken before m0-m3 are appended, so those four sit at magicImageStart to
		// magicImageStart+3.
		magicImageStart = itemList.size();
		// With 11 entries already present, m0 to m3 land at indices 11 to 14.
		for(int i = 0; i < 4; i++)
			itemList.addElement("/fightRole/m" + i + ".png");
		// 刷新图片
		if (roles != null)
			addRoleIcon(roles[0].roleIndex);
	}

	/**
	 * Appends one blank slot per enemyImagePaths entry, starting at roleBaseIndex (15 after
	 * loadScene), and fills in only the path for the icon of roles[0]. drawRoles reads
	 * canvas.images[iconIndex + roleBaseIndex]. For example, icon 2 is stored at 17.
	 */
	private void addRoleIcon(final int roleIndex)
	{
		roleBaseIndex = itemList.size();
		for(int i = 0; i < GameData.enemyImagePaths.length; i++)
			itemList.addElement("");
		final byte iconIndex = GameData.enemyImageIndices[roleIndex][0];
		itemList.setElementAt(GameData.enemyImagePaths[iconIndex], iconIndex + roleBaseIndex);
	}

	public BattleScene()
	{
		messageText = new StringBuffer();
		itemList = new Vector();
	}

	/**
	 * Records the key as pendingKey, then routes it by state. In state 3 keys are ignored while
	 * hero.busy is set: -6 opens the game menu, the four skill keys go to onSkillKey, and every
	 * other key goes to the hero.
	 */
	public final void onKeyPressed(final int keyCode)
	{
		pendingKey = keyCode;
		switch(state)
		{
			case 5:
				onVictoryKey(keyCode);
				break;
			case 13:
				onDefeatKey(keyCode);
				break;
			case 3:
			{
				if (hero.busy)
					break;
				switch(keyCode)
				{
					case -6:
						canvas.menu.openGameMenu(state, (byte) 0, hero);
						canvas.controller.switchScene(this, canvas.menu, true);
						break;
					case -9:
					case -8:
					case 7:
					case 9:
						onSkillKey(keyCode);
						break;
					default:
						hero.onKey(keyCode);
						break;
				}
				break;
			}
		}
	}

	/**
	 * The shake runs only while the hero is in state 3 with an unfinished turn. Each frame an
	 * offset moves by GameView.randomRange(0, 2) and reverses once it reaches its bound. For
	 * example, with a bound of 1, a step of 1 takes [2] from 0 to 1 and flips it to falling, and
	 * it rises again only at -1 or below.
	 */
	public final void tick()
	{
		shaking = false;
		if (hero.state == 3 && hero.turn != null && !hero.turn.done)
			shaking = true;
		else
			this.shakeOffsets[2] = this.shakeOffsets[3] = 0;

		if(shaking)
		{
			if (shakeXForward)
			{
				this.shakeOffsets[2] += GameView.randomRange(0, 2);
				if (this.shakeOffsets[2] >= this.shakeOffsets[0])
					shakeXForward = false;
			}
			else
			{
				this.shakeOffsets[2] -= GameView.randomRange(0, 2);
				if (this.shakeOffsets[2] <= -this.shakeOffsets[0])
					shakeXForward = true;
			}

			if (shakeYForward)
			{
				this.shakeOffsets[3] += GameView.randomRange(0, 2);
				if (this.shakeOffsets[3] >= this.shakeOffsets[1])
					shakeYForward = false;
			}
			else
			{
				this.shakeOffsets[3] -= GameView.randomRange(0, 2);
				if (this.shakeOffsets[3] <= -this.shakeOffsets[1])
					shakeYForward = true;
			}
			// The translation is undone with the negated offsets at the end of tick, so the origin
			// does not drift between frames.
			canvas.graphics.translate(this.shakeOffsets[3], this.shakeOffsets[2]);
		}

		switch(state)
		{
			case 0:
			{
				drawBackground();
				canvas.drawWipe(frameCounter, 8, wipeType);
				drawRoles(false);
				
				// attachCanvas sets frameCounter to 8, so the wipe runs 9 frames (8 down to 0)
				// before the fight starts.
				if (--frameCounter < 0)
					setState((byte) 3);
				break;
			}
			case 3:
			{
				drawBackground();

				// 更新冷却
				tickCooldowns();

				if (!hero.busy)
				{
					// Runs only while the hero is not busy. Each dead enemy decrements
					// GameScene.enemyCount, and the array is rebuilt without index i while any
					// enemies remain. When the count reaches 0, roles is left as is and the
					// victory branch below takes over.
					for(int i = 0; i < roles.length; i++)
					{
						if (roles[i].hp <= 0)
						{
							GameScene.enemyCount--;
							if (GameScene.enemyCount > 0)
							{
								final Enemy[] newRoles = new Enemy[GameScene.enemyCount];
								for(int j = 0, pos = 0; j < roles.length; j++)
								{
									if (j == i)
										continue;
									newRoles[pos++] = roles[j];
								}
								roles = newRoles;
							}
						}
					}
				}

				// On victory the drop messages are queued first, because resultHeight is sized
				// from their count. For example, two messages with lineHeight 14 give (2 + 1) * 14
				// + 30 = 72. posX is reset so the panel grows from 0.
				if (GameScene.enemyCount <= 0)
				{
					posX = 0;
					// The medicine message appears only when addEffect reports that the drop was
					// taken.
					if (hero.addEffect((short) Enemy.dropMedicine))
						messages.addElement("获得：" + GameData.medicineTable[Enemy.dropMedicine][0]);
					if (Enemy.dropEquipment >= 0)
					{
						hero.addSlot((short) Enemy.dropEquipment);
						messages.addElement("获得：" + GameData.equipmentNames[Enemy.dropEquipment]);
					}
					hero.gainExp(totalPower);
					totalPower = 0;
					resultHeight = (short) ((messages.size() + 1) * GameData.lineHeight + 30);
					setState((byte) 5);
				}
				else if (hero.hp > 0)
				{
					// 更新精灵
					hero.update();

					// Enemies act after the hero updates, so they react to the hero's position in
					// the same frame.
					for(int i = 0; i < roles.length; i++)
					{
						roles[i].act(hero);
					}

					drawRoles(true);

					for(int i = 0; i < roles.length; i++)
					{
						if (roles[i].tip.length() > 0)
							roles[i].drawTip(canvas, roles[i].x + 15, roles[i].y - 1);
					}
					if (hero.tip.length() > 0)
						hero.drawTip(canvas, hero.x + 15, hero.y - 1);
				}
				else
				{
					// A hero at 0 hp moves to the state 14 prompt instead of straight to defeat.
					canvas.gameData.clearEvent();
					setState((byte) 14);
				}

				// 战斗提示
				drawMessage(88, 30);

				// 特效
				if (canvas.hasEffects)
					canvas.updateAndDrawEffects();

				break;
			}
			case 5:
			{
				drawBackground();

				drawRoles(false);

				canvas.drawProgressBar(47, posX);

				// This grows by 10 per tick and is then clamped, because onVictoryKey accepts
				// input only when posX equals resultHeight exactly.
				if (posX < resultHeight)
				{
					posX += 10;
				}
				else
				{
					posX = resultHeight;
					// 胜利标题
					canvas.graphics.setColor(0xFFFFD9);
					canvas.graphics.setFont(GameData.font);
					canvas.graphics.drawString("战斗胜利", screenWidth >> 1, 60, Graphics.HCENTER | Graphics.TOP);
					// 文字描述
					for(int i = 0; i < messages.size(); i++)
						canvas.graphics.drawString((String)messages.elementAt(i), screenWidth >> 1, 80 + (GameData.lineHeight * i), Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}
			case 13:
			{
				drawBackground();

				drawRoles(false);
				
				// flag is set when the prompt is declined without a retry and cleared in
				// onDefeatKey; the bar grows by 3 per tick up to 40 before the text shows.
				if (flag)
				{
					canvas.drawProgressBar(82, posX);
					if (posX < 40)
					{
						posX += 3;
					}
					else
					{
						posX = 40;
						// 失败文字
						canvas.graphics.setColor(0xFFFFFF);
						canvas.graphics.drawString("战斗失败", screenWidth >> 1, 90, Graphics.HCENTER | Graphics.TOP);
					}
				}
				break;
			}
			case 14:
				// A result of -1 restores full hp and resumes the fight. A result of 1 restarts at
				// defaultScene when retryEnabled is set, or goes to state 13. Any other result
				// leaves the prompt up for the next tick.
				switch(canvas.gameData.askSendSms(canvas, takeKey(), "是否发送加血短信"))
				{
					case -1:
						canvas.gameData.clearEvent();
						hero.hp = hero.maxHp;
						setState((byte) 3);
						break;
					case 1:
						canvas.gameData.clearEvent();
						flag = true;
						totalPower = 0;
						if (retryEnabled)
						{
							messages.removeAllElements();
							exitToScene(defaultScene); // 重头再来一次
						}
						else
						{
							setState((byte) 13);
						}
						break;
				}
				break;
		}

		// 恢复震动偏移
		if (shaking)
			canvas.graphics.translate(-shakeOffsets[3], -shakeOffsets[2]);
	}

	public static void addReadyEffect(final int x, final int y)
	{
		canvas.addEffect(4, x, y, 2, "", canvas.images[10]);
	}

	/**
	 * Expects hero.turn to be set; imageIndex must be 0 to 3 to land on m0 to m3.
	 */
	public final void drawSelectedItem(final int x, final int y)
	{
		hero.turn.draw(canvas, x, y, canvas.images[magicImageStart + hero.turn.imageIndex]);
	}

	/**
	 * Releasing a key while the hero is in state 1 returns it to state 5.
	 */
	public final void onKeyReleased(final int keyCode)
	{
		switch(state)
		{
			case 3:
				if (hero.state == 1)
					hero.state = 5;
				break;
		}
	}

	/**
	 * Requires roles and GameScene.hero to be set first, because both are walked here. It resets
	 * the hero and every enemy to state 5, totals totalPower, and arms the 8-frame intro wipe.
	 */
	public final void attachCanvas(final GameView canvas)
	{
		this.hero = GameScene.hero;
		// 重设标识
		this.hero.state = 5;
		Actor.currentIndex = -1;
		this.hero.moved = false;

		for(int i = 0; i < roles.length; i++)
		{
			roles[i].state = 5;
			Actor.currentIndex = -1;
			roles[i].moved = false;
		}
		this.hero.resetStatus();

		this.hero.owner = this;
		this.canvas = canvas;
		this.graphics = canvas.graphics;
		// 设置引用
		this.menu = canvas.sprites;
		this.screenWidth = canvas.screenWidth;
		this.screenHeight = canvas.screenHeight;
		// 初始化
		canvas.clearEffects();
		clearMessage();
		sumPower();
		frameCounter = 8;
		wipeType = (byte) GameView.randomRange(0, 1); // 随机渐隐方式
	}

	public final void repaint()
	{
		canvas.resetImages();
	}

	/**
	 * Returns the hero to map state 0, restarts the random-encounter step count with a fresh
	 * limit, drops the battle references and re-places the hero on its map tile before switching
	 * scenes.
	 */
	private void exitToScene(final byte idx)
	{
		this.hero.state = 0;
		// The map walks only while moveTimer is 0, as GameScene.enterScene leaves it.
		this.hero.moveTimer = 0;
		GameScene.encounterSteps = 0;
		GameScene.pickEncounterLimit();

		roles = null;
		focusActor = null;

		hero.setPosition(hero.tileIndex, hero.direction);

		canvas.controller.switchScene(this, canvas.gameData, idx);
	}

	private void drawBackground()
	{
		// bar
		canvas.drawIcon(-18, 152, 0, true, canvas.images[8]);
		canvas.drawClippedImage(0, 0, 176, 16, 0, 0, canvas.images[0]);

		// bkg
		if (!hero.isAwaitingHit())
		{
			// Tiles are laid from backgroundScroll rightward to the screen edge and leftward until
			// fully off screen, so any offset in the scroll range leaves no gap.
			for(short col = (short) backgroundScroll; col < 176; col += canvas.images[1].getWidth())
			{
				canvas.drawClippedImage(col, 16, canvas.images[1].getWidth(), canvas.images[1].getHeight(), 0, 0, canvas.images[1]);
			}

			for(short col = (short) backgroundScroll; col > -canvas.images[1].getWidth(); col -= canvas.images[1].getWidth())
			{
				canvas.drawClippedImage(col, 16, canvas.images[1].getWidth(), canvas.images[1].getHeight(), 0, 0, canvas.images[1]);
			}
		}
		else
		{
			// While the hero awaits a hit, the play area flashes black for two of every four
			// nextId() values and white for the other two.
			graphics.setColor(nextId() % 4 < 2 ? 0x000000 : 0xFFFFFF);
			graphics.fillRect(0, 16, 176, 156);
		}

		canvas.drawClippedImage(0, 159, 176, 49, 0, 18, canvas.images[0]);

		Enemy.drawPortrait(5, 3, canvas, canvas.images[7], false);

		// Bars scale to 67 pixels with integer division; for example, 30 of 60 hp gives 33 pixels.
		final int pw = 67 * hero.hp / hero.maxHp;
		final int pm = 67 * hero.mp / hero.maxMp;
		// HP, MP
		canvas.drawClippedImage(60, 177, pw, 7, 0, 0, canvas.images[4]);
		canvas.drawClippedImage(60, 191, pm, 7, 0, 7, canvas.images[4]);

		// Each living enemy's bar is drawn into the same rectangle at (18, 5), scaled to 58
		// pixels.
		for(int roleIndex = 0; roleIndex < roles.length; roleIndex++)
		{
			if (roles[roleIndex].hp <= 0)
				continue;
			final int pe = 58 * roles[roleIndex].hp / roles[roleIndex].maxHp;
			canvas.drawClippedImage(18, 5, pe, 6, 0, 14, canvas.images[4]);
		}

		// One 4-by-4 dot per combo charge, spaced 5 pixels apart.
		for(int charge = 0; charge < hero.comboCharges; charge++)
			canvas.drawClippedImage(26 + (charge * 5), screenHeight - 5, 4, 4, 59, 15, canvas.images[4]);

		// The experience bar is up to 45 pixels long: three lines, with the lighter colour in the
		// middle.
		int expBar = 45 * hero.expGainedCount / hero.expToNextLevel;
		graphics.setColor(0xFF6600);
		graphics.drawLine(42, screenHeight - 5, expBar + 42, screenHeight - 5);
		graphics.drawLine(42, screenHeight - 3, expBar + 42, screenHeight - 3);
		graphics.setColor(0xFFD0B4);
		graphics.drawLine(42, screenHeight - 4, expBar + 42, screenHeight - 4);
	}

	/**
	 * Kind 0 actors are ignored. For kind 2, a leftward drag (dx < 0) scrolls the background and
	 * moves the hero by -dx until the actor passes x 88 or the scroll hits 88. Any overshoot is
	 * handed back to the hero: scroll 80 with dx -12 ends at 88, with the hero pulled back by 4.
	 */
	public final void handleDrag(final Actor actor, final int dx, final boolean up)
	{
		switch (actor.kind)
		{
			case 0:
				return;
			case 2:
			{
				if(dx < 0)
				{
					if((actor.x > 88) || backgroundScroll == scrollLimits[1])
					{
						actor.drag(dx);
						return;
					}
					backgroundScroll += -dx;
					hero.drag(-dx);
					if(backgroundScroll > scrollLimits[1])
					{
						hero.drag(-(backgroundScroll - scrollLimits[1]));
						backgroundScroll = scrollLimits[1];
						return;
					}
				}
				else if(dx > 0)
				{
					// With up set, the view scrolls while it stays above -88; past that, the actor
					// and the hero both move by dx.
					if(up)
					{
						if((backgroundScroll - dx) > scrollLimits[0])
						{
							backgroundScroll -= dx;
							return;
						}
						actor.drag(dx);
						hero.drag(dx);
						return;
					}
					else
					{
						// Otherwise the actor moves itself while it is left of centre, the scroll
						// is at -88 or the hero is at x 0. Otherwise the view scrolls, any
						// overshoot past -88 is pushed back onto the hero, and the hero's x is
						// floored at 0.
						if((actor.x < 88) || backgroundScroll == scrollLimits[0] || hero.x == 0)
						{
							actor.drag(dx);
							return;
						}
						backgroundScroll -= dx;
						hero.drag(-dx);
						if (backgroundScroll < scrollLimits[0])
						{
							hero.drag(Math.abs(backgroundScroll - scrollLimits[0]));
							backgroundScroll = scrollLimits[0];
						}
						if (hero.x < 0)
							hero.x = 0;
					}
				}
				break;
			}
		}
	}

	/**
	 * Only kind 2 enemies count: maxHp, plus power and turn.amount when a turn is set. For
	 * example, 50 + 5 + 10 = 65.
	 */
	private void sumPower()
	{
		this.totalPower = 0;
		for(int i = 0; i < roles.length; i++)
		{
			if (roles[i].kind != 2)
				continue;
			// 累计敌人的生命值
			totalPower += roles[i].maxHp;
			// 武器同理
			if (roles[i].turn != null)
			{
				totalPower += roles[i].power;
				totalPower += roles[i].turn.amount;
			}
		}
	}

	private void drawRoles(final boolean activeRole)
	{
		for(int i = 0; i < roles.length; i++)
		{
			final byte roleIndex = roles[i].roleIndex;
			roles[i].draw(canvas, canvas.images[GameData.enemyImageIndices[roleIndex][0] + roleBaseIndex]);
			// The hit effect from slot 5 is centred on each enemy that canAct, but it is skipped
			// while canvas.hasEffects is set.
			if (activeRole && roles[i].canAct())
			{
				if (canvas.hasEffects)
					continue;
				canvas.addEffect(3, roles[i].x + (roles[i].width >> 1), roles[i].y + (roles[i].height >> 1), 3, "", canvas.images[5]);
			}
		}
		// The hero is drawn last, so it appears over the enemies.
		hero.drawAction(canvas, canvas.images[3]);
	}

	private void onVictoryKey(final int keyCode)
	{
		switch(keyCode)
		{
			case -7:
			case -6:
			case Canvas.KEY_NUM5:
				// Input counts only once the panel has fully grown.
				if (posX == resultHeight)
				{
					exitToScene(defaultScene);
					messages.removeAllElements();
				}
				break;
		}
	}

	private void onDefeatKey(final int keyCode)
	{
		switch(keyCode)
		{
			case -7:
			case -6:
			case Canvas.KEY_NUM5:
				// Returns to the main menu and clears the battle statics; flag is reset so the
				// next defeat starts with the panel hidden.
				canvas.menu.startMainMenu((byte) 0);
				canvas.controller.switchScene(this, canvas.menu);
				messages.removeAllElements();
				roles = null; // 释放角色引用
				focusActor = null;
				flag = false;
				break;
		}
	}

	private void tickCooldowns()
	{
		if (magicCooldown > 0)
			--magicCooldown;

		if (itemCooldown > 0)
			--itemCooldown;
	}

	/**
	 * -8 steps magicIndex through hero.items and -9 steps itemIndex through the bag; both wrap to
	 * 0, and a negative index is first reset to 0. For example, with 3 items, index 2 steps to 3
	 * and wraps to 0. Key 7 casts and key 9 uses the selected item.
	 */
	private void onSkillKey(final int keyCode)
	{
		switch(keyCode)
		{
			case -8:
			{
				if (hero.items.size() <= 0)
					return;
				// 空闲
				if(magicIndex < 0)
				{
					magicIndex = 0;
					return;
				}

				magicIndex++;
				if (magicIndex >= hero.items.size())
				{
					magicIndex = 0;
					return;
				}
				break;
			}
			case -9:
			{
				if (hero.effects == null || hero.effectCount <= 0)
					return;
				if (itemIndex < 0)
				{
					itemIndex = 0;
					return;
				}

				itemIndex++;
				if (itemIndex >= hero.effectCount)
				{
					itemIndex = 0;
					return;
				}
				break;
			}
			case 7:
				castMagic();
				break;
			case 9:
				if (itemCooldown > 0)
				{
					showMessage("时间不到", 10, 0xFFFFFF, 0);
					return;
				}
				// The bag can shrink or empty outside the fight (the menu), so an index past it does
				// nothing too.
				if (itemIndex < 0 || itemIndex >= hero.effectCount)
					return;
				// 使用或装备物品
				hero.tickEffect((byte) itemIndex);

				// After a use the bag may have shrunk, so the index is clamped to the last entry.
				// An empty bag gives -1, which the guard above and the -9 handler treat as nothing
				// selected.
				if (itemIndex >= hero.effectCount)
					itemIndex = (short) (hero.effectCount - 1);

				itemCooldown = SELF_ACTION_END_COOLDOWN;
				break;
		}
	}

	/**
	 * Checks the cooldown, the selection and the mp cost in that order, each failing check showing
	 * its message. The chosen item then becomes hero.turn.
	 */
	private void castMagic()
	{
		// 法术效果
		if (magicCooldown > 0)
		{
			showMessage("魔法没有恢复", 10, 0xFFFFFF, 0);
			return;
		}
		if (magicIndex < 0)
			return;
		// 魔法
		if (hero.mp < hero.getItem(magicIndex).cost)
		{
			showMessage("魔法值不足", 10, 0xFFFFFF, 0);
			return;
		}
		hero.turn = hero.getItem(magicIndex);
		// Other kinds set turn but start no cast and no cooldown.
		switch (hero.turn.kind)
		{
			case 1:
			{
				// A kind 1 cast starts once on each enemy flagged allTarget.
				for(int i = 0; i < roles.length; i++)
				{
					if (roles[i].allTarget)
						hero.beginCast(roles[i]);
				}
				magicCooldown = ALL_TARGET_COOLDOWN;
				break;
			}
			case 2:
			case 6:
			{
				// Kinds 2 and 6 target the hero itself through focusActor.
				focusActor = hero;
				hero.beginCast(focusActor);
				magicCooldown = SELF_ACTION_END_COOLDOWN * 2;
				break;
			}
		}
	}
}
