/*
 * Drives the level scripts through the real game loop on a Phone. A new game starts, then the hero
 * is walked or placed onto a trigger tile. finishEvent pages through the dialogs until the script
 * ends, and the test then checks flags, items, tiles and screens. The helpers all use the Phone's
 * one GameView, so every key and frame acts on the same running game.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The event scripts of levels 0, 1 and 3, run as a player meets them. */
public class EventTest extends Play {

	@Before
	public void start() throws Exception {
		phone.newGame();
	}

	/** Plays frames, turning the dialog pages, until no event runs. */
	private void finishEvent() {
		// The loop stops after 200 frames, so a script that never clears ifInEvt_bln fails an
		// assertion instead of hanging. Only dialog state 4 needs a key press to move on.
		for (int i = 0; i < 200 && (GameScene.ifInEvt_bln || view().gameData.state != 0); i++) {
			if (view().gameData.state == 4)
				phone.key(53);
			else
				phone.frames(1);
		}
	}

	private GameView view() {
		return phone.view;
	}

	@Test
	public void elderGivesMedicineAndMagicThenTalksOtherwise() {
		Girl hero = GameScene.hero;
		phone.key(53);
		phone.frames(1);
		assertEquals(4, view().gameData.state);
		assertTrue(DialogBox.showing);
		finishEvent();
		// The first talk sets flag 1 and gives the medicines and item 4. The second talk below
		// must refill hp and mp but leave the medicine count at 4, which shows the gift is given
		// only once.
		assertEquals(1, GameScene.scene.getFlag(1));
		assertEquals(4, hero.effects[0][3]);
		assertEquals(5, hero.itemCount);
		assertEquals(4, hero.getItem(4).id);
		phone.frames(4);
		// Four more frames let the scripted move end on tile 232 in state 0, so the three steps
		// with key -3 bring the hero back beside the elder.
		assertEquals(232, hero.tileIndex);
		assertEquals(0, hero.state);
		hero.hp = 1;
		hero.mp = 1;
		phone.step(-3);
		phone.step(-3);
		phone.step(-3);
		phone.key(53);
		finishEvent();
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(hero.maxMp, hero.mp);
		assertEquals(4, hero.effects[0][3]);
	}

	@Test
	public void theGateLeadsToLevelOne() {
		for (int i = 0; i < 5; i++)
			phone.step(-4);
		finishEvent();
		assertEquals(1, MapData.currentLevel);
		assertEquals("野外", GameScene.mapData.mapName);
		assertEquals(34, GameScene.hero.tileIndex);
		assertSame(view().gameData, view().screen);
	}

	private void toLevelOne() {
		for (int i = 0; i < 5; i++)
			phone.step(-4);
		finishEvent();
	}

	/** Puts the hero on a tile facing right, then steps right. */
	private void stepOnto(int tile) {
		// Standing one tile to the left means the single step lands on the tile, so a step-on
		// trigger fires rather than a talk.
		GameScene.hero.setPosition((short) (tile - 1), (byte) 1);
		phone.step(-4);
	}

	@Test
	public void chestGivesEquipmentOnceAndIsTakenAway() {
		toLevelOne();
		stepOnto(72);
		finishEvent();
		assertEquals(2, ((short[]) GameScene.hero.slots[0].elementAt(1))[0]);
		assertEquals(1, GameScene.scene.getFlag(2));
		assertFalse(GameScene.mapData.isActive(2));
		// Stepping off tile 72 and back onto it must start no event and add no second item.
		phone.step(-3);
		phone.step(-4);
		assertFalse(GameScene.ifInEvt_bln);
		assertEquals(2, GameScene.hero.slots[0].size());
	}

	@Test
	public void hunterTakesAMedicineSetsAnOptionAndTurnsTheView() {
		toLevelOne();
		GameScene.hero.addEffectTimes(0, 2);
		GameScene.hero.setPosition((short) 37, (byte) 1);
		int scrollX = Girl.scrollX;
		phone.key(53);
		finishEvent();
		assertEquals(2, GameScene.hero.effects[0][3]);
		assertEquals(1, GameScene.scene.options[0]);
		// 10 * 2 * 4 is 80, the x distance by which the script must turn the view.
		assertEquals(scrollX + 10 * 2 * 4, Girl.scrollX);
	}

	@Test
	public void wolfFightThenTheHeroIsPutBack() {
		toLevelOne();
		stepOnto(170);
		finishEvent();
		phone.until(view().battle);
		phone.frames(10);
		// Setting roles[0].hp to zero and playing 30 frames ends the battle in state 5 without
		// fighting it out.
		BattleScene.roles[0].hp = 0;
		phone.frames(30);
		assertEquals(5, view().battle.state);
		phone.key(53);
		assertSame(view().gameData, view().screen);
		finishEvent();
		assertEquals(1, GameScene.scene.getFlag(3));
		// With 16 tiles to a row, 9 * 16 + 9 is tile 153. The step with key -2 then reaches 169,
		// which shows the hero can walk again after being put back.
		assertEquals(9 * 16 + 9, GameScene.hero.tileIndex);
		assertEquals(2, GameScene.hero.direction);
		phone.step(-2);
		assertEquals(10 * 16 + 9, GameScene.hero.tileIndex);
	}

	private void askPass(int key) {
		toLevelOne();
		stepOnto(238);
		finishEvent();
		phone.key(key);
	}

	@Test
	public void passMessageAnsweredUnpaidKeepsTheHero() throws Exception {
		askPass(-6);
		// sendState stays 1 while the message is being sent, so the test sleeps until it changes.
		while (SmsSender.sendState == 1)
			Thread.sleep(10);
		phone.frames(50);
		assertEquals(1, MapData.currentLevel);
		assertEquals(238, GameScene.hero.tileIndex);
		assertFalse(GameScene.visitedFlags[3]);
		phone.step(-1);
		assertEquals(222, GameScene.hero.tileIndex);
	}

	@Test
	public void passMessageRefusedKeepsTheHero() {
		askPass(-7);
		phone.frames(2);
		assertEquals(1, MapData.currentLevel);
		assertEquals(238, GameScene.hero.tileIndex);
	}

	@Test
	public void paidPassLeadsToLevelThreeWhereTheCreditsEndTheGame() throws Exception {
		askPass(-6);
		while (SmsSender.sendState == 1)
			Thread.sleep(10);
		// Setting sendState to 2 once sending has ended makes the game treat the message as paid,
		// which takes the hero to level 3.
		SmsSender.sendState = 2;
		phone.frames(50);
		assertEquals(3, MapData.currentLevel);
		assertEquals(13, GameScene.hero.tileIndex);
		assertTrue(GameScene.visitedFlags[3]);
		stepOnto(39);
		phone.frames(1);
		phone.key(53);
		phone.frames(2);
		assertEquals(1, GameScene.heroLook);
		assertEquals(11, view().gameData.state);
		phone.key(-7);
		phone.key(53);
		assertSame(view().menu, view().screen);
		assertEquals(2, view().menu.state);
	}
}
