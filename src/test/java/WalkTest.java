import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Walking on the map. */
public class WalkTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.newGame();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	private void step(int key) {
		phone.key(key);
		phone.frames(2);
	}

	@Test
	public void arrowWalksOneTileAndTheViewFollows() {
		Girl hero = GameScene.hero;
		int x = hero.posX, y = hero.posY;
		step(-4);
		assertEquals(231, hero.tileIndex);
		assertEquals(x + 16, hero.posX);
		assertEquals(y + 8, hero.posY);
		assertEquals(0, hero.state);
		assertEquals(hero.posX - 88, Girl.scrollX);
	}

	@Test
	public void theElderBlocksTheWay() {
		step(-3);
		assertEquals(230, GameScene.hero.tileIndex);
		assertEquals(0, GameScene.hero.state);
	}

	@Test
	public void theMapEdgeStopsTheHeroAndTheView() {
		for (int i = 0; i < 13; i++)
			step(-1);
		assertEquals(10, GameScene.hero.tileIndex);
		for (int i = 0; i < 12; i++)
			step(-3);
		assertEquals(0, GameScene.hero.tileIndex);
		assertEquals(0, Girl.scrollY);
	}
}
