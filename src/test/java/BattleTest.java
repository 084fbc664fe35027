/*
 * A Play harness, phone, drives the game: before each test it starts a new game, walks with key -4
 * up to five times, lets any event that began run out, then steps -4 and -3 in turn until
 * gameData.state leaves 0, which the first test expects to be 5. Each test then goes through
 * fight, which waits until battle is the screen and checks its state 3. The tests cover winning,
 * losing and answering the -6 prompt, magic, medicine and hiding the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A random encounter on level 1 and the fight that follows. */
public class BattleTest extends Play {
	private Girl hero;

	@Before
	public void start() throws Exception {
		phone.newGame();
		for (int i = 0; i < 5; i++)
			phone.step(-4);
		// At most 20 frames, so the wait ends even when no event runs.
		for (int i = 0; i < 20 && GameScene.ifInEvt_bln; i++)
			phone.frames(1);
		// Up to 25 back-and-forth pairs keep the hero moving until an encounter changes the scene
		// state.
		for (int i = 0; i < 25 && phone.view.gameData.state == 0; i++) {
			phone.step(-4);
			phone.step(-3);
		}
		hero = GameScene.hero;
	}

	/** Through the wipe into the fight. */
	private void fight() {
		phone.until(phone.view.battle);
		phone.frames(10);
		assertEquals(3, phone.view.battle.state);
	}

	@Test
	public void encounterStartsTheFightWithTheFlowerDemon() {
		assertEquals(5, phone.view.gameData.state);
		assertEquals("遇到花妖", phone.view.gameData.messageText.toString());
		fight();
		assertEquals(7, BattleScene.roles[0].roleIndex);
		assertEquals(50, BattleScene.roles[0].hp);
		assertEquals(1, hero.x);
	}

	@Test
	public void wonFightGivesExpLevelAndDropsThenTheMapAgain() {
		int tile = hero.tileIndex;
		fight();
		Enemy enemy = BattleScene.roles[0];
		phone.frames(20);
		// Key 53 is '5', pressed at most 40 times, six frames apart, until the enemy's hp is gone.
		for (int i = 0; i < 40 && enemy.hp > 0; i++) {
			phone.key(53);
			phone.frames(6);
		}
		phone.frames(30);
		assertEquals(5, phone.view.battle.state);
		// 120 exp won: 60 spent on reaching level 1, 60 counted towards the next, which needs 120.
		assertEquals(120, hero.exp);
		assertEquals(1, hero.level);
		assertEquals(60, hero.expGainedCount);
		assertEquals(60, hero.expSpent);
		assertEquals(120, hero.expToNextLevel);
		assertEquals(115 + hero.hpBonus, hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(24, hero.combatStats[0]);
		assertTrue(BattleScene.messages.contains("获得经验：120"));
		assertTrue(BattleScene.messages.contains("升级:0->1"));
		// Four battle messages in all, two of them checked by text.
		assertEquals(4, BattleScene.messages.size());
		phone.key(53);
		assertSame(phone.view.gameData, phone.view.screen);
		// Back on the map at the tile where the fight began; one step with -1 takes 16 off the
		// tile index.
		assertEquals(tile, hero.tileIndex);
		phone.step(-1);
		assertEquals(tile - 16, hero.tileIndex);
	}

	@Test
	public void lostFightAnsweredUnpaidEndsOnTheMainMenu() throws Exception {
		fight();
		// hp is set to 0 directly; two frames later the battle is in state 14.
		hero.hp = 0;
		phone.frames(2);
		assertEquals(14, phone.view.battle.state);
		phone.key(-6);
		// Lets the sender finish before more frames run.
		while (SmsSender.sendState == 1)
			Thread.sleep(10);
		phone.frames(50);
		assertEquals(13, phone.view.battle.state);
		assertEquals(0, hero.hp);
		phone.key(53);
		assertSame(phone.view.menu, phone.view.screen);
		assertEquals(2, phone.view.menu.state);
	}

	@Test
	public void magicCostsItsMpAndHurtsByItsAmount() {
		fight();
		Enemy enemy = BattleScene.roles[0];
		// Key 42 is '*'; waits up to 40 frames while hero.busy.
		phone.key(42);
		for (int i = 0; i < 40 && hero.busy; i++)
			phone.frames(1);
		assertEquals(40 - GameData.skillCosts[0][2], hero.mp);
		// A dodged magic leaves the enemy at 50.
		assertEquals(enemy.dodged ? 50 : 50 - GameData.skillCosts[0][1], enemy.hp);
		phone.key(42);
		// A second cast straight after is answered with a battle message instead.
		assertEquals("魔法没有恢复", phone.view.battle.messageText.toString());
	}

	@Test
	public void medicineHealsByItsTableAndIsUsedUp() {
		fight();
		hero.hp = 50;
		// Key 35 is '#': uses a medicine, healing by column 1 of medicineEffects row 0.
		phone.key(35);
		assertEquals(50 + GameData.medicineEffects[0][1], hero.hp);
		assertEquals(0, hero.effectCount);
		assertNull(hero.effects);
		hero.addEffect((short) 0);
		phone.frames(50);
		phone.key(57);
		// After one effect tick and another '#' the effect list stays null.
		hero.tickEffect((byte) 0);
		phone.key(35);
		assertNull(hero.effects);
	}

	@Test
	public void hidingTheMidletSendsTheFightToTheMenu() {
		fight();
		phone.view.hideNotify();
		// Hiding switches the music off and opens the menu in state 6; showing switches the music
		// back on.
		assertFalse(GameFrameBase.musicOn);
		assertSame(phone.view.menu, phone.view.screen);
		assertEquals(6, phone.view.menu.state);
		phone.view.showNotify();
		assertTrue(GameFrameBase.musicOn);
	}
}
