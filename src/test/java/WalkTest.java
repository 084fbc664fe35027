/*
 * Walks the hero with single steps from the new-game tile 230 and checks the tile, the pixel
 * position, the state and the scroll.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Walking on the map. */
public class WalkTest extends Play {

	@Before
	public void start() throws Exception {
		phone.newGame();
	}

	@Test
	public void arrowWalksOneTileAndTheViewFollows() {
		Girl hero = GameScene.hero;
		int x = hero.posX, y = hero.posY;
		phone.step(-4);
		assertEquals(231, hero.tileIndex);
		// One step with key -4 moves the hero 16 pixels in x and 8 in y, and the view's x scroll
		// stays 88 pixels behind the hero.
		assertEquals(x + 16, hero.posX);
		assertEquals(y + 8, hero.posY);
		assertEquals(0, hero.state);
		assertEquals(hero.posX - 88, Girl.scrollX);
	}

	@Test
	public void theElderBlocksTheWay() {
		phone.step(-3);
		assertEquals(230, GameScene.hero.tileIndex);
		assertEquals(0, GameScene.hero.state);
	}

	@Test
	public void theMapEdgeStopsTheHeroAndTheView() {
		// The test makes more presses than the hero can take, so the extra ones show that the edge
		// holds the hero at tile 10 and then at tile 0.
		for (int i = 0; i < 13; i++)
			phone.step(-1);
		assertEquals(10, GameScene.hero.tileIndex);
		for (int i = 0; i < 12; i++)
			phone.step(-3);
		assertEquals(0, GameScene.hero.tileIndex);
		assertEquals(0, Girl.scrollY);
	}
}
