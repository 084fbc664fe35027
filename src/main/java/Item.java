/*
 * A caster calls start with itself and the target, then the battle calls draw every frame. The
 * last draw takes the MP, marks the target's hitType and skillId for a harmful magic, calls the
 * target's showDamage with the caster as source and sets done, so later draws do nothing until
 * start runs again.
 */
import javax.microedition.lcdui.Image;

/**
 * A magic. Its name and description come from GameData.skillTable, its kind, amount and MP cost
 * from skillCosts. start and draw play it on its target; when its frames end the cost is paid and
 * the effect lands, once.
 */
public final class Item {
	/** Frames the magic plays, each drawn for two ticks from a strip of SIZE px cells. */
	private static final int FRAMES = 4;
	private static final int SIZE = 40;
	public final int id;
	public final String name;
	public final String description;
	/** 1 hurts every enemy, 2 heals by amount, 6 heals fully. */
	public final short kind;
	public final short amount;
	public final short cost;
	/** Which of the /fightRole/m0-m3 images the battle draws it with. */
	public final byte imageIndex;
	public boolean done = false;
	private Actor caster;
	private Actor target;
	private int frame;

	public Item(int id) {
		this.id = id;
		name = GameData.skillTable[id][0];
		description = GameData.skillTable[id][1];
		kind = GameData.skillCosts[id][0];
		amount = GameData.skillCosts[id][1];
		cost = GameData.skillCosts[id][2];
		// Magic ids take their image in turn: id 5 uses image 1.
		imageIndex = (byte) (id % 4);
	}

	public final void start(Actor caster, Actor target) {
		this.caster = caster;
		this.target = target;
		frame = 0;
		done = false;
	}

	public final void draw(GameView view, int x, int y, Image img) {
		if (done)
			return;
		view.drawClippedImage(x, y, SIZE, SIZE, frame / 2 * SIZE, 0, img);
		// Frame grows after drawing: draws 0 and 1 show cell 0, draws 6 and 7 cell 3, and the
		// eighth draw lands the effect.
		if (++frame < FRAMES * 2)
			return;
		caster.mp -= cost;
		if (kind != 2 && kind != 6) {
			target.hitType = 2;
			target.skillId = id;
		}
		target.showDamage(caster);
		done = true;
	}
}
