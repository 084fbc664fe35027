/**
 * Runs one scripted scene event as a small state machine driven by repeated update calls, using
 * the phase field as the step counter. Callers fill the condition, assignment, event, message and
 * placement tables through the add methods. They set the optional action, ending and follow-up id
 * the same way. checkConditions decides whether the script may run, and reset rewinds it to its
 * first step. update reads and writes SceneManager flags and options, drives GameScene and the
 * hero, and finally ends the script and may select a chained one.
 */
public final class EventScript {
	public int level=0;
	public int seqId=0;
	public int tile=-1;
	public byte trigger=0;
	public byte messageCursor=0;
	/**
	 * Step counter for update: 0 runs start events, 1 shows messages, rewards and the battle
	 * ending, 2 applies results, and 6 runs the final action. Steps 3 to 5 do nothing.
	 */
	private byte phase=0;
	/**
	 * reset() does not clear this, so once it is set the reward pass in update is skipped for the
	 * rest of this object's life.
	 */
	public byte rewardGiven=0;
	/**
	 * Each row holds a key and a value. The constructor leaves these tables null, so the caller
	 * must allocate enough rows before calling the add methods, which write at the current count
	 * and never grow the arrays.
	 */
	public short[][] conditions;
	public int conditionCount;
	public short[][] assignments;
	public int assignmentCount;
	public short[][] events;
	public int eventCount;
	public String[] messages;
	public byte[] messageTypes;
	public int messageCount;
	public byte[][] placements;
	public byte placementCount;
	public byte actionType;
	public byte actionTarget;
	public short actionX;
	public short actionY;
	public int nextId;
	/**
	 * A first byte of 0 or more starts a battle with that id once the messages are done; three -1
	 * values mean no battle.
	 */
	public byte[] endingCode;
	public EventScript()
	{
		this.endingCode = new byte[3];
		this.endingCode[0] = -1;
		this.endingCode[1] = -1;
		this.endingCode[2] = -1;
		this.conditions = null;
		this.conditionCount = 0;
		this.assignments = null;
		this.assignmentCount = 0;
		this.messages = null;
		this.messageTypes = null;
		this.messageCount = 0;
		this.events = null;
		this.eventCount = 0;
		this.actionType = -1;
		this.actionTarget = -1;
		this.actionX = -1;
		this.actionY = -1;
		this.placements = null;
		this.placementCount = 0;
		this.nextId = -1;
	}
	public final void addCondition(int key, int value)
	{
		this.conditions[this.conditionCount][0]=(short)key;
		this.conditions[this.conditionCount][1]=(short)value;
		this.conditionCount++;
	}
	public final void addAssignment(int key, int value)
	{
		this.assignments[this.assignmentCount][0]=(short)key;
		this.assignments[this.assignmentCount][1]=(short)value;
		this.assignmentCount++;
	}
	public final void addMessage(String text, int type)
	{
		this.messages[this.messageCount]=text;
		this.messageTypes[this.messageCount]=((byte)type);
		this.messageCount++;
	}
	public final void addEvent(int code, int value)
	{
		this.events[this.eventCount][0]=((short)code);
		this.events[this.eventCount][1]=((short)value);
		this.eventCount++;
	}
	public final void setAction(int type, int target, int x, int y)
	{
		this.actionType=((byte)type);
		this.actionTarget=((byte)target);
		this.actionX=((short)x);
		this.actionY=((short)y);
	}
	public final void addPlacement(int value0, int value1, int value2, int value3, int value4, int value5)
	{
		this.placements[this.placementCount][0]=((byte)value0);
		this.placements[this.placementCount][1]=((byte)value1);
		this.placements[this.placementCount][2]=((byte)value2);
		this.placements[this.placementCount][3]=((byte)value3);
		this.placements[this.placementCount][4]=((byte)value4);
		this.placements[this.placementCount][5]=((byte)value5);
		this.placementCount++;
	}
	public final void setEnding(int code0, int code1, int code2)
	{
		this.endingCode[0]=((byte)code0);
		this.endingCode[1]=((byte)code1);
		this.endingCode[2]=((byte)code2);
	}
	/**
	 * A null table passes. Rows with key 0 are skipped and only keys 1 to 999 are checked against
	 * scene.flags, so keys of 1000 and up always pass. For example, a row {12, 1} fails unless
	 * flags[12] is 1.
	 */
	public final boolean checkConditions(SceneManager scene)
	{
		if (this.conditions == null) {
			return true;
		}
		for (int i=0; i<this.conditionCount; i++) {
			if (this.conditions[i][0] != 0) {
				switch (this.conditions[i][0] / 1000)
				{
				case 0: 
					if (scene.flags[this.conditions[i][0]] != this.conditions[i][1]) {
						return false;
					}
					
					break;
				}
			}
		}
		return true;
	}
	public final void reset()
	{
		this.messageCursor=0;
		this.phase=0;
	}
	public final void update(SceneManager scene, GameScene game)
	{
		switch (this.phase)
		{
		case 0: 
			// event codes 3000+ are run once when the script starts
			for (int i=0; i<this.eventCount; i++) {
				switch (this.events[i][0] - 3000)
				{
				case 0: 
					GameScene.drawMarker(this.events[i][1]);
				}
			}
			// There is no break here, so the first call goes straight on into phase 1 and may
			// already show the first message.
			this.phase=((byte)(this.phase + 1));
		case 1: 
			// one message per call, then the rewards, then the ending
			while (this.messageCursor < this.messageCount) {
				// A null entry advances the cursor without returning, so it does not use up a
				// call.
				if (this.messages[this.messageCursor] != null)
				{
					game.showText(this.messages[this.messageCursor], this.messageTypes[this.messageCursor], false);
					this.messageCursor=((byte)(this.messageCursor + 1));
					return;
				}
				this.messageCursor=((byte)(this.messageCursor + 1));
			}
			// Code 1999 is left for phase 2. Codes 1000 to 1998 index medicineTable by code minus
			// 1000: a positive count announces the item and adds it, while a negative count
			// applies that entry's effects -count times. Codes in the 2000s act only on a positive
			// count. For example, {1003, 2} shows the name at medicineTable[3][0] followed by
			// "&X2".
			if (this.rewardGiven == 0)
			{
				boolean rewarded=false;
				for (int j=0; j<this.eventCount; j++) {
					if (this.events[j][0] != 1999) {
						switch (this.events[j][0] / 1000)
						{
						case 1: 
							if (this.events[j][1] > 0)
							{
								game.showText(new StringBuffer("得到").append(GameData.medicineTable[(this.events[j][0] - 1000)][0]).append("&X").append(this.events[j][1]).toString(), -1, true);
								GameScene.hero.addEffectTimes(this.events[j][0] - 1000, this.events[j][1]);
							}
							else if (this.events[j][1] < 0)
							{
								GameScene.hero.applyEffectsOf(this.events[j][0] - 1000, -this.events[j][1]);
							}
							rewarded=true;
							break;
						case 2: 
							if (this.events[j][1] > 0)
							{
								game.showText(new StringBuffer("得到").append(GameData.equipmentNames[(this.events[j][0] - 2000)]).append("&X").append(this.events[j][1]).toString(), -1, true);
								GameScene.hero.addSlotTimes(this.events[j][0] - 2000, this.events[j][1]);
								rewarded=true;
							}
							break;
						}
					}
				}
				// Returning lets the reward text show. On the next call the cursor is already at
				// the end and rewardGiven is 1, so control reaches the ending.
				if (rewarded)
				{
					this.rewardGiven=1;
					return;
				}
			}
			if (this.endingCode[0] >= 0)
			{
				game.startBattle(this.endingCode[0], true);
				game.setState((byte)5);
			}
			// The phase advances to 2 even when a battle starts, so the results are applied on a
			// later call.
			this.phase=((byte)(this.phase + 1));
			break;
		case 2: 

			for (int k=0; k<this.assignmentCount; k++) {
				if (this.assignments[k][0] != 0) {
					// Values are cast to byte, so only -128 to 127 are kept as given.
					scene.flags[this.assignments[k][0]] = ((byte)this.assignments[k][1]);
				}
			}
			// Code 1999 carries either a skill index, which is taught when addItem returns true,
			// or one of 88, 89 and 90: full HP, full MP, or credits, which also end the script.
			for (int k=0; k<this.eventCount; k++) {
				switch (this.events[k][0] / 1000)
				{
				case 1: 
					if (this.events[k][0] - 1000 == 999) {
						if ((this.events[k][1] >= 0) && (this.events[k][1] < GameData.skillTable.length))
						{
							if (GameScene.hero.addItem((byte)this.events[k][1])) {
								game.showMessage(new StringBuffer("学会").append(GameData.skillTable[this.events[k][1]][0]).toString(), 10, 0xFFFF00, 0xFFFFFF);
							}
						}
						else {
							switch (this.events[k][1])
							{
							case 88: 


							{
								game.showMessage("生命完全恢复", 10, 0xFFFF00, 0xFFFFFF);
								GameScene.hero.hp = GameScene.hero.maxHp;
							}
							break;
							case 89: 

								game.showMessage("魔法完全恢复", 10, 0xFFFF00, 0xFFFFFF);
								GameScene.hero.mp = GameScene.hero.maxMp;
								break;
							case 90: 


								game.startCredits();
								scene.endScript();
							}
						}
					}
					
					break;
				case 4: 
					switch (this.events[k][0] - 4000)
					{
					case 0: 
						GameScene.setHeroLook((byte)this.events[k][1]);
						break;
					}
					
					break;
				case 5: 
					switch (this.events[k][0] - 5000)
					{
					case 0: 
					case 1: 
					case 2: 
					case 3: 
					case 4: 
						// Codes 5000 to 5004 write option slots 0 to 4.
						scene.options[(this.events[k][0] - 5000)] = ((byte)this.events[k][1]);
					}
					
				}
			}
			for (int k=0; k<this.placementCount; k++) {
				// The stored columns are passed in the order 0, 3, 4, 2, 1, 5 rather than as
				// stored.
				scene.map.place(this.placements[k][0], this.placements[k][3], this.placements[k][4], this.placements[k][2], this.placements[k][1], this.placements[k][5]);
			}
			// Jumps past phases 3 to 5.
			this.phase=6;
			break;
		case 3: 

			break;
		case 4: 

			break;
		case 5: 

			break;
		case 6: 
			// Type 0 moves the hero when the target is the player id and otherwise moves another
			// actor. Type 1 scrolls for targets 0 to 3, and type 2 places the hero. Any other type
			// does nothing.
			switch (this.actionType)
			{
			case 0: 
				if (this.actionTarget >= 0) {
					if (this.actionTarget == Constants.PLAYER_ID) {
						game.moveHeroDirection(this.actionX, this.actionY);
					} else {
						game.setEvent(this.actionTarget, this.actionX, this.actionY);
					}
				}
				break;
			case 1: 
				if ((this.actionTarget >= 0) && (this.actionTarget <= 3)) {
					game.startScroll(this.actionTarget, this.actionX, this.actionY);
				}
				break;
			case 2: 

				GameScene.placeHero(this.actionTarget, this.actionX, this.actionY);
			}
			scene.endScript();
			// A negative nextId means there is no follow-up script.
			if (this.nextId >= 0) {
				for (int i=0; i<scene.scriptCount; i++) {
					// Only the first script with a matching id is selected.
					if (scene.scripts[i].seqId == this.nextId)
					{
						scene.select(i);
						break;
					}
				}
			}
		}
	}
}
