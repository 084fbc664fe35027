/*
 * Gives every test method its own Phone, started before the test and stopped after it, so no game
 * state carries over.
 */
import org.junit.After;
import org.junit.Before;

/** A test that plays a fresh GameMIDlet on its own Phone. */
public abstract class Play {
	protected Phone phone;

	@Before
	public void startPhone() throws Exception {
		phone = new Phone();
	}

	@After
	public void stopPhone() throws Exception {
		phone.stop();
	}
}
