/*
 * Tests game rules directly on the game's classes inside one Phone that the whole class shares.
 * The Phone only supplies a running GameView. Before each test a new Girl is set as
 * GameScene.hero, and the test calls the combat, experience, effect, equipment, script and loading
 * methods by hand.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the game's own objects inside the running MIDlet. */
public class RulesTest {
	private static Phone phone;
	private Girl hero;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
	}

	@AfterClass
	public static void stop() throws Exception {
		phone.stop();
	}

	@Before
	public void newHero() {
		hero = GameScene.hero = new Girl();
	}

	private Enemy flowerDemon() {
		Enemy enemy = new Enemy(phone.view.battle);
		enemy.setType((byte) 7);
		return enemy;
	}

	@Test
	public void damageHasAFloorOfOneAndADodgeChanceOfAtLeastFivePercent() {
		Enemy enemy = flowerDemon();
		enemy.attackPower = 1;
		// No agility over the enemy's, so the chance is the floor of five percent.
		hero.baseStats[2] = 0;
		int dodges = 0;
		// With damage fixed at 1, every hit costs exactly 1 hp unless dodged. At five percent, 400
		// tries expect about 20 dodges, and the bound of 100 fails a chance far above that floor.
		for (int i = 0; i < 400; i++) {
			short hp = hero.hp;
			hero.hitType = 1;
			hero.showDamage(enemy);
			assertEquals(hero.dodged ? 0 : 1, hp - hero.hp);
			if (hero.dodged) {
				dodges++;
				assertEquals("闪避", hero.tip.toString());
			}
			hero.hp = hero.maxHp;
		}
		assertTrue(dodges > 0 && dodges < 100);
		// Agility 200 must make the dodge certain on a single try.
		hero.baseStats[2] = 200;
		hero.showDamage(enemy);
		assertTrue(hero.dodged);
		hero.hitType = 2;
		hero.skillId = 1;
		hero.baseStats[2] = -200;
		hero.showDamage(enemy);
		// A skill hit costs skillCosts[1][1] hp instead of the enemy's attackPower.
		assertEquals(hero.dodged ? 0 : GameData.skillCosts[1][1], hero.maxHp - hero.hp);
		hero.attackPower = 5;
		enemy.hitType = 1;
		enemy.showDamage(hero);
		// The hero's attack of 5 takes the enemy from 50 to 45 hp, and canAct must be true exactly
		// when that hit landed.
		assertEquals(enemy.dodged ? 50 : 45, enemy.hp);
		assertEquals(!enemy.dodged, enemy.canAct());
	}

	@Test
	public void expRaisesLevelsPastTheThresholdAndRefills() {
		assertEquals(60, hero.expToNextLevel);
		// Reaching exactly 60 exp does not raise the level; a level comes only once exp passes the
		// threshold.
		hero.gainExp(60);
		assertEquals(0, hero.level);
		hero.hp = 1;
		hero.gainExp(940);
		assertEquals(4, hero.level);
		assertEquals(1000, hero.exp);
		// Worked: 1000 exp passes the thresholds 60, 120, 240 and 400 (820 in all). That leaves
		// 180 toward the next 500 at level 4, with hp refilled from 1.
		assertEquals(60 + 120 + 240 + 400, hero.expSpent);
		assertEquals(180, hero.expGainedCount);
		assertEquals(500, hero.expToNextLevel);
		assertEquals(20 + 4 * 4, hero.baseStats[0]);
		assertEquals((20 + 4 * 3) * 5 + hero.hpBonus, hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
	}

	@Test
	public void medicinesStackToTenAndTheLastOneTakesItsRow() {
		for (int i = 1; i < 10; i++)
			assertTrue(hero.addEffect((short) 0));
		assertFalse(hero.addEffect((short) 0));
		assertEquals(10, hero.effects[0][3]);
		assertTrue(hero.addEffect((short) 5));
		assertEquals(2, hero.effectCount);
		hero.mp = 0;
		// Ticking the mp effect gives 10 mp and removes its row, which leaves only the medicine
		// row.
		assertTrue(hero.tickEffect((byte) 1));
		assertEquals(10, hero.mp);
		assertEquals(1, hero.effectCount);
		assertEquals(0, hero.effects[0][0]);
		assertFalse(hero.addEffect((short) -1));
		hero.applyEffectsOf(0, 1);
		assertEquals(9, hero.effects[0][3]);
		hero.addEffect((short) 5);
		hero.applyEffectsOf(0, 2);
		assertEquals(7, hero.effects[0][3]);
		// Asking for more than the 7 held removes the medicine row, so the item 5 row moves up to
		// row 0. Using up that last one leaves effects null.
		hero.applyEffectsOf(0, 9);
		assertEquals(1, hero.effectCount);
		assertEquals(1, hero.effects[0][3]);
		hero.applyEffectsOf(5, 1);
		assertNull(hero.effects);
	}

	@Test
	public void equipmentIsKeptPerSlotAndSwappedBack() {
		hero.addSlot((short) 1);
		// The second add of id 1 raises the count of entry 1 to 2 instead of adding a third entry.
		hero.addSlot((short) 1);
		assertEquals(2, hero.slots[0].size());
		assertEquals(2, ((short[]) hero.slots[0].elementAt(1))[1]);
		assertFalse(hero.replaceSlot((short) 0, 5));
		assertEquals(0, hero.slotIndex[0]);
		assertTrue(hero.replaceSlot((short) 0, 1));
		assertEquals(1, hero.slotIndex[0]);
		assertEquals(1, ((short[]) hero.slots[0].elementAt(1))[1]);
		assertEquals(2, ((short[]) hero.slots[0].elementAt(0))[1]);
		assertEquals("玄天帽  1", hero.slotDescriptions((byte) 0)[1][0]);
	}

	@Test
	public void scriptRunsMessagesRewardsAssignmentsThenChains() {
		SceneManager scene = GameScene.scene;
		GameScene game = phone.view.gameData;
		EventScript s = new EventScript();
		s.conditions = new short[1][2];
		s.addCondition(5, 1);
		assertFalse(s.checkConditions(scene));
		scene.setFlag(5, (byte) 1);
		assertTrue(s.checkConditions(scene));
		s.messages = new String[3];
		s.messageTypes = new byte[3];
		s.addMessage("一", 0);
		s.messageCount++;
		s.addMessage("二", 0);
		s.assignments = new short[1][2];
		s.addAssignment(6, 2);
		s.events = new short[1][2];
		s.addEvent(1000, 2);
		// nextId chains this script to script 2, whose event must start once this script has
		// finished.
		s.nextId = scene.scripts[2].seqId;
		// Each update advances one step. The first shows the messages in dialog state 4. Later
		// updates raise the medicine count to 3, then set flag 6 to 2, and the last one starts the
		// chained event.
		s.update(scene, game);
		assertEquals(4, game.state);
		s.update(scene, game);
		s.update(scene, game);
		assertEquals(3, hero.effects[0][3]);
		s.update(scene, game);
		assertEquals(0, scene.getFlag(6));
		s.update(scene, game);
		assertEquals(2, scene.getFlag(6));
		assertFalse(scene.tickEvent(game));
		s.update(scene, game);
		assertTrue(scene.tickEvent(game));
		scene.reset();
		assertEquals(0, scene.getFlag(5));
		assertFalse(scene.tickEvent(game));
	}

	@Test
	public void aShortOrMissingMapIsEmpty() {
		// mapTable entries are paths to map files, and level 2 is pointed at a short test file.
		GameData.mapTable[2][1] = "/short.me3";
		MapData map = new MapData(2, null);
		assertEquals(3, map.columns);
		assertEquals(6, map.tiles.length);
		assertTrue(map.canMove(1, 0));
		assertFalse(map.canMove(0, 0));
		assertEquals(0, map.objects.length);
		// The file for level 4 is absent, so tiles and objects are empty, but the name still comes
		// from the table.
		map = new MapData(4, null);
		assertEquals(0, map.tiles.length);
		assertEquals(0, map.objects.length);
		assertEquals("小村庄", map.mapName);
	}

	@Test
	public void aShortNppKeepsTheRowsReadAndAMissingOneNone() {
		GameData.mapTable[2][1] = "/short.me3";
		phone.view.gameData.enterScene(2);
		assertEquals(2, GameData.spriteTable.length);
		assertArrayEquals(new short[] { 3, 4, 5, 6, 0, 8, 9, 1 }, GameData.spriteTable[0]);
		// Only the rows that were read are filled; the second row stays all zero.
		assertArrayEquals(new short[8], GameData.spriteTable[1]);
		phone.view.gameData.enterScene(4);
		assertNull(GameData.spriteTable);
	}

	@Test
	public void shortEventsKeepTheScriptsReadAndMissingOnesNone() throws Exception {
		assertEquals(1, scriptsRead("short-events", "/events.dat.short"));
		assertEquals(0, scriptsRead("no-events", null));
	}

	/** Loads SceneManager anew, with the given events file in place of the shipped one. */
	private int scriptsRead(String folder, final String events) throws Exception {
		File dir = new File("target", folder);
		dir.mkdirs();
		if (events != null)
			copy(events, new File(dir, "events.dat"));
		URL classes = SceneManager.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent, with the test folder first, makes this loader define SceneManager afresh,
		// so its loading runs again against the chosen events.dat. findResource hides the shipped
		// file when events is null.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null) {
			public URL findResource(String name) {
				return events == null && name.equals("events.dat") ? null : super.findResource(name);
			}
		};
		Object scene = loader.loadClass("SceneManager").newInstance();
		return scene.getClass().getField("scriptCount").getInt(scene);
	}

	private void copy(String resource, File to) throws Exception {
		InputStream in = getClass().getResourceAsStream(resource);
		FileOutputStream out = new FileOutputStream(to);
		for (int b = in.read(); b >= 0; b = in.read())
			out.write(b);
		out.close();
	}
}
