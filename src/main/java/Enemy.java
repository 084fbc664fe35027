/*
 * setType fills an enemy from its GameData rows, act advances it one tick and, when its delay runs
 * out, marks the hero's hitType and calls the hero's showDamage, and draw picks one of six frames
 * from state and hitTimer. Damage taken goes through showDamage, which rolls a dodge, lowers hp
 * and starts a three-tick hit flash that act counts down. The drop fields are static and are
 * rolled anew by every setType call.
 */
import javax.microedition.lcdui.Image;

/**
 * A monster in battle. setType takes its numbers from GameData: enemyStats (hp, power, the ticks
 * between its actions, its skill, and column 4 not below 0 for a fight that may be retried),
 * enemyFrames and enemyFrameOffsets (six frames of its image and their offsets), attackPattern
 * (1 a strike, 2 its skill, in turn), and its drops: medicineDrops (three medicines, then their
 * chances in percent) and equipmentDrops (three chances in percent, then the equipment).
 */
public final class Enemy extends Actor {
	/** What the last enemy set up drops, -1 for none. */
	public static int dropMedicine = -1;
	public static int dropEquipment = -1;
	public byte roleIndex;
	public short power;
	public boolean allTarget = true;
	public boolean retryEnabled;
	/** The position slot in GameData.enemyPositions. */
	public byte slot;
	private short[] frames;
	private short[] offsets;
	private int hitTimer;
	private int patternIndex;

	public Enemy(BattleScene owner) {
		this.owner = owner;
		this.side = 1;
		this.kind = 2;
	}

	public final void setType(byte monster) {
		short[] stats = GameData.enemyStats[monster];
		roleIndex = monster;
		// hp starts equal to maxHp.
		maxHp = hp = stats[0];
		power = stats[1];
		moveDelay = stats[2];
		// turn is the enemy's skill as an Item, built from skillTable and skillCosts with the id
		// in column 3.
		turn = new Item(stats[3]);
		retryEnabled = stats[4] >= 0;
		// Column 1 of enemyImageIndices picks both the frame row and the offset row, so the two
		// stay paired.
		frames = GameData.enemyFrames[GameData.enemyImageIndices[monster][1]];
		offsets = GameData.enemyFrameOffsets[GameData.enemyImageIndices[monster][1]];
		// Width and height come from frame 0 (its third and fourth entry) and serve for every
		// frame.
		width = frames[2];
		height = frames[3];
		range = GameData.actorSettings[5];
		stepX = GameData.actorSettings[6];
		// Medicine ids sit in columns 0 to 2 with chances in 3 to 5; for equipment it is the other
		// way round.
		dropMedicine = pick(GameData.medicineDrops[monster], 0, 3);
		dropEquipment = pick(GameData.equipmentDrops[monster], 3, 0);
	}

	/** One roll of 1 to 100 against the three chances from column chance, for the ids from column id. */
	private static int pick(byte[] row, int id, int chance) {
		// Chances are taken off the roll in order: with 30, 20, 10 a roll of 45 passes the first,
		// lands in the second (45-30-20 = -5), and a roll above 60 drops nothing.
		int roll = GameView.randomRange(1, 100);
		for (int i = 0; i < 3; i++) {
			roll -= row[chance + i];
			if (roll <= 0)
				return row[id + i];
		}
		return -1;
	}

	/**
	 * One tick: walks up to the hero, then every moveDelay ticks strikes him or casts its skill, in
	 * the order of attackPattern. A dead enemy does nothing.
	 */
	public final void act(Girl hero) {
		// The hit countdown runs before the hp check, so it keeps falling after death.
		if (hitTimer > 0)
			hitTimer--;
		if (hp <= 0)
			return;
		frame++;
		moveTimer++;
		// An action holds the enemy for six ticks of frame before it moves or acts again.
		if (state == 2 && frame < 6)
			return;
		// Walks left by stepX while its left edge is more than range px past the hero's right
		// edge: hero at 1 with width 30, range 20 and x 80 gives 80-31 = 49, so it walks.
		if (x - (hero.x + hero.width) > range) {
			x -= stepX;
			state = 1;
			return;
		}
		// In reach it waits, shown ready, until moveTimer, which also counted the walking ticks,
		// reaches moveDelay.
		state = 5;
		if (moveTimer < moveDelay)
			return;
		moveTimer = 0;
		frame = 0;
		state = 2;
		// patternIndex grows over the whole fight, so the pattern repeats: with {1, 2} the enemy
		// strikes, casts, strikes.
		if (GameData.attackPattern[patternIndex++ % GameData.attackPattern.length] == 2) {
			hero.hitType = 2;
			hero.skillId = turn.id;
		} else {
			// attackPower is set only for a strike; the hero reads it through source.
			attackPower = power;
			hero.hitType = 1;
		}
		hero.showDamage(this);
	}

	/** True while it shows the hit spark. */
	public final boolean canAct() {
		return hitTimer > 0;
	}

	public final void showDamage(Actor source) {
		rollDodge(source, (byte) 0);
		if (dodged) {
			showMessage("闪避", 10, 0xFFFFFF, 0);
			return;
		}
		// A skill hits for its table amount, with no defence taken off; a strike is power less
		// defence, at least 1: power 8 against defence 10 still costs 1 hp.
		damage = hitType == 2 ? GameData.skillCosts[skillId][1] : source.attackPower - combatStats[1];
		if (damage <= 0)
			damage = 1;
		hp -= damage;
		// Three ticks of the hit frame, counted down in act.
		hitTimer = 3;
		showMessage("-" + damage, 10, 0xFF0000, 0xFFFFFF);
	}

	/**
	 * Frames: 0 and 1 standing, 2 and 3 walking, 4 acting, 5 hit. The first draw after the battle
	 * attaches (which clears moved) puts the enemy at its start.
	 */
	public final void draw(GameView view, Image img) {
		if (!moved) {
			resetStatus();
			moved = true;
		}
		if (hp <= 0)
			return;
		// Standing alternates frames 0 and 1 every four ticks.
		int f = frame / 4 % 2;
		if (hitTimer > 0)
			f = 5;
		else if (state == 2)
			f = 4;
		else if (state == 1)
			f = 2 + frame / 2 % 2;
		// Frame f reads source x, y, width and height at f*4 and its offset at f*2.
		view.drawClippedImage(x + offsets[f * 2], y + offsets[f * 2 + 1], frames[f * 4 + 2], frames[f * 4 + 3],
				frames[f * 4], frames[f * 4 + 1], img);
	}

	/** The first enemy's head from the portrait strip; second row when flipped. */
	public static void drawPortrait(int x, int y, GameView view, Image img, boolean flipped) {
		if (BattleScene.roles == null || BattleScene.roles.length == 0)
			return;
		view.drawClippedImage(x, y, 12, 12, BattleScene.roles[0].roleIndex * 12, flipped ? 12 : 0, img);
	}
}
