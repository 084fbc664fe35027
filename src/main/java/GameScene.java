/*
 * Runs the field map: it loads a scene's sprite table and image paths, moves the hero by keys or
 * toward a target tile, runs scene scripts, counts steps toward random battles and hands over to
 * the battle screen. tick dispatches on state: 0 walking, 4 dialog, 5 encounter message, 6 wipe
 * into battle, 8 walk to a target, 9 camera scroll and 11 credits. The map, hero, scene manager
 * and script flag are static and shared across classes. A pending event can instead run an SMS
 * prompt, which advances one step per tick through askSendSms before moving the hero to another
 * scene.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends GameFrameBase {

	/**
	 * Steps since the last battle, compared with encounterLimit in checkEncounter.
	 */
	public static byte encounterSteps = 0;
	public static byte encounterLimit = -1;
	public static SceneManager scene = null;
	public static MapData mapData = null;
	public static byte enemyCount;
	public static Girl hero = null;
	public static boolean heroWalking = false;
	private int bImageStart;
	private int lfImageStart;
	private int braeImageStart;
	public static boolean ifInEvt_bln = false;
	private byte scrollDirection;
	/**
	 * Tiles moved per tick in state 9, while scrollRemaining holds the tiles still to go.
	 */
	private short scrollStep;
	private short scrollRemaining;
	/**
	 * Tile the hero walks toward in state 8, set by moveHeroDirection.
	 */
	private short targetTile;
	/**
	 * has_event marks a pending scene move from setEvent; got_event means that move first needs
	 * the SMS prompt.
	 */
	private boolean has_event = false;
	private byte get_event_id_byn;
	private short get_event_start_x;
	private short get_event_start_y;
	public boolean got_event = false;
	// events that no longer ask for the pass SMS
	public static boolean visitedFlags[] = {
	true, true, true, false, true, false, true, true,
	true, true, true, true, true, true, true, true,
	true, true, true, false, true, true, true, true,
	true, true, true, true, true, true, };
	/**
	 * Stage of askSendSms: 0 asking, 1 sending, 2 showing failure, 3 showing success.
	 */
	public int lvSmsEvtState_inn = 0;
	public SmsSender smsSender = null;
	/**
	 * In stage 1 it counts the waiting dots from 0 to 19; in stages 2 and 3 it counts frames
	 * before returning.
	 */
	public int CountDown_inn = 0;
	public String sp_str_SmsMsg = null;
	/**
	 * Image indices for the two hero looks, chosen by heroLook.
	 */
	public byte[] heroImages = { 1, 4 };
	public static byte heroLook = 0;
	private int spriteTotal = 0;

	public GameScene() {
		scene = new SceneManager();
		itemList = new Vector();
		messageText = new StringBuffer();
		state = 0;
	}

	/**
	 * Builds the image paths in a fixed order. Indices 0 to 5 are the fixed images that code
	 * elsewhere reads as images[0], [2], [3] and [5], with hero images at [1] and [4]. After them
	 * come the map's b, lf and brae images. For example, with 3 b images, bImageStart is 6 and
	 * lfImageStart is 9.
	 */
	private void loadImageList() {
		if (mapData == null) {
			System.out
					.println("Error:map is null before add surface path in GameScence.java");
		}
		itemList.removeAllElements();
		itemList.addElement("/head.png");
		itemList.addElement("/hero0.png");
		itemList.addElement("/npc.png");
		itemList.addElement("/statusBar.png");
		itemList.addElement("/hero1.png");
		itemList.addElement("/symbol.png");
		bImageStart = itemList.size();
		for (int i = 0; i < mapData.countImages(0); i++) {
			itemList.addElement(new StringBuffer("/scene")
					.append(MapData.currentMapId()).append("/b").append(i)
					.append(".png").toString());
		}
		lfImageStart = itemList.size();
		for (int i = 0; i < mapData.countImages(1); i++) {
			itemList.addElement(new StringBuffer("/scene")
					.append(MapData.currentMapId()).append("/lf").append(i)
					.append(".png").toString());
		}
		braeImageStart = itemList.size();
		for (int i = 0; i < mapData.countImages(2); i++) {
			itemList.addElement(new StringBuffer("/scene")
					.append(MapData.currentMapId()).append("/brae").append(i)
					.append(".png").toString());
		}
	}

	public final void reloadImages() {
		frameCounter = 0;
		loadImageList();
	}

	/**
	 * The key is stored for takeKey first; only walking state 0 and dialog state 4 act on it here,
	 * and the other states read pendingKey later.
	 */
	public final void onKeyPressed(int k) {
		pendingKey = k;
		switch (state) {
		case 0:
			handleKey(k);
			return;
		case 4:
			menu.onKey(k);
			break;
		}
	}

	/**
	 * tick returns to state 0 once the dialog no longer reports showing.
	 */
	public final void showText(String message, int margin, boolean centered) {
		setState((byte) 4);
		menu.open(message, margin, centered);
	}

	/**
	 * While ifInEvt_bln is set, tick runs the script instead of movement and handleKey ignores
	 * keys, until tickEvent returns false.
	 */
	public static boolean tryEnterCell(int tile, int trigger) {
		if (scene.startScript(tile, trigger)) {
			ifInEvt_bln = true;
			Girl.clearMoveFlag();
			return true;
		}
		return false;
	}

	public final void startScroll(byte type, short amount, short remaining) {
		scrollDirection = type;
		scrollStep = amount;
		scrollRemaining = remaining;
		setState((byte) 9);
	}

	/**
	 * dir 0 to 3 picks effect 5 to 8, placed above the hero in screen space: the camera scroll is
	 * taken away, and the tile's lift raises it while its drop lowers it.
	 */
	public static void drawMarker(int dir) {
		if (dir < 0 || dir > 3) {
			return;
		}
		canvas.addEffect(dir + 5, 8 + hero.posX
				- Girl.scrollX + 2, -15 + hero.posY
				- Girl.scrollY - 27
				- mapData.liftAt(hero.tileIndex)
				+ mapData.dropAt(hero.tileIndex), 20, "",
				canvas.images[5]);
	}

	public final void startCredits() {
		subState = 0;
		frameCounter = 0;
		setState((byte) 11);
	}

	/**
	 * The map is entered before the index is built, so the new map's column count is used. The
	 * controller switches scenes only when the map id changed.
	 */
	private void moveHeroTo(int sceneId, int x, int y) {
		int oldMap=MapData.currentMapId();
		enterScene(sceneId);
		short idx = (short) (y * mapData.columns + x);
		hero.setPosition(idx, hero.direction);
		if(oldMap!=MapData.currentMapId())
			canvas.controller.switchScene(this, canvas.gameData,
					(byte) 0);
	}

	public final void tick() {
		switch (state) {
		case 0:
			// A pending event that needs the SMS prompt takes over the frame. On -1 the event is
			// marked visited and the hero moves; on 1 the event is dropped.
			if (got_event && has_event && !ifInEvt_bln) {
				switch (askSendSms(canvas, takeKey(), "是否发送过关短信")) {
				case -1:
					clearEvent();
					markVisited(get_event_id_byn);
					moveHeroTo((int) get_event_id_byn, (int) get_event_start_x,
							(int) get_event_start_y);
					has_event = false;
					break;
				case 1:
					clearEvent();
					has_event = false;
					break;
				}
				break;
			}
			updateSprites(true);
			drawHud();
			drawMessage(screenWidth >> 1, screenHeight >> 2);
			// Scripts and movement wait until the timed message has run out.
			if (messageTimer <= 0) {
				if (ifInEvt_bln) {
					ifInEvt_bln = scene.tickEvent(this);
					// An event set during a script that needs no prompt moves the hero as soon as
					// the script ends.
					if(!ifInEvt_bln && has_event&&!got_event){
						moveHeroTo((int) get_event_id_byn, (int) get_event_start_x,
								(int) get_event_start_y);
						has_event = false;
					}
					break;
				}
				// Only a result of 0 counts as a step toward an encounter.
				switch (hero.updateMovement(mapData)) {
				case 0:
					checkEncounter();
					break;
				default:
					break;
				}
			}
			break;
		case 4:
			updateSprites(true);
			drawHud();
			menu.render(canvas.graphics, canvas.images[0], canvas);
			if (!DialogBox.showing) {
				setState((byte) 0);
			}
			break;
		case 5:
			updateSprites(true);
			drawHud();
			drawMessage(screenWidth >> 1, screenHeight >> 2);
			// The encounter message from checkEncounter ends here; state 6 then runs an 8-frame
			// wipe.
			if (messageTimer <= 0) {
				setState((byte) 6);
				frameCounter = 0;
			}
			break;
		case 6:
			updateSprites(true);
			drawHud();
			canvas.drawWipe(frameCounter, 8, (byte) 1);
			// On the eighth wipe frame, the battle loads for the current map and takes over.
			if (++frameCounter == 8) {
				canvas.battle.loadScene(MapData.currentMapId());
				canvas.controller.switchScene(this, canvas.battle,
						(byte) 0, true);
			}
			break;
		case 8:
			updateSprites(true);
			drawHud();
			// Stops on reaching targetTile, or when the move flag has been cleared;
			// the hero stands, so the call below does not start another step.
			if(hero.tileIndex==targetTile||!heroWalking){
				Girl.clearMoveFlag();
				hero.moveTimer = 0;
				hero.state = 0;
				setState((byte) 0);
			}
			hero.updateMovement(mapData);
			break;
		case 9:
			updateSprites(true);
			drawHud();
			switch (scrollDirection) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Each tick moves step tiles of 4 pixels each, and the last tick moves only what
				// is left. With step 2 and 5 remaining, the moves are 2, 2, then 1, after which
				// the state returns to 0.
				if (scrollRemaining - scrollStep > 0) {
					Girl.scrollY += scrollStep * GameData.moveDy[scrollDirection] * 4;
					Girl.scrollX += scrollStep * GameData.moveDx[scrollDirection] * 4;
					scrollRemaining -= scrollStep;
					break;
				}
				Girl.scrollY += scrollRemaining * GameData.moveDy[scrollDirection] * 4;
				Girl.scrollX += scrollRemaining * GameData.moveDx[scrollDirection] * 4;
				scrollRemaining = 0;
				setState((byte) 0);
				break;
			}
			break;
		case 11:
			handleCredits();
			break;
		}
		// Effects are updated after whichever state ran.
		if (canvas.hasEffects) {
			canvas.updateAndDrawEffects();
		}
	}

	public final void onKeyReleased(int k) {
		switch (state) {
		case 0:
			handleKeyRelease(k);
			break;
		}
	}

	public final void attachCanvas(GameView canvas) {
		this.canvas = canvas;
		graphics = canvas.graphics;
		menu = canvas.sprites;
		screenWidth = canvas.screenWidth;
		screenHeight = canvas.screenHeight;
		// Reads mapData, so a map must already be loaded when the canvas is attached.
		pickEncounterLimit();
	}

	public static void pickEncounterLimit() {
		// The limit comes from GameView.randomRange over the map's encounter range and is cut to a
		// byte.
		encounterLimit = (byte) GameView.randomRange(
				mapData.encounterMin, mapData.encounterMax);
	}

	public final void repaint() {
		canvas.resetImages();
	}

	/**
	 * Only straight lines are accepted; the same tile or a diagonal target is ignored. Directions
	 * are 0 up, 1 right, 2 down, 3 left. For example, with 10 columns and the hero on tile 23 at
	 * (3,2), the target (3,5) gives targetTile 53 and direction 2.
	 */
	public final void moveHeroDirection(int x, int y) {
		int cx = hero.tileIndex % mapData.columns;
		int cy = hero.tileIndex / mapData.columns;
		if (cx == x && cy == y) {
			return;
		}
		if (cx != x && cy != y) {
			return;
		}
		targetTile=(short)(y*mapData.columns+x);
		int dir = -1;
		if (cx < x) {
			dir = 1;
		} else if (cx > x) {
			dir = 3;
		} else if (cy < y) {
			dir = 2;
		} else if (cy > y) {
			dir = 0;
		}
		if (dir != -1) {
			setState((byte) 8);
			hero.direction = (byte) dir;
			hero.beginMove(mapData);
		}
	}

	public static void placeHero(byte dir, int x, int y) {
		hero
				.setPosition((short) (x + y * mapData.columns), dir);
	}

	/**
	 * Stores the target scene and start tile; prepareEvent then decides whether the SMS prompt is
	 * needed.
	 */
	public final void setEvent(byte event_id, int evt_x, int evt_y) {
		get_event_id_byn = event_id;
		get_event_start_x = (short) evt_x;
		get_event_start_y = (short) evt_y;
		has_event = true;
		prepareEvent(get_event_id_byn);
	}

	/**
	 * Only an event whose visitedFlags entry is false needs the prompt, and the SMS stage is reset
	 * so askSendSms starts at the question.
	 */
	private void prepareEvent(int evt_id_byn) {
		got_event = false;
		if (!visitedFlags[evt_id_byn]) {
			got_event = true;
			lvSmsEvtState_inn = 0;
			smsSender = null;
			CountDown_inn = 0;
		}
	}

	private static void markVisited(int eventId) {
		visitedFlags[eventId] = true;
		// The menu saves the settings right after the flag changes.
		canvas.menu.saveSettings();
	}

	public final void clearEvent() {
		got_event = false;
		smsSender = null;
		CountDown_inn = 0;
		lvSmsEvtState_inn = 0;
	}

	// returns -1 once sent, 1 on refusal or failure, 0 while still running
	public final byte askSendSms(GameView graph, int key, String msg) {
		int ret = 0;
		switch (lvSmsEvtState_inn) {
		case 0:
			// A result of -1 starts sending and moves to stage 1; 0 keeps asking; 1 ends with 1.
			ret = graph.sprites.choose(graphics, "每条1元人民币!", msg, key,
					"是", "否");
			switch (ret) {
			case -1:
				smsSender = null;
				smsSender = new SmsSender();
				smsSender.startSending();
				lvSmsEvtState_inn = 1;
				CountDown_inn = 0;
				break;
			case 0:
				return 0;
			case 1:
				return 1;
			}
			break;
		case 1:
			CountDown_inn = (CountDown_inn + 1) % 20;
			graphics.setClip(0, 0, 176, 204);
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 176, 204);
			graphics.setColor(0xFFFFFF);
			String msg1 = "发送中";
			for (int i = 0; i < CountDown_inn; ++i)
				msg1 += ".";
			graphics.drawString(msg1, 88, 102, 33);
			// Here 0 is read as failure and 2 as success; any other value stays in stage 1 for
			// another tick.
			switch (SmsSender.getSendState()) {
			case 0:
				CountDown_inn = 0;
				sp_str_SmsMsg = "发送失败!\n"
						+ "付款失败：\n"
						+ "1、非中国移动用户\n"
						+ "2、电话卡已过期\n"
						+ "3、余额不足\n"
						+ "4、其它。\n"
						+ "谢谢您对本游戏的支持。";
				lvSmsEvtState_inn = 2;
				break;
			case 2:
				CountDown_inn = 0;
				sp_str_SmsMsg = "发送成功!";
				lvSmsEvtState_inn = 3;
				break;
			}
			break;
		case 2:
		case 3:
			graphics.setClip(0, 0, 176, 204);
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 176, 204);
			graphics.setColor(0xFFFFFF);
			graph.sprites.choose(graphics, sp_str_SmsMsg, "", 8888, "", "");
			// The count is 0 on entry, so the result returns on the 42nd call of this stage, when
			// the value read is 41: 1 after failure, -1 after success.
			if (CountDown_inn++ > 40)
				switch (lvSmsEvtState_inn) {
				case 2:
					return 1;
				case 3:
					return -1;
				}
			break;
		}
		return (byte) 0;
	}

	/**
	 * The sprite table is reloaded only when no map is loaded yet or the level maps to a different
	 * map id, but a new MapData is built every time.
	 */
	public final void enterScene(int level){
		if(mapData == null)
			loadSceneData(MapData.mapIDTable[level]);
		else if (MapData.currentMapId() != MapData.mapIDTable[level]) {
			loadSceneData(MapData.mapIDTable[level]);
		}
		mapData = new MapData(level, this);
		hero.moveTimer = 0;
		reloadImages();
	}

	/**
	 * Each record is an int length and a block of that size, which is skipped. Next come seven
	 * shorts stored in columns 7, 5, 6, 0, 1, 2, 3, and a byte in column 4, which updateSprites
	 * adds to lfImageStart. On failure the error is printed, and the table may be null or partly
	 * filled.
	 */
	private void loadSceneData(int mapId)
	{
		GameData.spriteTable = null;
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream("/scene" + mapId + ".npp"));
			GameData.spriteTable = new short[in.readInt()][8];
			for (short k = 0; k < GameData.spriteTable.length; k++) {
			int length=in.readInt();
			in.skipBytes(length);
			GameData.spriteTable[k][7] = in.readShort();
			GameData.spriteTable[k][5] = in.readShort();
			GameData.spriteTable[k][6] = in.readShort();
			GameData.spriteTable[k][0] = in.readShort();
			GameData.spriteTable[k][1] = in.readShort();
			GameData.spriteTable[k][2] = in.readShort();
			GameData.spriteTable[k][3] = in.readShort();
			GameData.spriteTable[k][4] = in.readByte();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleKey(int key) {
		// Keys are ignored while a script runs or the SMS prompt is pending.
		if (ifInEvt_bln) {
			return;
		}
		if (got_event && has_event && !ifInEvt_bln) {
			return;
		}
		switch (key) {
		case -4:
			// Arrows turn the hero and start a step only while standing still: -1 up, -2 down, -3
			// left, -4 right map to directions 0, 2, 3, 1.
			if (hero.moveTimer == 0) {
				hero.direction = 1;
				hero.beginMove(mapData);
			}
			break;
		case -3:
			if (hero.moveTimer == 0) {
				hero.direction = 3;
				hero.beginMove(mapData);
			}
			break;
		case -1:
			if (hero.moveTimer == 0) {
				hero.direction = 0;
				hero.beginMove(mapData);
			}
			break;
		case -2:
			if (hero.moveTimer == 0) {
				hero.direction = 2;
				hero.beginMove(mapData);
			}
			break;
		case -7:
			return;
		case -6:
			canvas.menu.openGameMenu(state, (byte) 1, hero);
			canvas.controller.switchScene(this, canvas.menu,
					true);
			return;
		
		// Starts the script on the tile the hero faces with trigger 0. With 10 columns and the
		// hero on tile 23 facing up, that tile is 13.
		case Canvas.KEY_NUM5:
			if (hero.moveTimer == 0) {
				int index = 0;
				switch (hero.direction) {
				case 1:
					index = hero.tileIndex + 1;
					break;
				case 3:
					index = hero.tileIndex - 1;
					break;
				case 0:
					index = hero.tileIndex - mapData.columns;
					break;
				case 2:
					index = hero.tileIndex + mapData.columns;
					break;
				}
				tryEnterCell(index, 0);
			}
		}
	}

	private static void handleKeyRelease(int key) {
		switch (key) {
		case -4:
		case -3:
		case -2:
		case -1:
			// Releasing any arrow clears the move flag, so walking stops after the current step.
			Girl.clearMoveFlag();
			break;
		}
	}

	public static void setHeroLook(byte look) {
		heroLook = look;
	}

	/**
	 * Each active object is drawn with its b image and the two brae images named in layerTable;
	 * the hero is drawn right after the object index that frontSprite returns, so it sits in the
	 * draw order among the objects. Image indices add the start offsets from loadImageList.
	 */
	private void updateSprites(boolean drawHero) {
		int pos = 0;
		int cx = mapData.frontSprite(hero.direction,
				hero.tileIndex, hero.moveTimer);
		int m = MapData.currentMapId();
		for (short i = 0; i < mapData.objects.length; i++) {
			if (mapData.isActive(i)) {
				Image p = canvas.images[mapData.objects[i][0] + bImageStart];
				Image dx = canvas.images[mapData.layerTable[m][mapData.objects[i][0]][0]
						+ braeImageStart];
				Image dy = canvas.images[mapData.layerTable[m][mapData.objects[i][0]][1]
						+ braeImageStart];
				if (mapData.animateSprite(canvas, p, dx, dy, i)) {
					mapData.drawSprite(canvas, i, canvas.images[2]);
				}
				if (i == cx && drawHero) {
					hero.draw(canvas,
							canvas.images[heroImages[heroLook]]);
				}
			}
			if ((pos = mapData.spriteLink(i)) >= 0) {
				// A link past the end of the sprite table is skipped.
				if(pos<GameData.spriteTable.length)
				mapData.drawSprite(canvas, i, pos,
						canvas.images[GameData.spriteTable[pos][4] + lfImageStart]);
			}
		}
	}

	// p <= 0 counts the sprites; otherwise flips a share p/total of them
	public final boolean scanSprites(int p, int total, boolean flag) {
		if (mapData == null)
			return false;
		int sum = 0;
		if (p <= 0)
			spriteTotal = 0;
		else
			sum = spriteTotal * p / total;
		// The forward pass counts with false and flips with true; the backward pass below swaps
		// the two values.
		if (flag) {
			for (short j = 0; j < mapData.objects.length; j++) {
				if (p <= 0) {
					if (mapData.scanSprite(canvas, j, false, 0))
						spriteTotal++;
				} else if (sum > 0) {
					if (mapData.scanSprite(canvas, j, true, 0))
						sum--;
				} else
					mapData.scanSprite(canvas, j, false, 0);
			}
			return true;
		}
		for (int l = mapData.objects.length - 1; l > 0; l--) {
			if (p <= 0) {
				if (mapData.scanSprite(canvas, l, true, 0))
					spriteTotal++;
			} else if (sum > 0) {
				if (mapData.scanSprite(canvas, l, false, 0))
					sum--;
			} else
				mapData.scanSprite(canvas, l, true, 0);
		}
		return true;
	}

	private static void drawHud() {
		// 状态栏
		canvas.drawClippedImage(0, 183, 176, 21, 0, 0,
				canvas.images[3]);
		graphics.setColor(0xffffff);
		graphics.setFont(GameData.font);
		graphics.drawString(mapData.mapName, screenWidth >> 1,
				screenHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
	}

	private void checkEncounter() {
		// Each step adds 1, and reaching the limit starts a battle and resets the count; the limit
		// itself is kept.
		if (mapData.encounterEnabled && ++encounterSteps >= encounterLimit) {
			startBattle(mapData.encounterId, false);
			setState((byte) 5);
			encounterSteps = 0;
		}
	}

	/**
	 * Always builds one enemy. Its slot is forced to 1, so it stands at enemyPositions[1], raised
	 * by its own height.
	 */
	public final void startBattle(int monster, boolean boss) {
		// Boss battles skip the encounter message.
		if (!boss)
			showMessage("遇到" + GameData.monsterNames[monster], 10,
					0xFFFFFF, 0x000000);
		BattleScene.defaultScene = 0;
		hero.startX = 1;
		hero.startY = 105;
		frameCounter = 0;
		// One enemy only, so slot 1 is always used and enemyPositions needs at least two rows.
		GameScene.enemyCount = 1;
		BattleScene.roles = new Enemy[enemyCount];
		for (int i = 0; i < BattleScene.roles.length; i++) {
			BattleScene.roles[i] = new Enemy(canvas.battle);
			BattleScene.roles[i].setType((byte) monster);
			BattleScene.roles[i].slot = (byte) i;
			if (enemyCount == 1)
				BattleScene.roles[i].slot = (byte) 1;
			BattleScene.roles[i].startX = GameData.enemyPositions[BattleScene.roles[i].slot][0];
			BattleScene.roles[i].startY = (short) (GameData.enemyPositions[BattleScene.roles[i].slot][1] - BattleScene.roles[i].height);
		}
		BattleScene.retryEnabled = BattleScene.roles[0].retryEnabled;
	}

	private void handleCredits() {
		// Stage 0 shows the credits until choose returns a positive result; stage 1 waits for any
		// key, then returns to the main menu and resets to stage 0.
		switch (subState) {
		case 0:
			if (menu.choose(graphics,
					GameData.creditsText, "青木工作室荣誉出品", takeKey(),
					"", "返回") > 0) {
				subState++;
				return;
			}
			break;
		case 1:
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setFont(GameData.font);
			graphics.setColor(0xffffff);
			graphics.drawString("按任意键结束", screenWidth >> 1,
					screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			if (takeKey() != 0) {
				canvas.menu.startMainMenu((byte) 0);
				canvas.controller.switchScene(this, canvas.menu);
				subState = 0;
			}
			break;
		}
	}
}
