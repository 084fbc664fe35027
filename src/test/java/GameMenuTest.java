/*
 * Works the map menu through key presses on a Phone. openMenu brings the menu up. The equipment
 * test checks the level rule and the bonuses that follow from it. The save test snapshots the hero
 * with describe, saves, changes the game by talking to the elder, then loads from the main menu
 * and compares. Record stores live in memory for each Phone, so every test starts with nothing
 * saved.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The in-game menu on the map: equipment, saving, and loading from the main menu. */
public class GameMenuTest extends Play {

	@Before
	public void start() throws Exception {
		phone.newGame();
	}

	private void openMenu() {
		phone.key(-6);
		phone.until(phone.view.menu);
		assertEquals(6, phone.view.menu.state);
	}

	@Test
	public void equippingChangesTheBonusesAndIsRefusedBelowItsLevel() {
		Girl hero = GameScene.hero;
		// A second entry in slot list 0 gives the equipment page something to choose at index 1.
		hero.addSlot((short) 1);
		openMenu();
		for (int i = 0; i < 3; i++)
			phone.key(-4);
		phone.key(53);
		assertEquals(7, phone.view.menu.state);
		phone.key(-2);
		phone.key(53);
		assertEquals("等级不够", phone.view.menu.messageText.toString());
		assertEquals(0, hero.slotIndex[0]);
		// Raising the level to 3 turns the same press into a success, which shows the refusal
		// above came from the level check.
		hero.level = 3;
		phone.key(53);
		assertEquals("装备成功", phone.view.menu.messageText.toString());
		assertEquals(1, hero.slotIndex[0]);
		// Once the item is worn, the sums must come to 6 attack, 12 defense and 120 maximum hp.
		assertEquals(0 + 1 + 5 + 0, hero.attackBonus);
		assertEquals(4 + 3 + 0 + 5, hero.defenseBonus);
		assertEquals(100 + 15 + 5, hero.maxHp);
		assertEquals(2, ((short[]) hero.slots[0].elementAt(0))[1]);
		phone.key(-7);
		phone.key(-7);
		phone.until(phone.view.gameData);
		assertEquals(0, phone.view.gameData.state);
	}

	@Test
	public void saveThenLoadGivesTheSameHeroLevelTileAndFlags() throws Exception {
		Girl hero = GameScene.hero;
		hero.gainExp(70);
		hero.hp = 33;
		hero.comboCharges = 2;
		hero.gauge = 7;
		String before = describe(hero);
		openMenu();
		phone.key(-3);
		phone.key(53);
		assertEquals(8, phone.view.menu.state);
		// With the store deleted, the first press shows the failure message and the next press
		// saves; the test checks both messages.
		RecordStore.deleteRecordStore("LM_KongCheng_RMS_GR");
		phone.key(53);
		assertEquals("保存记录失败", phone.view.menu.messageText.toString());
		phone.key(53);
		assertEquals("保存记录成功", phone.view.menu.messageText.toString());
		phone.key(-7);
		phone.key(-7);
		phone.until(phone.view.gameData);
		// Talking sets flag 1 after the save, so a correct load must bring the flag back to 0.
		talkToTheElder();
		openMenu();
		phone.key(-3);
		phone.key(-2);
		phone.key(53);
		phone.until(phone.view.menu);
		assertEquals(2, phone.view.menu.state);
		phone.key(-4);
		phone.key(53);
		assertEquals(5, phone.view.menu.state);
		phone.key(53);
		assertSame(phone.view.gameData, phone.view.screen);
		// Loading builds a new hero object, so equality is checked through describe rather than by
		// identity.
		assertNotSame(hero, GameScene.hero);
		assertEquals(before, describe(GameScene.hero));
		assertEquals(0, GameScene.scene.getFlag(1));
		assertEquals(0, MapData.currentLevel);
		talkToTheElder();
		// Because the loaded flag is 0, the elder gives the medicines again and the count reaches
		// 4.
		assertEquals(4, GameScene.hero.effects[0][3]);
	}

	private void talkToTheElder() {
		phone.key(53);
		for (int i = 0; i < 60 && (GameScene.ifInEvt_bln || phone.view.gameData.state != 0); i++)
			phone.key(phone.view.gameData.state == 4 ? 53 : 0);
		assertEquals(1, GameScene.scene.getFlag(1));
	}

	private static String describe(Girl h) {
		// Joins every hero field the save must keep into one string, including item ids and the
		// short arrays of each slot list, so a single assertEquals compares them all.
		StringBuffer b = new StringBuffer();
		b.append(h.tileIndex).append(' ').append(h.direction).append(' ').append(h.hp).append(' ').append(h.mp).append(' ')
				.append(h.maxHp).append(' ').append(h.maxMp).append(' ').append(h.level).append(' ').append(h.exp)
				.append(' ').append(h.expSpent).append(' ').append(h.expToNextLevel).append(' ').append(h.expGainedCount)
				.append(' ').append(Arrays.toString(h.baseStats)).append(Arrays.toString(h.combatStats))
				.append(h.comboCharges).append(' ').append(h.gauge).append(' ').append(h.attackBonus).append(' ')
				.append(h.defenseBonus).append(' ').append(h.hpBonus).append(' ').append(h.magicBonus)
				.append(Arrays.toString(h.slotIndex)).append(h.itemCount).append(' ').append(Arrays.deepToString(h.effects));
		for (int i = 0; i < h.items.size(); i++)
			b.append(' ').append(h.getItem(i).id);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < h.slots[i].size(); j++)
				b.append(Arrays.toString((short[]) h.slots[i].elementAt(j)));
		return b.toString();
	}

	@Test
	public void anEmptySlotIsRefused() {
		openMenu();
		phone.key(-3);
		phone.key(-2);
		phone.key(53);
		phone.until(phone.view.menu);
		phone.key(-4);
		phone.key(53);
		phone.key(53);
		// A fresh Phone has nothing saved, so choosing on the load page leaves that page (state 5)
		// on screen.
		assertSame(phone.view.menu, phone.view.screen);
		assertEquals(5, phone.view.menu.state);
	}
}
