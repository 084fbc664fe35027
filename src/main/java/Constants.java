/**
 * Values that the event scripts share with the game.
 */
public final class Constants {
	/** The action target that means the hero: a value that no level id takes. */
	public static final byte PLAYER_ID = 99;
}
