/*
 * Abstract base for battle actors: a subclass supplies showDamage, which the attacker calls after
 * setting the target's hitType and skillId or its own attackPower, and which, as Enemy's does,
 * rolls rollDodge before lowering hp. resetStats turns level and baseStats into the derived stats,
 * so it has to run again after growStat or a level change. resetStatus puts the actor back at its
 * start before a fight, and drawTip, fed by showMessage, shows the floating text once per frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * What the hero (Girl) and the enemies (Enemy) share: the battle position x, y and the start it is
 * reset to, the stats and how they follow from level and baseStats, the state of a hit, the tip
 * drawn above the actor and the gauge that fills the combo charges.
 */
public abstract class Actor {
	/** Index of the actor acting now, -1 for none. */
	public static int currentIndex = -1;
	public short x;
	public short y;
	public short width;
	public short height;
	public short startX;
	public short startY;
	/** Battle state: 1 walking, 2 acting, 3 casting, 5 ready. */
	public byte state;
	/**
	 * Ticks spent in the current state; Enemy picks its animation frame and the length of an
	 * action from it.
	 */
	public int frame;
	public int phase;
	public short hp;
	public short mp;
	public short maxHp;
	public short maxMp;
	public byte level;
	/** All exp gained, the exp spent on levels, the exp the next level needs and what is gained towards it. */
	public int exp;
	public int expSpent;
	public int expToNextLevel;
	public int expGainedCount;
	/** Strength, vitality and agility; rates is what each grows by on a level. */
	public int[] baseStats = new int[3];
	public byte[] rates = new byte[3];
	/** Attack and defence as damage is computed with them. */
	public short[] combatStats = new short[2];
	public short attackPower;
	public int damage;
	public boolean dodged;
	/** How the last hit came: 1 a strike, 2 the skill skillId. */
	public byte hitType;
	public int skillId;
	/** 0 the hero's side, 1 the enemies'. */
	public byte side;
	public byte speed;
	public byte range;
	public byte stepX;
	public byte stepY;
	/**
	 * Counts ticks up to moveDelay; reaching it lets the actor act and sets it back to 0.
	 */
	public int moveTimer;
	/** Ticks between two actions. */
	public int moveDelay = 6;
	public byte moveType;
	/** Combo charges, and the gauge whose every actorSettings[4] points give one. */
	public short comboCharges;
	public short gauge;
	public Actor target;
	public Item turn;
	public StringBuffer tip = new StringBuffer();
	public BattleScene owner;
	/** 0 the hero, 2 an enemy that pushes the view and gives exp. */
	public byte kind;
	public boolean moved;
	private byte tipTimer;
	private int tipColor;
	private int tipFlashColor;

	public abstract void showDamage(Actor source);

	/**
	 * Derives maxHp, maxMp, attack, defence and the exp of the next level from level and
	 * baseStats, with the factors of GameData.statFactors and levelRequirements.
	 */
	public final void resetStats() {
		// Integer maths: vitality 10 with a factor of 23 gives 10*23/2 = 115; the division
		// truncates, and the cast to short wraps results above 32767.
		maxHp = (short) (baseStats[1] * GameData.statFactors[0] / 2);
		maxMp = (short) (baseStats[2] * GameData.statFactors[1] / 2);
		combatStats[0] = (short) (baseStats[0] * GameData.statFactors[2] / 2);
		// Defence reads vitality again, at an eighth of its factor rather than a half.
		combatStats[1] = (short) (baseStats[1] * GameData.statFactors[3] / 8);
		// Levels past the table's end reuse its last entry, so the index never runs out of range.
		int last = GameData.levelRequirements.length - 1;
		// An entry of 3 at level 1 gives 3*20*2 = 120 exp for the next level.
		expToNextLevel = GameData.levelRequirements[level < last ? level : last] * 20 * (level + 1);
	}

	public final void growStat(byte stat) {
		// Adds the stat's rate once; the derived stats change only when resetStats runs next.
		baseStats[stat] += rates[stat];
	}

	public final void showMessage(String text, int duration, int color, int flashColor) {
		tip.setLength(0);
		tip.append(text);
		tipTimer = (byte) duration;
		tipColor = color;
		tipFlashColor = flashColor;
	}

	/**
	 * Draws the tip centred above (x, y), flashing like GameFrameBase.drawMessage, and clears it
	 * when its time is up.
	 */
	public final void drawTip(GameView view, int x, int y) {
		// The flash colour shows only while the timer is above 6 and even: a duration of 10
		// flashes at 10 and 8, then stays plain from 6 down.
		view.graphics.setColor(tipTimer > 6 && tipTimer % 2 == 0 ? tipFlashColor : tipColor);
		view.graphics.setFont(GameData.font);
		view.graphics.drawString(tip.toString(), x, y, Graphics.HCENTER | Graphics.BOTTOM);
		// The timer falls once per draw, so a duration counts frames drawn; the draw at 1 is the
		// last before the text is cleared.
		if (--tipTimer <= 0)
			tip.setLength(0);
	}

	public final void updateBar(int points) {
		// Points past one full gauge carry on: with actorSettings[4] at 10, a gauge of 8 gaining
		// 15 yields two charges and leaves 3; the loop needs actorSettings[4] above 0 to end.
		gauge += points;
		while (gauge >= GameData.actorSettings[4]) {
			gauge -= GameData.actorSettings[4];
			// At three charges the points are still used up, so what a full actor gains is lost.
			if (comboCharges < 3)
				comboCharges++;
		}
	}

	/**
	 * Decides whether the hit of source is dodged: the chance in percent is own agility less the
	 * source's, plus bonus, never below 5.
	 */
	public final void rollDodge(Actor source, byte bonus) {
		// Own agility 12 against 10 with no bonus gives 2, lifted to 5, so a roll of 1 to 5
		// dodges.
		int chance = baseStats[2] - source.baseStats[2] + bonus;
		if (chance < 5)
			chance = 5;
		dodged = GameView.randomRange(1, 100) <= chance;
	}

	public final void drag(int dx) {
		x += dx;
	}

	/** Hands a push to the battle, which moves the actor or scrolls the view. */
	public static void pushBy(Actor actor, int step) {
		actor.owner.handleDrag(actor, step, false);
	}

	/** Puts the actor at its start and clears its battle state. */
	public final void resetStatus() {
		// Only position and the per-action state are reset; hp, mp, stats, gauge and combo charges
		// carry over.
		x = startX;
		y = startY;
		state = 5;
		frame = 0;
		phase = 0;
		moveTimer = 0;
		hitType = 0;
		dodged = false;
		target = null;
		tip.setLength(0);
	}
}
