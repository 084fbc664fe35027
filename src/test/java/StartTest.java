import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void newGameStartsOnLevelZeroTile230() {
		phone.newGame();
		assertEquals(0, MapData.version);
		assertEquals(230, GameScene.hero.tileIndex);
		assertEquals(3, GameScene.hero.direction);
		assertEquals("村庄", GameScene.mapData.mapName);
	}
}
