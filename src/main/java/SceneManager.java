/*
 * Every script stays loaded at once in file order; startScript scans them each time and takes the
 * first match on level, tile, trigger and conditions, so file order decides between two that
 * match. Each tickEvent call refreshes map from GameScene.mapData before one step, since the
 * running script may chain into another or end itself during update. flags and options persist
 * from script to script and are cleared only by reset, which also reads the file again.
 */
import java.io.DataInputStream;

/**
 * The event scripts of every level and the scene flags they test and set. A script stands on a
 * tile of a level and starts on its trigger (0: key 5 on the faced tile, 1: stepping on the tile)
 * when its conditions pass; tickEvent then runs it through EventScript.update until its last phase
 * ends it (endScript), or hands over to the script it chains into (select).
 *
 * The scripts come from /events.dat, read with DataInputStream: short count, then for each script
 * byte level, short id, short tile, byte trigger, short id of the next script (-1 none); byte count
 * and (short flag, short value) conditions; byte count and (short flag, short value) assignments;
 * byte count and (UTF text, byte portrait) messages; byte count and (short code, short value)
 * events; byte count and six bytes for each placement; byte action type, byte target, short x,
 * short y; three bytes of ending (a monster to fight first, -1 none).
 */
public final class SceneManager {
	public byte[] flags = new byte[64];
	public byte[] options = new byte[5];
	/** The map that placements change. */
	public MapData map;
	public EventScript[] scripts = new EventScript[0];
	public int scriptCount;
	/**
	 * The script stepped by tickEvent, or null; only select and endScript change it.
	 */
	private EventScript running;

	public SceneManager() {
		load();
	}

	/** A new game: flags cleared and the scripts read anew. */
	public final void reset() {
		for (int i = 0; i < flags.length; i++)
			flags[i] = 0;
		for (int i = 0; i < options.length; i++)
			options[i] = 0;
		running = null;
		load();
	}

	private void load() {
		scriptCount = 0;
		try {
			// A missing file fails at the first read.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/events.dat"));
			scripts = new EventScript[in.readShort()];
			// If the file ends early the catch keeps what was read: scriptCount stops there, and
			// startScript loops only to scriptCount, never reaching the empty slots.
			while (scriptCount < scripts.length) {
				EventScript script = read(in);
				scripts[scriptCount++] = script;
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Error:events.dat ends after " + scriptCount + " scripts in SceneManager.java");
		}
	}

	private static EventScript read(DataInputStream in) throws java.io.IOException {
		EventScript s = new EventScript();
		s.level = in.readByte();
		s.seqId = in.readShort();
		s.tile = in.readShort();
		s.trigger = in.readByte();
		s.nextId = in.readShort();
		// Each list is sized from its count byte before its entries are read, so fields have to be
		// read in exactly the file's order.
		s.conditions = new short[in.readByte()][2];
		for (int i = 0; i < s.conditions.length; i++)
			s.addCondition(in.readShort(), in.readShort());
		s.assignments = new short[in.readByte()][2];
		for (int i = 0; i < s.assignments.length; i++)
			s.addAssignment(in.readShort(), in.readShort());
		s.messages = new String[in.readByte()];
		// One portrait byte per message, so it is sized with messages.
		s.messageTypes = new byte[s.messages.length];
		for (int i = 0; i < s.messages.length; i++)
			s.addMessage(in.readUTF(), in.readByte());
		s.events = new short[in.readByte()][2];
		for (int i = 0; i < s.events.length; i++)
			s.addEvent(in.readShort(), in.readShort());
		s.placements = new byte[in.readByte()][6];
		for (int i = 0; i < s.placements.length; i++)
			s.addPlacement(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
		s.setAction(in.readByte(), in.readByte(), in.readShort(), in.readShort());
		s.setEnding(in.readByte(), in.readByte(), in.readByte());
		return s;
	}

	/**
	 * Starts the script of the current level on that tile for that trigger whose conditions pass,
	 * and says whether one started.
	 */
	public final boolean startScript(int tile, int trigger) {
		for (int i = 0; i < scriptCount; i++) {
			EventScript s = scripts[i];
			// Only scripts of MapData.currentLevel count, and the search stops at the first one
			// that starts.
			if (s.level == MapData.currentLevel && s.tile == tile && s.trigger == trigger && s.checkConditions(this)) {
				// select resets the script, so one triggered again runs from its reset state.
				select(i);
				return true;
			}
		}
		return false;
	}

	public final void select(int i) {
		// Chaining replaces running directly, without passing through endScript.
		running = scripts[i];
		running.reset();
	}

	/** Ends the running script. */
	public final void endScript() {
		running = null;
	}

	/** Runs one step of the running script; false once no script runs. */
	public final boolean tickEvent(GameScene game) {
		if (running == null)
			return false;
		// Taken anew each step, so placements go to the map loaded now.
		map = GameScene.mapData;
		running.update(this, game);
		// False already in the step where update ended the script.
		return running != null;
	}

	public final byte getFlag(int i) {
		return flags[i];
	}

	public final void setFlag(int i, byte value) {
		flags[i] = value;
	}
}
