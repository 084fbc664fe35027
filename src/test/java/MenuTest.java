/*
 * Checks the front end by frame counts and key presses. Sixty-two frames carry the logos and the
 * opening to the main menu, and each entry is then opened and closed or chosen.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** The logos, the opening, the main menu and its entries. */
public class MenuTest extends Play {

	@Test
	public void logosThenOpeningThenMainMenu() throws Exception {
		phone.frames(62);
		assertSame(phone.view.menu, phone.view.screen);
		assertEquals(1, phone.view.menu.state);
		// The music player is a private static field, so it is read by reflection before playMidi
		// swaps the tune, and it must be closed afterwards.
		Field field = GameFrameBase.class.getDeclaredField("player");
		field.setAccessible(true);
		Player music = (Player) field.get(null);
		phone.view.menu.playMidi("/scene.mid");
		assertEquals(Player.CLOSED, music.getState());
		phone.key(-6);
		phone.until(phone.view.menu);
		assertEquals(2, phone.view.menu.state);
	}

	@Test
	public void helpAndAboutOpenAndClose() {
		phone.toMainMenu();
		phone.key(-4);
		phone.key(-4);
		phone.key(53);
		assertEquals(3, phone.view.menu.state);
		phone.key(-7);
		assertEquals(2, phone.view.menu.state);
		phone.key(-4);
		phone.key(53);
		assertEquals(4, phone.view.menu.state);
		phone.key(-7);
		assertEquals(2, phone.view.menu.state);
	}

	@Test
	public void newGameStartsOnLevelZeroTile230() {
		phone.newGame();
		assertEquals(0, MapData.currentLevel);
		assertEquals(230, GameScene.hero.tileIndex);
		assertEquals(3, GameScene.hero.direction);
		assertEquals("村庄", GameScene.mapData.mapName);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		phone.toMainMenu();
		phone.key(-3);
		phone.key(-6);
		assertTrue(phone.view.exitRequested);
		// The game's loop can end the MIDlet only once the event thread is released; the wait for
		// that is capped at about two seconds.
		phone.letGo();
		for (int i = 0; i < 100 && !phone.ended(); i++)
			Thread.sleep(20);
		assertTrue(phone.ended());
	}
}
