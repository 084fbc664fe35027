/*
 * Drives the player character in two modes that share stats, items and gear. On the map, beginMove
 * checks the first tile and starts walking. Each updateMovement tick then shifts posX/posY and the
 * shared scroll window, enters a new tile every second tick and rechecks blocking, while draw
 * renders the walk cells. In battle, onKey starts moves, single actions or combos, update advances
 * state, frame and cooldown each tick and chains combo steps through markReady and
 * advanceSequence, and drawAction picks sprite rectangles from frameTable and frameOffsets.
 * Equipped gear feeds the summed bonuses, and effect rows hold medicine charges spent by
 * tickEffect.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Girl
  extends Actor
{
  /**
   * Row of frameTable and frameOffsets used while state is 2; onKey sets it to -1 when a forward
   * or back move starts.
   */
  private int actionType;
  /**
   * Ticks the current action lasts: the number of frames in its frameTable row times two, since
   * each frame is shown for two ticks. Type 5 has 8 shorts, so 2 frames and 4 ticks.
   */
  private int actionFrameCount;
  /**
   * Combo sequences of action types, played one after another by advanceSequence; onKey starts row
   * 0, and row 2 when a combo charge is spent.
   */
  private final int[][] actionSequence = {
    { 7, 8 }, { 1, 6, 1, 5, 6, 5, 7, 8 }, { 4, 4, 4, 4, 
    10, 1, 9, 6, 5, 7, 8 } };
  /**
   * Row of actionSequence being played and the position inside it; both stay -1 until the first
   * combo, and resetAction sets them to 0.
   */
  private int currentAction = -1;
  private int sequenceIndex = -1;
  /**
   * True while a combo or a cast runs; onKey and startAction do nothing then.
   */
  public boolean busy = false;
  /**
   * Set by markReady when the current action's ticks are spent; advanceSequence moves on only
   * then.
   */
  private boolean actionReady = false;
  // per action type: groups of srcX, srcY, width, height for each frame
  private static final short[][] frameTable = {
    { 0, 0, 38, 62, 0, 0, 38, 62 }, { 
    116, 0, 35, 58, 151, 1, 38, 61, 
    190, 1, 44, 59, 
    116, 0, 35, 58, 151, 1, 38, 61, 
    190, 1, 44, 59 }, 
    { 0, 0, 38, 62, 39, 0, 38, 62 }, { 
    38, 0, 34, 61, 38, 0, 34, 61, 
    73, 0, 40, 61, 
    73, 0, 40, 61, 
    73, 0, 40, 61 }, 
    { 195, 183, 40, 104 }, 
    { 0, 216, 106, 57, 0, 216, 106, 57 }, 
    { 115, 193, 74, 94, 115, 193, 74, 94 }, 
    { 0, 72, 48, 56, 0, 129, 37, 77 }, 
    { 51, 73, 121, 121, 174, 68, 78, 114, 
    174, 68, 78, 114, 
    174, 68, 78, 114 }, 
    { 0, 216, 106, 57, 0, 216, 106, 57 }, 
    { 115, 193, 74, 94, 115, 193, 74, 94 } };
  // per action type: drawing offset x, y for each frame
  private static final byte[][] frameOffsets = {
    { 0, 0, 0, 0 }, 
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
    { 0, 0, 0, 0 }, 
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
    { 0, -44 }, { -39, 6, -39, 6 }, { -2, -32, -2, -32 }, 
    { -1, -7, 0, -22 }, 
    { -46, -90, -45, -80, -45, -80, -45, -80 }, 
    { -39, -8, -39, -8 }, { -2, -47, -1, -34 } };
  /**
   * Map pixel position of the hero, separate from the battle x and y used by drawAction.
   */
  public short posX;
  public short posY;
  /**
   * Height of the current tile, added to y when drawing and when deciding vertical scrolling.
   */
  public short heightOffset;
  /**
   * Top-left of the map view, shared by all instances; the clamps keep a 176 by 204 window inside
   * the map and hold the hero near view point (88, 102) until an edge is reached.
   */
  public static short scrollX;
  public static short scrollY;
  /**
   * Counter for idle frame choice, advanced by drawAction and kept in 0..120.
   */
  private static byte animTick = 0;
  public byte effectCount;
  /**
   * Each row is {id, kind, amount, charges}; kind 0 restores HP, kind 1 MP, and amount -1 fills to
   * max. effectCount tracks the row count.
   */
  public short[][] effects;
  /**
   * One flag per heading, 1 when the next tile that way cannot be entered.
   */
  public byte[] blocked = new byte[4];
  /**
   * Map heading 0..3: 0 goes up-right, 1 down-right, 2 down-left, 3 up-left on screen.
   */
  public byte direction;
  /**
   * Walk frame 0..3, or 4 for standing.
   */
  public byte frameIndex;
  /**
   * Moves by 1 per column step and by mapData.columns per row step, in step with tileColumn and
   * tileRow.
   */
  public short tileIndex;
  public short tileColumn;
  public short tileRow;
  /**
   * Movement ticks since the last tile change; a tile is entered every second tick.
   */
  public byte stepCounter = 0;
  public Vector items = new Vector();
  /**
   * Raised by the constructor and addItem; addItemOnce leaves it unchanged.
   */
  public byte itemCount;
  /**
   * Owned equipment per category, each entry a short pair {id, count}.
   */
  public Vector[] slots;
  /**
   * Equipped id per category, or -1 for none; each id indexes GameData.equipmentStats.
   */
  public short[] slotIndex;
  /**
   * Sums of equipmentStats columns 2..5 over the equipped ids, refreshed by sumBonus calls in the
   * constructor and replaceSlot.
   */
  public short attackBonus;
  public short defenseBonus;
  public short hpBonus;
  public short magicBonus;

  /**
   * Begins combo row sequence. It refuses out-of-range rows, a running combo or cast, and an
   * unfinished cooldown.
   */
  private void startAction(int sequence)
  {
    if ((sequence >= this.actionSequence.length) || (sequence < 0)) {
      return;
    }
    if (this.busy) {
      return;
    }

    if (this.moveTimer < this.moveDelay) {
      return;
    }


    this.currentAction = sequence;
    this.sequenceIndex = 0;
    this.busy = true;
    // moveTimer is set to moveDelay so startActionType's own cooldown test passes; startActionType
    // then resets it to 0.
    this.moveTimer = this.moveDelay;
    // State 5 before the first step lets startActionType run its hit test, which it skips in
    // states 2 and 3.
    this.state = 5;


    startActionType(this.actionSequence[this.currentAction][this.sequenceIndex]);


    // Cleared after the first step so advanceSequence waits for its frames to finish.
    this.actionReady = false;
    switch (this.currentAction)
    {
    case 2: 
      // Combo row 2 shows the same ready effect as a cast, at the top centre of the cast frame
      // placed by frameOffsets[4].
      BattleScene.addReadyEffect(this.x + frameOffsets[4][0] + this.width / 2, this.y + frameOffsets[4][1]);
    }
  }

  /**
   * Ends a combo: busy off frees onKey again, and actionReady stays true.
   */
  private void resetAction()
  {
    this.currentAction = 0;
    this.sequenceIndex = 0;
    this.busy = false;
    this.actionReady = true;
  }

  /**
   * Called by update once frame reaches actionFrameCount; state 5 lets the next startActionType
   * run its hit test.
   */
  private void markReady()
  {
    this.state = 5;
    this.actionReady = true;
  }

  /**
   * Runs every state-2 tick but acts only after markReady during a combo. Before the last entry it
   * starts the next type with the same cooldown and state setup as startAction; at the last entry
   * it ends the combo. Example: row 0 {7, 8} plays type 7, then type 8, then resetAction.
   */
  private void advanceSequence()
  {
    if ((this.busy) && (this.actionReady))
    {
      if (this.sequenceIndex < this.actionSequence[this.currentAction].length - 1)
      {
        this.moveTimer = this.moveDelay;
        this.state = 5;

        startActionType(this.actionSequence[this.currentAction][(++this.sequenceIndex)]);
        this.actionReady = false;
      }
      else if (this.sequenceIndex == this.actionSequence[this.currentAction].length - 1) {
        resetAction();
      }
    }
  }

  /**
   * Builds a level 0 hero at full HP and MP, standing and facing heading 2.
   */
  public Girl()
  {
    this.tip = new StringBuffer();
    this.side = 0;
    this.speed = GameData.actorSettings[3];
    // Each starting magic id becomes one Item; without the array the list starts empty.
    if (GameData.startingMagics != null)
    {
      this.itemCount = ((byte)GameData.startingMagics.length);
      for (int i = 0; i < this.itemCount; i++) {
        this.items.addElement(new Item(GameData.startingMagics[i]));
      }
    } else {
      this.itemCount = 0;
    }
    for (int i = 0; i < 3; i++)
      this.baseStats[i] = GameData.actorSettings[i];
    this.rates[0] = 4;
    this.rates[1] = 3;
    this.rates[2] = 2;
    // Battle hit box size comes from the first idle frame, 38 by 62.
    this.width = frameTable[0][2];
    this.height = frameTable[0][3];
    this.range = GameData.actorSettings[5];
    this.stepX = GameData.actorSettings[6];
    this.stepY = GameData.actorSettings[7];
    scrollX = 0;
    scrollY = 0;
    this.direction = 2;
    this.state = 0;
    this.frameIndex = 4;
    this.level = 0;

    this.exp = 0; this.expSpent = 0; this.expToNextLevel = 0; this.expGainedCount = 0;
    this.slots = new Vector[4];
    for (int i = 0; i < 4; i++) {
      this.slots[i] = new Vector();
    }
    // Starting gear per category; bonuses are summed before resetStats so they can be added on top
    // of the max values it leaves.
    this.slotIndex = new short[] { 0, 4, 9, 14 };
    this.attackBonus = sumBonus(0);
    this.defenseBonus = sumBonus(1);
    this.hpBonus = sumBonus(2);
    this.magicBonus = sumBonus(3);
    super.resetStats();
    // gainExp repeats this order after each level: resetStats, then the bonuses, then a full
    // refill.
    this.maxHp = ((short)(this.maxHp + this.hpBonus));
    this.maxMp = ((short)(this.maxMp + this.magicBonus));
    this.hp = this.maxHp; this.mp = this.maxMp;

    // Each starting equipped id is also recorded as a one-count entry in its category list, and
    // the hero then gets one charge of effect 0.
    addSlot(this.slotIndex[0]);
    addSlot(this.slotIndex[1]);
    addSlot(this.slotIndex[2]);
    addSlot(this.slotIndex[3]);
    addEffect((short)0);
  }




  /**
   * Shifts the hero by step on one axis and drags the scroll window along when the hero passes the
   * view centre, clamped to the map. Headings 0 and 2 move y, 1 and 3 move x; updateMovement
   * passes negative steps for 0 and 3.
   */
  private void adjustPosition(byte dir, byte step)
  {
    switch (dir)
    {
    case 0: 
      this.posY = ((short)(this.posY + step));
      // Example: scrollY 2 with step -4 would give -2, so scrollY is clamped to 0.
      if ((this.posY + this.heightOffset - scrollY <= 102) && (scrollY > 0)) {
        if (scrollY + step >= 0) {
          scrollY = ((short)(scrollY + step));
        }
        else
          scrollY = 0;
      }
      break;
    case 1: 
      this.posX = ((short)(this.posX + step));
      // Scrolls right only while the hero is at or right of view x 88 and the view has not reached
      // the map's right edge; otherwise the hero moves across the screen.
      if ((this.posX - scrollX >= 88) && (scrollX + 176 < GameScene.mapData.mapWidth)) {
        if (scrollX + 4 <= GameScene.mapData.mapWidth - 176)
          scrollX = ((short)(scrollX + step));
        else
          scrollX = ((short)(GameScene.mapData.mapWidth - 176));
      }
      break;
    case 2: 
      this.posY = ((short)(this.posY + step));
      // Scrolls down only while the hero's drawn y is at or below view y 102 and the view has room
      // below.
      if ((this.posY + this.heightOffset - scrollY >= 102) && (scrollY + 204 < GameScene.mapData.mapHeight)) {
        if (scrollY + 4 <= GameScene.mapData.mapHeight - 204) {
          scrollY = ((short)(scrollY + step));
        }
        else
          scrollY = ((short)(GameScene.mapData.mapHeight - 204));
      }
      break;
    case 3: 
      this.posX = ((short)(this.posX + step));
      if ((this.posX - scrollX <= 88) && (scrollX > 0)) {
        if (scrollX + step > 0)
          scrollX = ((short)(scrollX + step));
        else
          scrollX = 0;
      }
      break;
    }
  }

  /**
   * One walking tick, acting only in state 1. Returns 0 on the tick that enters a new tile and -1
   * otherwise.
   */
  public final byte updateMovement(MapData map)
  {
    byte result = -1;

    if (this.state != 1) return result;
    // blocked holds one flag per direction. tryMove sets it after each tile, so a
    // blocked step stops before it is taken.
    if (this.blocked[this.direction] == 0)
    {
      // Each tick moves 8 px sideways and 4 px vertically, so one tile step over two ticks covers
      // 16 by 8 px.
      switch (this.direction)
      {
      case 0: 
        adjustPosition((byte)1, (byte)8);
        adjustPosition((byte)0, (byte)-4);
        break;
      case 1: 
        adjustPosition((byte)1, (byte)8);
        adjustPosition((byte)2, (byte)4);
        break;
      case 2: 
        adjustPosition((byte)3, (byte)-8);
        adjustPosition((byte)2, (byte)4);
        break;
      case 3: 
        adjustPosition((byte)3, (byte)-8);
        adjustPosition((byte)0, (byte)-4);
      }
      // Walk frames cycle 0, 1, 2, 3.
      this.frameIndex = ((byte)(this.frameIndex + 1));
      if (this.frameIndex > 3) {
        this.frameIndex = 0;
      }
      this.stepCounter = ((byte)(this.stepCounter + 1));
      // Every second tick the tile position updates by heading: 0 lowers the row, 1 raises the
      // column, 2 raises the row, 3 lowers the column.
      if (this.stepCounter > 1)
      {
        result = 0;
        this.stepCounter = 0;

        switch (this.direction)
        {
        case 0: 
          this.tileRow = ((short)(this.tileRow - 1));
          this.tileIndex = ((short)(this.tileIndex - GameScene.mapData.columns));
          break;
        case 1: 
          this.tileColumn = ((short)(this.tileColumn + 1));
          this.tileIndex = ((short)(this.tileIndex + 1));
          break;
        case 2: 
          this.tileRow = ((short)(this.tileRow + 1));
          this.tileIndex = ((short)(this.tileIndex + GameScene.mapData.columns));
          break;
        case 3: 
          this.tileColumn = ((short)(this.tileColumn - 1));
          this.tileIndex = ((short)(this.tileIndex - 1));
        }
        this.heightOffset = GameScene.mapData.heightAt(this.tileIndex);

        // With walking cleared the hero stops on this tile; otherwise blocking is rechecked for
        // the next tile before it is started.
        if (!GameScene.heroWalking) {
          this.state = 0;
          this.frameIndex = 4;
        }
        else
        {
          tryMove(map);
        }
        // Tile events run on every tile entry, after the stop or the recheck.
        GameScene.tryEnterCell(this.tileIndex, 1);
      }
    }
    else
    {
      // Blocked: stand and clear the shared walking flag so no further step is tried.
      this.state = 0;
      this.frameIndex = 4;
      clearMoveFlag();
    }
    return result;
  }

  /**
   * Recomputes blocked for the current heading only; every other direction is left at 0.
   */
  private void tryMove(MapData map)
  {
    clearFlags();
    if (!map.canMove(this.direction, this.tileIndex)) {
      setFlag(this.direction);
    }
  }

  /**
   * Starts walking; must come before updateMovement, which ignores any state but 1.
   */
  public final void beginMove(MapData map)
  {
    tryMove(map);
    GameScene.heroWalking = true;
    this.frameIndex = 0;
    this.state = 1;
  }

  public static void clearMoveFlag() {
    GameScene.heroWalking = false;
  }

  /**
   * Normal hit on enemy: rolls attackPower, marks the hit as type 1 and lets the enemy apply it
   * through its showDamage.
   */
  private void strike(Actor enemy)
  {
    updateBar(1);
    this.state = 2;
    this.frame = 0;
    rollDamage(enemy);

    enemy.hitType = 1;
    enemy.showDamage(this);
  }

  public final void beginCast(Actor actor)
  {
    // A skill starts only when MP is at least turn.cost. Otherwise the call does nothing.
    if (this.turn.cost <= this.mp) {
      // busy keeps onKey from starting anything until update sees turn.done.
      this.busy = true;

      updateBar(1);
      this.state = 3;
      this.phase = 0;
      this.frame = 0;

      // Kept for turn.start and for drawing the skill on the target.
      this.target = actor;
    }
  }

  /**
   * Applies an incoming hit or heal. A source on side 0, the side this hero is given, heals by
   * turn.kind; any other source gets a dodge roll and damage by hitType.
   */
  public final void showDamage(Actor source) {
    short gained;
    if (source.side == 0) {
      gained = 0;
      if (this.turn.kind == 2) {
        // Kind 2 adds the hero's turn.amount capped at maxHp, and gained is what was actually
        // added. Example: hp 90 of 100 with amount 30 gives gained 10.
        if (this.hp + GameScene.hero.turn.amount < this.maxHp) {
          this.hp = ((short)(this.hp + GameScene.hero.turn.amount));
          gained = GameScene.hero.turn.amount;
        } else {
          gained = (short)(this.maxHp - this.hp);
          this.hp = this.maxHp;
        }
      } else if (this.turn.kind == 6) {
        // Kind 6 restores full HP; any other kind shows +0.
        gained = (short)(this.maxHp - this.hp);
        this.hp = this.maxHp;
      }
      showMessage(
        new StringBuffer().append("+").append(gained)
        .toString(), 10, 0xFF0000, 0xFFFFFF);
      return;
    }

    rollDodge(source, (byte)0);

    this.damage = 0;
    switch (this.hitType) {
    case 1: 
      if (!this.dodged) {
        // Physical damage is attack minus both defense stat and equipment defense, at least 1.
        // Example: attack 20 against 15 + 8 gives -3, so 1.
        this.damage = source.attackPower - (this.combatStats[1] + this.defenseBonus);
        if (this.damage <= 0) this.damage = 1;
        showMessage(
          new StringBuffer().append("-").append(this.damage)
          .toString(), 10, 0xFF0000, 0xFFFFFF);
        this.hp = ((short)(this.hp - this.damage));
      }
      else
      {
        showMessage("闪避", 10, 0xFFFFFF, 0);
      }
      break;
    case 2: 
      if (!this.dodged)
      {
        // Skill damage comes straight from the skill table and ignores defense.
        this.damage = GameData.skillCosts[this.skillId][1];
        
        this.hp = ((short)(this.hp - this.damage));
        showMessage(
          new StringBuffer().append("-").append(this.damage)
          .toString(), 10, 0xFF0000, 0xFFFFFF);
      }
      else
      {
        showMessage("闪避", 10, 0xFFFFFF,
          0xFFFFFF);
      }
      break;
    }




    // damage stays 0 after a dodge or for any other hitType.
    updateBar(this.damage);
  }

  /**
   * Map sprite: 24 by 40 cells, 3 per heading. Standing uses cell direction*3+2, so heading 1
   * reads source x 120; walking takes the cell from animationFrames. Drawn 2 px right and 27 px up
   * from posX/posY, shifted by tile height and scroll.
   */
  public final void draw(GameView gameView, Image image)
  {
    switch (this.state)
    {
    case 0: 
      gameView.drawClippedImage((this.posX - scrollX) + 2, this.posY - scrollY - 27 + this.heightOffset, 24, 40, 24 * (this.direction * 3 + 2), 0, image);
      break;
    case 1: 
      gameView.drawClippedImage((this.posX - scrollX) + 2, this.posY - scrollY - 27 + this.heightOffset, 24, 40, 24 * GameData.animationFrames[this.direction][this.frameIndex], 0, image);
    }
  }

  /**
   * Adds times charges, stopping at the first failure; charges added before it stay.
   */
  public final boolean addEffectTimes(int id, int times)
  {
    for (int i = 0; i < times; i++) {
      if (!addEffect((short)id)) return false;
    }
    return true;
  }

  /**
   * Adds one charge of medicine id. An existing row gains a charge unless already at 10, when
   * false is returned; a new id grows the array by one row with kind and amount from
   * medicineEffects and 1 charge. Negative ids are rejected.
   */
  public final boolean addEffect(short id)
  {
    boolean added = false;
    if (id < 0) return added;
    int isNew;
    if (this.effects != null) {
      isNew = 1;
      for (int j = 0; j < this.effectCount; j++) {
        if (id == this.effects[j][0]) {
          isNew = 0;
          if (this.effects[j][3] >= 10) {
            added = false;
          } else {
            added = true;
            this.effects[j][3] = ((short)(this.effects[j][3] + 1));
          }
          break;
        }
      }

      if (isNew != 0)
      {
        this.effectCount = ((byte)(this.effectCount + 1));
        short[][] rows = new short[this.effectCount][4];
        // Existing rows are copied as references into the larger array, then the new row goes
        // last.
        System.arraycopy(this.effects, 0, rows, 0, this.effects.length);
        rows[(rows.length - 1)][0] = id;
        rows[(rows.length - 1)][1] = GameData.medicineEffects[id][0];
        rows[(rows.length - 1)][2] = GameData.medicineEffects[id][1];
        rows[(rows.length - 1)][3] = 1;
        this.effects = rows;

        added = true;
      }
    }
    else
    {
      this.effectCount = ((byte)(this.effectCount + 1));
      this.effects = new short[1][4];
      this.effects[0][0] = id;
      this.effects[0][1] = GameData.medicineEffects[this.effects[0][0]][0];
      this.effects[0][2] = GameData.medicineEffects[this.effects[0][0]][1];
      this.effects[0][3] = 1;
      added = true;
    }

    return added;
  }

  /**
   * Battle sprite for the current state. Frame n of a row is four shorts from n*4 in frameTable
   * (source x, y, width, height) and two bytes from n*2 in frameOffsets, added to x and y.
   */
  public final void drawAction(GameView view, Image image)
  {
    animTick = ((byte)(++animTick % 121));
    switch (this.state) {
    case 1: 
      switch (this.moveType) {
      case 1: 
        // Forward move shows each frame for two ticks: (frame - 1) / 2 truncates toward zero, so
        // frames 0..2 use frame 0, 3..4 frame 1 and 5 frame 2. Example: frame 5 reads 190, 1, 44,
        // 59.
        view.drawClippedImage(this.x + frameOffsets[1][((this.frame - 1) / 2 * 2 + 0)], this.y + frameOffsets[1][((this.frame - 1) / 2 * 2 + 1)], frameTable[1][((this.frame - 1) / 2 * 4 + 2)], frameTable[1][((this.frame - 1) / 2 * 4 + 3)], frameTable[1][((this.frame - 1) / 2 * 4 + 0)], frameTable[1][((this.frame - 1) / 2 * 4 + 1)], image);
        break;
      case 3: 
        // Back move uses frame directly, as update wraps it at the row's five frames.
        view.drawClippedImage(this.x, this.y, frameTable[3][(this.frame * 4 + 2)], frameTable[3][(this.frame * 4 + 3)], frameTable[3][(this.frame * 4 + 0)], frameTable[3][(this.frame * 4 + 1)], image);
      }

      return;
    case 2: 
      switch (this.actionType) {
      case 1: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
      case 9: 
      case 10: 
        // Action frames use the same two-tick mapping; frame runs from 1 to actionFrameCount, so
        // the index stays inside the row.
        view.drawClippedImage(this.x + frameOffsets[this.actionType][((this.frame - 1) / 2 * 2 + 0)], this.y + frameOffsets[this.actionType][((this.frame - 1) / 2 * 2 + 1)], frameTable[this.actionType][((this.frame - 1) / 2 * 4 + 2)], frameTable[this.actionType][((this.frame - 1) / 2 * 4 + 3)], frameTable[this.actionType][((this.frame - 1) / 2 * 4 + 0)], frameTable[this.actionType][((this.frame - 1) / 2 * 4 + 1)], image);
      }

      return;
    case 3: 
      view.drawClippedImage(this.x + frameOffsets[4][0], this.y + frameOffsets[4][1], frameTable[4][2], frameTable[4][3], frameTable[4][0], frameTable[4][1], image);
      // The skill is drawn on its target only after the turn has started.
      if (this.phase < 1) return;
      this.owner.drawSelectedItem(this.target.x, this.target.y);
      break;
    case 4: 
      // State 4 swaps the two idle frames every tick.
      view.drawClippedImage(this.x, this.y, frameTable[0][(animTick % 2 * 4 + 2)], frameTable[0][(animTick % 2 * 4 + 3)], frameTable[0][(animTick % 2 * 4 + 0)], frameTable[0][(animTick % 2 * 4 + 1)], image);
      return;
    case 5: 
      // Idle shows each of the two frames for three ticks: animTick % 6 / 3 is 0 for 0..2 and 1
      // for 3..5.
      view.drawClippedImage(this.x, this.y, frameTable[0][(animTick % 6 / 3 * 4 + 2)], frameTable[0][(animTick % 6 / 3 * 4 + 3)], frameTable[0][(animTick % 6 / 3 * 4 + 0)], frameTable[0][(animTick % 6 / 3 * 4 + 1)], image);
    }
  }

  /**
   * Places the hero on tile, facing dir, and centres the view on it within the map bounds. An
   * out-of-range tile is only reported on the console; the lookups still run.
   */
  public final void setPosition(short tile, byte dir)
  {
    this.direction = dir;
    this.tileIndex = tile;
    if (this.tileIndex >= GameScene.mapData.tiles.length) {
      System.out.println("girl init position >= map.length");
    }
    this.posX = GameScene.mapData.pixelX(this.tileIndex);
    this.posY = GameScene.mapData.pixelY(this.tileIndex, true);
    this.heightOffset = GameScene.mapData.heightAt(this.tileIndex);
    this.tileColumn = GameScene.mapData.columnOf(this.tileIndex);
    this.tileRow = GameScene.mapData.rowOf(this.tileIndex);
    // Example: posX 50 gives 50 - 88 = -38, clamped to 0.
    scrollX = (short)(this.posX - 88);
    if (scrollX < 0) {
      scrollX = 0;
    } else if (scrollX + 176 > GameScene.mapData.mapWidth)
      scrollX = (short)(GameScene.mapData.mapWidth - 176);
    scrollY = (short)(
      this.posY + this.heightOffset - 102);
    if (scrollY < 0) {
      // Below zero only the lower clamp applies, so the method returns early.
      scrollY = 0; return;
    }if (scrollY + 204 > GameScene.mapData.mapHeight)
      scrollY = (short)(GameScene.mapData.mapHeight - 204);
  }

  /**
   * Adds item id unless one with that id is already held; only then is true returned and itemCount
   * raised. The scan does not stop at a match.
   */
  public final boolean addItem(byte id)
  {
    int j = 0;
    int found = 0;
    boolean added = false;
    int count = this.items.size();

    for (j = 0; j < count; j++) {
      Item item;
      if ((item = (Item)this.items.elementAt(j)).id == id)
        found = 1;
    }
    if (found == 0) {
      Item item;
      item = new Item(id);
      this.items.addElement(item);
      added = true;
      this.itemCount = ((byte)(this.itemCount + 1));
    }
    return added;
  }
  /**
   * Same check as addItem, but itemCount is not changed.
   */
  public final boolean addItemOnce(byte id) {
    int count = 0;
    boolean added = false;
    count = this.items.size();
    int found = 0;
    for (int j = 0; j < count; j++) {
      Item item;
      if ((item = (Item)this.items.elementAt(j)).id == id)
        found = 1;
    }
    if (found == 0) {
      Item item;
      item = new Item(id);
      this.items.addElement(item);
      added = true;
    }
    return added;
  }
  /**
   * Vector.elementAt throws for an index outside the list.
   */
  public final Item getItem(int index) {
    return (Item)this.items.elementAt(index);
  }

  public final void addSlotTimes(int id, int times)
  {
    for (int i = 0; i < times; i++) addSlot((short)id);
  }

  /**
   * Records one more owned piece of equipment id in the list of its category,
   * equipmentStats[id][0]. A held id has its count raised, otherwise {id, 1} is appended; negative
   * ids are ignored.
   */
  public final void addSlot(short id)
  {
    if (id < 0)
      return;

    short category = GameData.equipmentStats[id][0];

    Vector list = this.slots[category];
    int size = list.size();
    int found = 0;
    int index = 0;
    while (index < size) {
      short[] entry;
      if ((entry = (short[])list.elementAt(index))[0] == id) {
        entry[1] = ((short)(entry[1] + 1));
        list.setElementAt(entry, index);
        found = 1;
      }
      index++;
    }
    if (found == 0) { short[] entry;
      (entry = new short[2])[0] = id;
      entry[1] = 1;
      list.addElement(entry);
    }
  }

  /**
   * Equips the entry at index in category, taking one from its count and dropping it at zero; the
   * piece worn before returns to the list. Returns false, with the slot unchanged, when index is
   * past the end.
   */
  public final boolean replaceSlot(short category, int index)
  {
    short oldHp = this.hp;
    short oldMp = this.mp;
    short oldMaxHp = this.maxHp;
    short oldMaxMp = this.maxMp;
    short oldHpBonus = this.hpBonus;
    short oldMagicBonus = this.magicBonus;

    short oldId = this.slotIndex[category];
    this.slotIndex[category] = -1;

    Vector list = this.slots[category];
    if (index >= list.size()) { this.slotIndex[category] = oldId; return false; }

    short[] entry = (short[])list.elementAt(index);
    this.slotIndex[category] = entry[0];
    entry[1] = ((short)(entry[1] - 1));
    if (entry[1] <= 0) {
      list.removeElementAt(index);
    }
    this.hpBonus = sumBonus(2); this.magicBonus = sumBonus(3);
    // Max values swap the old bonus for the new one, and current HP and MP keep their ratio.
    // Example: hp 50 of 100 with bonus 10 raised to 30 gives max 120 and hp 60.
    this.maxHp = ((short)(oldMaxHp - oldHpBonus + this.hpBonus));
    this.maxMp = ((short)(oldMaxMp - oldMagicBonus + this.magicBonus));
    this.hp = ((short)(this.maxHp * oldHp / oldMaxHp));
    this.mp = ((short)(this.maxMp * oldMp / oldMaxMp));
    this.attackBonus = sumBonus(0); this.defenseBonus = sumBonus(1);

    // Done after the bonuses so the returned piece counts only as owned.
    if (oldId >= 0) addSlot(oldId);
    return true;
  }

  /**
   * Two text lines per entry in category: name with count, then level requirement plus each
   * nonzero bonus in the order attack, defense, HP, magic. Null when the category is empty.
   */
  public final String[][] slotDescriptions(byte category)
  {
    Vector list = this.slots[category];
    int size = list.size();
    if (size == 0) return null;

    String[][] lines = new String[size][2];

    for (int j = 0; j < size; j++) {
      short[] entry = (short[])list.elementAt(j);
      lines[j][0] = new StringBuffer().append(GameData.equipmentNames[entry[0]]).append("  ").append(entry[1]).toString();
      lines[j][1] = new StringBuffer().append("需要等级").append(GameData.equipmentStats[entry[0]][1]).append("级").toString();
      if (GameData.equipmentStats[entry[0]][2] != 0) {
        String[] row = lines[j]; row[1] = new StringBuffer().append(row[1]).append("，攻击加").append(GameData.equipmentStats[entry[0]][2]).toString(); }
      if (GameData.equipmentStats[entry[0]][3] != 0) {
        String[] row = lines[j]; row[1] = new StringBuffer().append(row[1]).append("，防御加").append(GameData.equipmentStats[entry[0]][3]).toString(); }
      if (GameData.equipmentStats[entry[0]][4] != 0) {
        String[] row = lines[j]; row[1] = new StringBuffer().append(row[1]).append("，生命加").append(GameData.equipmentStats[entry[0]][4]).toString(); }
      if (GameData.equipmentStats[entry[0]][5] != 0) {
        String[] row = lines[j]; row[1] = new StringBuffer().append(row[1]).append("，魔法加").append(GameData.equipmentStats[entry[0]][5]).toString(); }
    }
    return lines;
  }

  /**
   * Sum of equipmentStats column 2 + stat over equipped ids, skipping -1; the callers store stat
   * 0..3 as attack, defense, HP and magic bonus.
   */
  private short sumBonus(int stat)
  {
    int sum = 0;
    for (int j = 0; j < this.slotIndex.length; j++) {
      if (this.slotIndex[j] == -1) continue;
      sum += GameData.equipmentStats[this.slotIndex[j]][(2 + stat)];
    }
    return (short)sum;
  }

  private void clearFlags() {
    for (int i = 0; i < this.blocked.length; i++)
      this.blocked[i] = 0;
  }

  private void setFlag(byte dir) {
    this.blocked[dir] = 1;
  }

  /**
   * Spends up to times charges of the first row whose id matches, then returns.
   */
  public final void applyEffectsOf(int id, int times)
  {
    byte used = 0;
    // effects is null once the last row is used up, as tickEffect leaves it.
    for (byte i = 0; this.effects != null && i < this.effects.length; i = (byte)(i + 1))
      if (this.effects[i][0] == id) {
        // tickEffect is true once the row is used up and removed, so the loop ends there.
        while (!tickEffect(i)) {
          // Example: times 2 on a row with 5 charges applies two, leaving 3; a row with 1 charge
          // is used once and removed.
          used = (byte)(used + 1);
          if (used >= times) return;
        }return;
      }
  }

  /**
   * Applies one charge of row index to GameScene.hero and returns true when that used the last
   * charge and the row was removed. A row already at 0 does nothing and returns false.
   */
  public final boolean tickEffect(byte index)
  {
    if (this.effects[index][3] > 0)
    {
      switch (this.effects[index][1]) {
      case 0: 
        short oldHp = GameScene.hero.hp;
        if (this.effects[index][2] == -1)
          GameScene.hero.hp = GameScene.hero.maxHp;
        else {
          GameScene.hero.hp = ((short)(GameScene.hero.hp + this.effects[index][2]));
          if (GameScene.hero.hp > GameScene.hero.maxHp) {
            GameScene.hero.hp = GameScene.hero.maxHp;
          }
        }
        int hpGained = GameScene.hero.hp - oldHp;
        GameScene.hero.showMessage(
          new StringBuffer().append("+").append(hpGained)
          .toString(), 10, 0xFF0000, 0xFFFFFF);
        break;
      case 1: 
        short oldMp = GameScene.hero.mp;
        if (this.effects[index][2] == -1)
          GameScene.hero.mp = GameScene.hero.maxMp;
        else {
          GameScene.hero.mp = ((short)(GameScene.hero.mp + this.effects[index][2]));
          if (GameScene.hero.mp > GameScene.hero.maxMp) {
            GameScene.hero.mp = GameScene.hero.maxMp;
          }
        }
        int mpGained = GameScene.hero.mp - oldMp;
        GameScene.hero.showMessage(
          new StringBuffer().append("+").append(mpGained)
          .toString(), 10, 0x0000FF,
          0xFFFFFF);
      }

      // When the count reaches 0, the array is rebuilt without zero-charge rows, sized for one
      // removal; removing the only row leaves effects null.
      this.effects[index][3] = ((short)(this.effects[index][3] - 1));
      if (this.effects[index][3] == 0) {
        this.effectCount = ((byte)(this.effectCount - 1));
        if (this.effects.length - 1 <= 0) {
          this.effects = null;
          return true;
        }
        short[][] rows = new short[this.effects.length - 1][4];
        byte kept = 0;
        for (int m = 0; m < this.effects.length; m++) {
          if (this.effects[m][3] != 0) {
            rows[kept] = this.effects[m]; kept = (byte)(kept + 1);
          }
        }
        this.effects = rows;

        return true;
      }
    }
    return false;
  }

  /**
   * Battle input, ignored while busy. -4 and -3 start forward and back moves, -1 combo row 0, NUM5
   * and NUM3 single actions 5 and 6, NUM0 combo row 2 for a charge. Single actions leave busy
   * false.
   */
  public final void onKey(int key)
  {
    if (this.busy) {
      return;
    }
    switch (key)
    {
    case -4: 
      this.actionType = -1;
      this.state = 1;
      this.moveType = 1;
      break;
    case -3: 
      this.actionType = -1;
      this.state = 1;
      this.moveType = 3;
      break;
    case -2: 
      break;
    case -1: 
      startAction(0);
      break;
    case Canvas.KEY_NUM5: 
      startActionType(5);
      break;
    case Canvas.KEY_NUM0: 
      // A combo charge is spent only once the cooldown has passed, so a press during cooldown costs
      // nothing.
      if (this.moveTimer < this.moveDelay) {
        return;
      }
      if (this.comboCharges <= 0) return;
      this.comboCharges--;
      startAction(2);
      break;
    case Canvas.KEY_NUM3: 
      startActionType(6);
    }
  }

  /**
   * Starts action type once the cooldown has passed; types outside 1 and 4..10 are ignored. Types
   * 1, 4 and 7 skip the hit test by falling through to the break.
   */
  private void startActionType(int type)
  {
    if (this.moveTimer < this.moveDelay) {
      return;
    }
    int hitTest = 1;
    switch (type) {
    case 1: 
    case 4: 
    case 7: 
      hitTest = 0;
    case 5: 
    case 6: 
    case 8: 
    case 9: 
    case 10: 
      break;
    default: 
      return;
    }
    this.actionFrameCount = (frameTable[type].length / 4 * 2);
    this.frame = 0;
    // Restarts the cooldown that startAction, startActionType and onKey check.
    this.moveTimer = 0;
    this.actionType = type;

    if (hitTest != 0) {
      byte hit;
      // Hits only when not already acting or casting, so a key press during an action strikes
      // nothing; combo steps arrive in state 5. The box is the type's first frame offset and size
      // around x, y.
      if ((this.state != 2) && (this.state != 3)) {
        if ((hit = findOverlappingSprite(frameOffsets[this.actionType][0], frameOffsets[this.actionType][1], frameTable[this.actionType][2], frameTable[this.actionType][3])) >= 0) {
          strike(BattleScene.roles[hit]);
        }
      }
    }
    this.state = 2;
  }

  /**
   * Index of the first non-null role whose box overlaps the given box offset from x, y, or -1 when
   * none does or roles is null.
   */
  private byte findOverlappingSprite(int dx, int dy, int w, int h)
  {
    if (BattleScene.roles == null) {
      return -1;
    }
    for (byte b = 0; b < BattleScene.roles.length; b = (byte)(b + 1)) {
      if ((BattleScene.roles[b] == null) || 
        (!GameView.rectsOverlap(this.x + dx, this.y + dy, w, h, BattleScene.roles[b].x, BattleScene.roles[b].y, BattleScene.roles[b].width, BattleScene.roles[b].height)))
        continue;
      return b;
    }

    return -1;
  }

  /**
   * Per-tick battle step: advances the cooldown, then the frame and movement for the current
   * state.
   */
  public final void update() {
    this.moveTimer += 1;
    if (this.moveTimer % 10 == 0) {
      updateBar(1);
    }
    switch (this.state)
    {
    case 1: 
      this.frame += 1;

      switch (this.moveType)
      {
      case 1: 
        this.frame %= 6;
        // -1 steps forward, 0 at the arena edge goes idle, 1 after pushing roles[0] holds
        // position.
        switch (checkAdvance(1, this.stepX))
        {
        case -1: 
          this.x = ((short)(this.x + this.stepX));
          break;
        case 0: 
          this.state = 5; break;
        case 1: 
        }

        break;
      case 3: 
        // Back move wraps at five frames, moves 2 * stepX on frames 2 and up, and goes idle once
        // near the arena's left bound.
        this.frame %= frameTable[3].length >> 2;
        if (this.x > GameData.arenaBounds[0] + this.stepX) {
          if (this.frame >= 2)
            this.x = ((short)(this.x - 2 * this.stepX));
        }
        else
          this.state = 5;
      }

      break;
    case 2: 
      this.frame += 1;
      switch (this.actionType)
      {
      // Type 1 steps forward, then falls into case 4's break; 9 and 10 step forward too, 8 by 4
      // px, and 5 to 7 stay put.
      case 1: 
        switch (checkAdvance(1, this.stepX))
        {
        case -1: 
          this.x = ((short)(this.x + this.stepX));
        }
      case 4: 
        break;
      case 5: case 6: case 7:
        break; case 9: case 10:
        switch (checkAdvance(1, this.stepX))
        {
        case -1: 
          this.x = ((short)(this.x + this.stepX));
        }

        break;
      case 8: 
        switch (checkAdvance(1, 4))
        {
        case -1: 
          this.x += 4;
        }

        break;
      default: 
        // Unknown types return here, before the frame check, so the action never reaches
        // markReady.
        System.out.println("undefine actionType in Girl.java");
        return;
      }

      // frame was incremented first, so an action of N frames ends on tick 2N.
      if (this.frame >= this.actionFrameCount) {
        markReady();
      }
      advanceSequence();
      break;
    // Cast phases: 0 shows the ready effect, -1 waits until the canvas has no effects and starts
    // the turn, 1 waits for turn.done, then idles and frees input.
    case 3: 
      switch (this.phase) {
      case 0: 
        BattleScene.addReadyEffect(this.x + frameOffsets[4][0] + this.width / 2, this.y + frameOffsets[4][1]);
        this.phase = -1;
        break;
      case -1: 
        if (!GameFrameBase.canvas.hasEffects) {
          this.phase = 1;
          this.turn.start(this, this.target);
        }
        break;
      case 1: 
        if (this.turn.done) {
          this.frame = 0;
          this.state = 5;
          this.busy = false;
        }
        break; }
      this.frame += 1;
      break;
    case 4: 
      this.frame += 1;
      // State 4 returns to idle after three ticks.
      if (this.frame > 2) this.state = 5; break;
    case 5: 
      // Idle releases busy, so the next onKey can act.
      if (!this.busy) return;
      this.busy = false;
    }
  }

  /**
   * True while a cast has not yet started its turn, in phases 0 and -1.
   */
  public final boolean isAwaitingHit()
  {
    if ((this.state == 3) && (this.phase < 1)) return true;
    return false;
  }

  /**
   * Checks a forward step of step px; only direction 1 is handled. Returns 0 when the right edge
   * would reach the arena's right bound, and 1 after pushing roles[0] when it would reach a third
   * into that role; otherwise -1. Example: x 100, width 38, step 6 gives 144; a role at 130 with
   * width 30 has mark 140, so it is pushed.
   */
  private int checkAdvance(int direction, int step)
  {
    switch (direction) {
    case 1: 
      if (this.x + this.width + step >= GameData.arenaBounds[0] + GameData.arenaBounds[2])
        return 0;
      if ((BattleScene.roles != null) && (BattleScene.roles[0] != null) && (this.x + this.width + step >= BattleScene.roles[0].x + BattleScene.roles[0].width / 3))
      {
        Actor.pushBy(BattleScene.roles[0], step);
        return 1;
      }
      break;
    }

    return -1;
  }

  /**
   * Sets attackPower, doubled on a critical. Chance in percent is the difference in baseStats[2],
   * at least 5. Example: 12 against 4 gives 8, so a roll of 1..8 doubles.
   */
  public final void rollDamage(Actor target)
  {
    int chance;
    if ((chance = this.baseStats[2] - target.baseStats[2]) < 5) chance = 5;

    int roll;
    if (((roll = GameView.randomRange(1, 100)) < 1) || (roll > chance)) {
      this.attackPower = ((short)(this.combatStats[0] + this.attackBonus));
    }
    else
    {
      this.attackPower = ((short)((this.combatStats[0] + this.attackBonus) * 2));
    }
  }

  /**
   * Adds amount to the totals and levels up while the unspent part exceeds expToNextLevel, each
   * time growing three stats, rebuilding max HP and MP with bonuses and filling both. Example:
   * unspent 30 against 25 leaves 5 and one level.
   */
  public final void gainExp(int amount)
  {
    this.expGainedCount += amount;
    this.exp += amount;
    byte oldLevel = this.level;
    while (this.expGainedCount > this.expToNextLevel) {
      this.expGainedCount -= this.expToNextLevel;
      this.expSpent += this.expToNextLevel;
      this.level = ((byte)(this.level + 1));

      growStat((byte)0);

      growStat((byte)1);

      growStat((byte)2);
      super.resetStats();
      this.maxHp = ((short)(this.maxHp + this.hpBonus));
      this.maxMp = ((short)(this.maxMp + this.magicBonus));
      this.hp = this.maxHp; this.mp = this.maxMp;
    }

    // Battle messages are posted only for a positive gain on side 0, with a second line when the
    // level rose.
    if ((amount > 0) && (this.side == 0)) {
      StringBuffer text;
      (
        text = new StringBuffer("")).append("获得经验：");
      text.append(amount);
  
      BattleScene.messages.addElement(text.toString());
      if (oldLevel < this.level) {
        (text = new StringBuffer("")).append("升级:");
        text.append(oldLevel);
        text.append("->");
        text.append(this.level);
        BattleScene.messages.addElement(text.toString());
      }
    }
  }
}
