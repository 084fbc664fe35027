/*
 * Runs the title sequence, the main menu, the help, about, load and save screens and the in-game
 * menu as one frame-driven state machine: tick runs once per frame and dispatches on state (0
 * intro logos, 1 opening animation, 2 main menu, 3 help, 4 about, 5 load, 6 in-game menu tabs, 7
 * equipment list, 8 save slots). onKeyPressed parks the latest press in pendingKey, and the
 * current state takes it through takeKey. Saves live in a record store: records 1 to 3 are the
 * slots and record 4 is a save counter. saveGame writes and loadSlot reads the same field
 * sequence, and loadRecords keeps the per-slot summaries in slotLevels and saveNumbers. States 6
 * to 8 depend on openGameMenu having set hero, mode and tabs, and exitToScreen drops tabs again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainScreen extends GameFrameBase {
   private byte menuCursor = 0;
   /**
    * Cursor on the load screen, kept in 0..2 with wrap-around and reset to 0 whenever that screen
    * is left.
    */
   private byte loadCursor;
   /**
    * Save counter as read from record 4. It starts at 1, the same value loadRecords writes into a
    * freshly created store.
    */
   private int recordSeq = 1;
   /**
    * Number shown for each slot on the load and save screens. It is the int stored in the slot
    * record minus one.
    */
   private int[] saveNumbers = new int[3];
   private byte equipSlot = 0;
   /**
    * Cursor on the save screen, kept in 0..2 with wrap-around. handleOptionKey resets it to 0 on
    * entry.
    */
   private byte saveCursor = 0;
   /**
    * First byte of each save record: -1 for an empty slot, else a level.
    */
   private byte[] slotLevels = new byte[3];
   /**
    * Name of the separate record store used by saveSettings and loadSettings, which only ever
    * touch its record 1.
    */
   public String recordName = "demoUser_smsRec";
   /**
    * Set by openGameMenu. 0 sends exitToScreen back to canvas.battle, 1 to canvas.gameData, and it
    * also picks which tab list is built.
    */
   private byte mode;
   /**
    * The Girl handed to openGameMenu; every in-game menu handler reads and changes this object.
    */
   private Girl hero;

   /**
    * State -1 matches no case in tick, so until startIntro or startMainMenu sets a state only the
    * message layer draws. Slot summaries are loaded up front so the load screen has them.
    */
   public MainScreen() {
      this.state = -1;
      this.itemList = new Vector();
      this.messageText = new StringBuffer();
      this.loadRecords();
   }

   /**
    * Only the last press is kept. A second press before the current state calls takeKey replaces
    * the first one.
    */
   public final void onKeyPressed(int key) {
      this.pendingKey = key;
   }

   public final void onKeyReleased(int key) {
   }

   /**
    * Runs one frame of the current state, then draws any pending message on top at half the width
    * and a fifth of the height. On a 176 by 208 screen that is (88, 41).
    */
   public final void tick() {
      switch(this.state) {
      case 0:
         // When the logos finish, the scene tune is loaded and resumed before the opening
         // animation starts.
         if(this.playIntro()) {
            this.playMidi("/scene.mid");
            GameFrameBase.resumeMusic();
            this.state = 1;
         }
         break;
      case 1:
         if(this.playOpening()) {
            // startMainMenu sets state 2 and queues the menu images before control is handed to
            // canvas.menu.
            this.startMainMenu((byte) 0);
            canvas.controller.switchScene(this, canvas.menu, true);
         }
         break;
      case 2:
         this.drawMainMenu();
         break;
      case 3:
         // A positive result from choose ends the help page. The main menu returns with the same
         // entry highlighted because menuCursor is passed back in.
         if(GameFrameBase.menu.choose(graphics, GameData.storyText, "帮助", this.takeKey(), "", "返回") > 0) {
            this.startMainMenu(this.menuCursor);
         }
         break;
      case 4:
         if(GameFrameBase.menu.choose(graphics, GameData.publisherInfo, "关于", this.takeKey(), "", "返回") > 0) {
            this.startMainMenu(this.menuCursor);
         }
         break;
      case 5:
         // handleLoadKey draws the slot list itself and returns true only when the player backs
         // out.
         if(this.handleLoadKey()) {
            this.startMainMenu(this.menuCursor);
         }
         break;
      case 6:
         // The frame is drawn before the key is handled, so a key press shows its effect on the
         // next frame.
         this.drawItemMenu();
         this.handleMenuKey(this.takeKey());
         break;
      case 7:
         this.drawEquipMenu();
         this.handleEquipKey(this.takeKey());
         break;
      case 8:
         this.drawSaveSlots("保存记录", this.saveCursor, "保存", "返回", graphics);
         this.handleSaveMenuKey(this.takeKey());
      }

      // The message is drawn after the state's own drawing so it stays on top in every state.
      this.drawMessage(screenWidth >> 1, screenHeight / 5);
   }

   /**
    * Music is paused and released before the exit flag is raised, so nothing keeps playing while
    * the canvas shuts down.
    */
   private static void exitGame() {
      GameFrameBase.pauseMusic();
      GameFrameBase.releaseMusic();
      canvas.exitRequested = true;
   }

   /**
    * labels holds the entries of the chosen slot from slotDescriptions. A null or empty array
    * shows a placeholder box with only a back label, so handleEquipKey still receives keys with
    * nothing to select.
    */
   private void drawEquipMenu() {
      drawStatusIcons(canvas, canvas.images[2], canvas.images[1]);
      if(this.labels != null && this.labels.length > 0) {
         this.drawMenu(24, canvas.images[5], this.labels);
         canvas.drawFooter("装备", "返回");
      } else {
         canvas.drawBox(82, 40);
         canvas.graphics.setColor(0xFFFFFF);
         canvas.graphics.setFont(GameData.font);
         canvas.graphics.drawString("没有装备", 88, 92, Graphics.HCENTER | Graphics.TOP);
         canvas.drawFooter("", "返回");
      }
   }

   /**
    * Draws the current tab by its kind. The medicine and magic tabs check the hero's counts rather
    * than labels, so the placeholder box appears as soon as the count reaches zero.
    */
   private void drawItemMenu() {
      drawStatusIcons(canvas, canvas.images[2], canvas.images[1]);
      // tabs[currentTab][0] holds the tab kind written by openGameMenu. If tabs is null, which
      // exitToScreen leaves behind, this line cannot run.
      switch(this.tabs[this.currentTab][0]) {
      case 0:
         canvas.drawHeroPanel(this.hero, canvas.images[4], canvas.images[3], canvas.images[0]);
         canvas.drawFooter("", "返回");
         break;
      case 1:
         drawTabs(canvas.images[6], this.selectedIndex, this.labels);
         canvas.drawFooter("浏览", "返回");
         break;
      case 2:
         if(this.hero.effectCount > 0) {
            this.drawMenu(24, canvas.images[5], this.labels);
            canvas.drawFooter("使用", "返回");
         } else {
            canvas.drawBox(82, 40);
            canvas.graphics.setColor(0xFFFFFF);
            canvas.graphics.setFont(GameData.font);
            canvas.graphics.drawString("没有物品", 88, 92, Graphics.HCENTER | Graphics.TOP);
            canvas.drawFooter("", "返回");
         }
         break;
      case 3:
         this.drawItemList();
         canvas.drawFooter("确定", "返回");
         break;
      case 4:
         if(this.hero.itemCount > 0) {
            this.drawMenu(24, canvas.images[5], this.labels);
            canvas.drawFooter("设定", "返回");
         } else {
            canvas.drawBox(82, 40);
            canvas.graphics.setColor(0xFFFFFF);
            canvas.graphics.setFont(GameData.font);
            canvas.graphics.drawString("没有魔法", 88, 92, Graphics.HCENTER | Graphics.TOP);
            canvas.drawFooter("", "返回");
         }
      }

   }

   /**
    * Draws only column 0 of labels as centred rows starting at y 55, one lineHeight apart. The
    * selected row is black and the others are light yellow.
    */
   private void drawItemList() {
      canvas.drawBox(50, 120);
      canvas.graphics.setFont(GameData.font);

      for(int i = 0; i < this.labels.length; ++i) {
         if(i == this.selectedIndex) {
            canvas.graphics.setColor(0);
         } else {
            canvas.graphics.setColor(0xFFFFD9);
         }

         canvas.graphics.drawString(this.labels[i][0], 88, 55 + i * GameData.lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

   }

   /**
    * tabs[currentTab][0] is the kind of the current tab: 0 hero panel, 1 equipment slots, 2
    * medicines, 3 options, 4 magic. Confirm, up and down go to the handler for that kind. Left and
    * right change tab with wrap-around.
    */
   private void handleMenuKey(int key) {
      // The tab before the key is remembered so the code after the switch can tell whether left or
      // right changed it and whether labels must be rebuilt.
      byte previousTab = this.currentTab;
      switch(key) {
      case -7:
         this.exitToScreen();
         break;
      case -6:
      case -2:
      case -1:
      case Canvas.KEY_NUM5:
         // Confirm, up and down are passed to the handler for the current tab's kind and return at
         // once, so the tab rebuild further down is skipped for them.
         switch(this.tabs[this.currentTab][0]) {
         case 0:
            // The hero panel has no cursor. Confirm or a vertical key only sets flag and resets
            // posX.
            this.flag = true;
            this.posX = 0;
            return;
         case 1:
            this.handleBrowseKey(key);
            return;
         case 2:
            if(this.hero.effectCount > 0) {
               this.handleItemKey(key);
            }
            return;
         case 3:
            this.handleOptionKey(key);
            return;
         case 4:
            if(this.hero.itemCount > 0) {
               this.handleMagicKey(key);
            }
            return;
         default:
            return;
         }
      case -4:
         ++this.currentTab;
         // Wraps forward. With 5 tabs, tab 4 becomes 5 % 5 = 0.
         this.currentTab = (byte)(this.currentTab % this.tabs.length);
         this.selectTab(this.currentTab);
         break;
      case -3:
         --this.currentTab;
         if(this.currentTab < 0) {
            // Wraps backward, so moving left from tab 0 lands on the last tab.
            this.currentTab = (byte)(this.tabs.length - 1);
         }

         this.selectTab(this.currentTab);
      }

      // labels, selectedIndex and scroll values belong to one tab, so they are rebuilt only when
      // the tab changes. scrollY and scrollDir restart from clipY for the new tab.
      if(this.currentTab != previousTab) {
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         switch(this.tabs[this.currentTab][0]) {
         case 0:
            this.flag = true;
            this.posX = 0;
            break;
         case 1:
            this.flag = true;
            this.selectedIndex = 0;
            this.labels = GameView.buildItemNames(this.hero);
            break;
         case 2:
            this.flag = true;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.posX = 0;
            this.labels = new String[this.hero.effectCount][2];

            for(int i = 0; i < this.hero.effectCount; ++i) {
               // Each medicine row is the name from medicineTable for the id in column 0, then two
               // spaces and the value in column 3. The second label column is medicineTable's text
               // for that id.
               this.labels[i][0] = new StringBuffer(String.valueOf(GameData.medicineTable[this.hero.effects[i][0]][0])).append("  ").append(this.hero.effects[i][3]).toString();
               this.labels[i][1] = GameData.medicineTable[this.hero.effects[i][0]][1];
            }
            break;
         case 3:
            this.selectedIndex = 0;
            // The options tab always has four rows with empty second columns. The third row names
            // the music action opposite to the current musicOn setting.
            this.labels = new String[4][2];

            for(int i = 0; i < this.labels.length; ++i) {
               this.labels[i][1] = "";
            }

            this.labels[0][0] = "保存游戏";
            this.labels[1][0] = "返回主菜单";
            if(GameFrameBase.musicOn) {
               this.labels[2][0] = "关闭音乐";
            } else {
               this.labels[2][0] = "打开音乐";
            }

            this.labels[3][0] = "返回游戏";
            break;
         case 4:
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.flag = true;
            this.posX = 0;
            // Each magic row is the item's name and cost, with its description as the second
            // column.
            this.labels = new String[this.hero.itemCount][2];

            for(int i = 0; i < this.hero.itemCount; ++i) {
               this.labels[i][0] = new StringBuffer(String.valueOf(this.hero.getItem(i).name)).append("  ").append(this.hero.getItem(i).cost).toString();
               this.labels[i][1] = this.hero.getItem(i).description;
            }
         }

      }
   }

   /**
    * Equipment list for slot equipSlot. Back restores the browse cursor to that slot and rebuilds
    * the slot names.
    */
   private void handleEquipKey(int key) {
      switch(key) {
      case -7:
         // Back restores the cursor to the slot that was opened, rebuilds the slot names and
         // returns to the tab screen in state 6.
         this.selectedIndex = this.equipSlot;
         this.labels = GameView.buildItemNames(this.hero);
         this.setState((byte)6);
         break;
      case -6:
      case Canvas.KEY_NUM5:
         Vector slotItems;
         // Each element of a slot vector is a short pair. Element 0 is an index into
         // equipmentStats, whose column 1 is the level needed to wear it.
         short[] entry = (short[])(slotItems = this.hero.slots[this.equipSlot]).elementAt(this.selectedIndex);
         // A hero below the required level gets a message and nothing changes.
         if(this.hero.level < GameData.equipmentStats[entry[0]][1]) {
            this.showMessage("等级不够", 10, 0xFFFFFF, 0);
         } else {
            // After replaceSlot the slot's list changes, so labels are rebuilt and the cursor and
            // window go back to the top.
            this.hero.replaceSlot(this.equipSlot, this.selectedIndex);
            this.labels = this.hero.slotDescriptions(this.equipSlot);
            this.scrollOffset = 0;
            this.selectedIndex = 0;
            this.showMessage("装备成功", 10, 0xFFFFFF, 0);
         }
         break;
      case -2:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         // Moving down past the last row wraps to row 0. Otherwise a four-row window follows the
         // cursor: with offset 0 and the cursor moving to index 4, offset becomes 4 - 4 + 1 = 1,
         // so rows 1 to 4 are visible.
         ++this.selectedIndex;
         if(this.selectedIndex > this.labels.length - 1) {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
         }

         if(this.selectedIndex >= this.scrollOffset + 4) {
            this.scrollOffset = (byte)(this.selectedIndex - 4 + 1);
         }
         break;
      case -1:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         // Moving up drags the window's top down to the cursor. Wrapping from row 0 jumps to the
         // last row, and the window then shows the last four rows: with 6 rows, the index becomes
         // 5 and the offset 2.
         --this.selectedIndex;
         if(this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
         }

         if(this.selectedIndex < 0) {
            this.scrollOffset = 0;
            this.selectedIndex = (byte)(this.labels.length - 1);
            if(4 < this.labels.length) {
               this.scrollOffset = (byte)(this.labels.length - 4);
            }
         }
      }

   }

   private void handleBrowseKey(int key) {
      switch(key) {
      case -6:
      case Canvas.KEY_NUM5:
         // equipSlot remembers the browsed slot, so handleEquipKey knows which slot to change and
         // where to return.
         this.equipSlot = this.selectedIndex;
         // slotDescriptions supplies the list for the browsed slot, and state 7 then shows it
         // through drawEquipMenu and handleEquipKey.
         this.labels = this.hero.slotDescriptions(this.selectedIndex);
         this.selectedIndex = 0;
         this.setState((byte)7);
      case -5:
      case -4:
      default:
         break;
      case -1:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         --this.selectedIndex;
         // Moving up from row 0 wraps to the last slot row.
         if(this.selectedIndex < 0) {
            this.selectedIndex = (byte)(this.labels.length - 1);
         }
         break;
      case -2:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         ++this.selectedIndex;
         // Moving down wraps with a modulo: with 4 slot rows, index 3 becomes 0.
         this.selectedIndex = (byte)(this.selectedIndex % this.labels.length);
      }

   }

   private void handleOptionKey(int key) {
      switch(key) {
      case -6:
      case Canvas.KEY_NUM5:
         switch(this.selectedIndex) {
         case 0:
            // Slot summaries are reread first so the save screen shows what the store holds now.
            this.loadRecords();
            this.saveCursor = 0;
            this.setState((byte)8);
            return;
         case 1:
            // The screen is blackened before the switch so no menu frame is left on screen while
            // the main menu takes over this same object in state 2.
            canvas.graphics.setColor(0);
            canvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.startMainMenu((byte)0);
            canvas.controller.switchScene(this, this, (byte)2, true);
            return;
         case 2:
            // toggleMusic returns the new setting. The label then names the opposite action, for
            // example closing the music when it is on.
            if(GameFrameBase.toggleMusic()) {
               this.labels[2][0] = "关闭音乐";
            } else {
               this.labels[2][0] = "打开音乐";
            }
            break;
         case 3:
            this.exitToScreen();
            return;
         }
         break;
      case -2:
         // Options wrap within the four rows in both directions.
         ++this.selectedIndex;
         if(this.selectedIndex >= this.labels.length) {
            this.selectedIndex = 0;
         }
         break;
      case -1:
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = (byte)(this.labels.length - 1);
         }
      }

   }

   /**
    * Returns to canvas.battle (mode 0) or canvas.gameData (mode 1) with the state given to
    * openGameMenu. It then drops the tab table, so drawItemMenu must not run again until
    * openGameMenu rebuilds it.
    */
   private void exitToScreen() {
      switch(this.mode) {
      case 0:
         // The battle scene is reloaded from its own sceneNumber before control returns, with the
         // state openGameMenu saved in lastState.
         canvas.battle.loadScene(canvas.battle.sceneNumber);
         canvas.controller.switchScene(this, canvas.battle, this.lastState, true);
         break;
      case 1:
         canvas.gameData.reloadImages();
         canvas.controller.switchScene(this, canvas.gameData, this.lastState, true);
      }

      this.tabs = null;
      System.gc();
   }

   private void handleItemKey(int key) {
      switch(key) {
      case -6:
      case Canvas.KEY_NUM5:
         // A medicine is used only when its kind in column 1 is 0 and hp is below maxHp, or when
         // it is 1 and mp is below maxMp. In any other case confirm does nothing.
         if(this.hero.effectCount > 0 && (this.hero.effects[this.selectedIndex][1] == 0 && this.hero.hp < this.hero.maxHp || this.hero.effects[this.selectedIndex][1] == 1 && this.hero.mp < this.hero.maxMp)) {
            // When tickEffect returns true and the used entry was past the new end, the cursor moves
            // to the new last entry. That is -1 if none remain, and drawItemMenu then shows the
            // empty message.
            if(this.hero.tickEffect(this.selectedIndex) && this.selectedIndex >= this.hero.effectCount) {
               this.selectedIndex = (byte)(this.hero.effectCount - 1);
            }

            // The labels are rebuilt from effects because tickEffect can change the counts or
            // remove the entry.
            this.labels = new String[this.hero.effectCount][2];

            for(int i = 0; i < this.hero.effectCount; ++i) {
               this.labels[i][0] = new StringBuffer(String.valueOf(GameData.medicineTable[this.hero.effects[i][0]][0])).append("  ").append(this.hero.effects[i][3]).toString();
               this.labels[i][1] = GameData.medicineTable[this.hero.effects[i][0]][1];
            }
         }
      case -5:
      case -4:
      default:
         break;
      case -1:
         // Same four-row window as the equipment list: the top follows the cursor up, and a wrap
         // from row 0 shows the last four rows.
         --this.selectedIndex;
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         if(this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
         }

         if(this.selectedIndex < 0) {
            this.scrollOffset = 0;
            this.selectedIndex = (byte)(this.labels.length - 1);
            if(4 < this.labels.length) {
               this.scrollOffset = (byte)(this.labels.length - 4);
            }
         }
         break;
      case -2:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         ++this.selectedIndex;
         if(this.selectedIndex > this.labels.length - 1) {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
         }

         // The window's top moves so the cursor stays in view. With offset 0 and the cursor at 4,
         // the offset becomes 1.
         if(this.selectedIndex >= this.scrollOffset + 4 - 1) {
            this.scrollOffset = (byte)(this.selectedIndex - 4 + 1);
         }
      }

   }

   private void handleMagicKey(int key) {
      switch(key) {
      case -6:
      case Canvas.KEY_NUM5:
         // Confirm stores the chosen magic index in BattleScene.magicIndex and reports it with a
         // message. The menu itself stays open.
         BattleScene.magicIndex = this.selectedIndex;
         this.showMessage("保存成功", 10, 0xFFFFFF, 0);
      case -5:
      case -4:
      case -3:
      default:
         break;
      case -2:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         ++this.selectedIndex;
         // Moving down wraps to row 0 and otherwise keeps the cursor inside a four-row window, as
         // in the equipment list.
         if(this.selectedIndex > this.labels.length - 1) {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
         }

         if(this.selectedIndex >= this.scrollOffset + 4) {
            this.scrollOffset = (byte)(this.selectedIndex - 4 + 1);
         }
         break;
      case -1:
         this.scrollY = this.clipY;
         this.scrollDir = -1;
         --this.selectedIndex;
         if(this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
         }

         if(this.selectedIndex < 0) {
            this.scrollOffset = 0;
            this.selectedIndex = (byte)(this.labels.length - 1);
            if(4 < this.labels.length) {
               this.scrollOffset = (byte)(this.labels.length - 4);
            }
         }
      }

   }

   /**
    * Draws the three slots with loadCursor highlighted, then handles one key. It returns true only
    * for back, which tick answers by reopening the main menu.
    */
   private boolean handleLoadKey() {
      this.drawSaveSlots("读取记录", this.loadCursor, "读取", "返回", graphics);
      graphics.setColor(0xFFFE8D);
      switch(this.takeKey()) {
      case -7:
         this.loadCursor = 0;
         return true;
      case -6:
      case Canvas.KEY_NUM5:
         // Slots marked -1 are empty, so confirm on them is ignored.
         if(this.slotLevels[this.loadCursor] > -1) {
            // loadSlot rebuilds GameScene.hero and enters the saved level. Control then goes to
            // canvas.gameData in state 0, and the cursor is reset for next time.
            this.loadSlot(this.loadCursor);
            this.loadCursor = 0;
            canvas.controller.switchScene(this, canvas.gameData, (byte)0);
         }
         break;
      case -2:
         ++this.loadCursor;
         // The cursor wraps within the three slots in both directions.
         if(this.loadCursor > 2) {
            this.loadCursor = 0;
         }
         break;
      case -1:
         --this.loadCursor;
         if(this.loadCursor < 0) {
            this.loadCursor = 2;
         }
      }

      return false;
   }

   /**
    * Shows two logos in turn and returns true once both have been shown. Step 0 draws image 0
    * centred on white for 30 frames. Step 1 draws image 1 against the right edge, a third of the
    * spare height down, for 30 frames.
    */
   private boolean playIntro() {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      switch(this.subState) {
      case 0:
         graphics.setColor(0xFFFFFF);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         // Subtraction binds tighter than the shift, so this is (screenWidth - width) >> 1. A
         // 100-pixel image on a 176-pixel screen starts at x 38.
         canvas.drawClippedImage(screenWidth - canvas.images[0].getWidth() >> 1, screenHeight - canvas.images[0].getHeight() >> 1, canvas.images[0].getWidth(), canvas.images[0].getHeight(), 0, 0, canvas.images[0]);
         ++this.frameCounter;
         if(this.frameCounter >= 30) {
            this.frameCounter = 0;
            ++this.subState;
         }
         break;
      case 1:
         canvas.drawClippedImage(screenWidth - canvas.images[1].getWidth(), (screenHeight - canvas.images[1].getHeight()) / 3, canvas.images[1].getWidth(), canvas.images[1].getHeight(), 0, 0, canvas.images[1]);
         ++this.frameCounter;
         // frameCounter restarted from 0, so this fires on the 30th frame of step 1. subState goes
         // back to 0 so a later intro starts from the first logo.
         if(this.frameCounter == 30) {
            this.frameCounter = 0;
            this.subState = 0;
            return true;
         }
      }

      return false;
   }

   /**
    * Plays a seven-step opening on a fixed 176 by 208 layout over background image 2. It returns
    * true when the last step ends or when -6 skips it. subState is the step and frameCounter the
    * frame count within it, and both are reset to 0 on every step change.
    */
   private boolean playOpening() {
      switch(this.subState) {
      case 0:
         ++this.frameCounter;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         // Step 0 grows black bars from the top and bottom by one pixel per frame until they are
         // 18 pixels tall.
         canvas.graphics.fillRect(0, 0, 176, this.frameCounter);
         canvas.graphics.fillRect(0, 208 - this.frameCounter, 176, this.frameCounter);
         if(this.frameCounter >= 18) {
            this.subState = 1;
            this.frameCounter = 0;
         }
         break;
      case 1:
         this.frameCounter += 2;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         canvas.graphics.fillRect(0, 0, 176, 18);
         canvas.graphics.fillRect(0, 190, 176, 18);
         // Step 1 scrolls the 731-pixel-wide image 3 to the right by 2 pixels per frame. It ends
         // when its left edge passes x 200, which is when frameCounter passes 931.
         canvas.drawClippedImage(-731 + this.frameCounter, 19, 731, 170, 0, 0, canvas.images[3]);
         if(-731 + this.frameCounter > 200) {
            this.subState = 2;
            this.frameCounter = 0;
         }
         break;
      case 2:
         ++this.frameCounter;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         // Step 2 shrinks the bars again: the top bar loses a pixel of height and the bottom bar
         // slides a pixel down each frame.
         canvas.graphics.fillRect(0, 0, 176, 18 - this.frameCounter);
         canvas.graphics.fillRect(0, 190 + this.frameCounter, 176, 18);
         if(this.frameCounter >= 18) {
            this.subState = 3;
            this.frameCounter = 0;
         }
         break;
      case 3:
         ++this.frameCounter;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         // Step 3 grows a black band centred on y 135 by 2 pixels of height per frame and scatters
         // four random effects inside it. At 68 pixels, when frameCounter is 34, the band spans y
         // 101 to 169, the band that step 4 keeps.
         canvas.graphics.fillRect(0, 135 - this.frameCounter, 176, this.frameCounter * 2);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(135 - this.frameCounter, 135 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(135 - this.frameCounter, 135 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(135 - this.frameCounter, 135 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(135 - this.frameCounter, 135 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         if(canvas.hasEffects) {
            canvas.updateAndDrawEffects();
         }

         if(this.frameCounter * 2 >= 68) {
            this.subState = 4;
            this.frameCounter = 0;
         }
         break;
      case 4:
         this.frameCounter += 3;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         canvas.graphics.fillRect(0, 101, 176, 68);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(101, 169), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(101, 169), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(101, 169), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(101, 169), GameView.randomRange(20, 30), "", null);
         if(canvas.hasEffects) {
            canvas.updateAndDrawEffects();
         }

         if(this.frameCounter < 150) {
            if(this.frameCounter < 64) {
               // Image 4 slides in from x 183, 3 pixels per frame, then rests at x 119 (183 - 64).
               // The step ends at frame count 150, and its effects are cleared first.
               canvas.drawIcon(183 - this.frameCounter, 105, 2, false, canvas.images[4]);
            } else {
               canvas.drawIcon(119, 105, 2, false, canvas.images[4]);
            }
         } else {
            this.subState = 5;
            this.frameCounter = 0;
            canvas.clearEffects();
         }
         break;
      case 5:
         ++this.frameCounter;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         // Step 5 repeats step 3 around y 71 and ends with the band at y 37 to 105, where step 6
         // draws.
         canvas.graphics.fillRect(0, 71 - this.frameCounter, 176, this.frameCounter * 2);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(71 - this.frameCounter, 71 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(71 - this.frameCounter, 71 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(71 - this.frameCounter, 71 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(71 - this.frameCounter, 71 + this.frameCounter), GameView.randomRange(20, 30), "", null);
         if(canvas.hasEffects) {
            canvas.updateAndDrawEffects();
         }

         if(this.frameCounter * 2 >= 68) {
            this.subState = 6;
            this.frameCounter = 0;
         }
         break;
      case 6:
         this.frameCounter += 3;
         canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[2]);
         canvas.graphics.setColor(0);
         canvas.graphics.fillRect(0, 37, 176, 68);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(37, 105), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(37, 105), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(37, 105), GameView.randomRange(20, 30), "", null);
         canvas.addEffect(1, -176 + GameView.randomRange(0, 176), GameView.randomRange(37, 105), GameView.randomRange(20, 30), "", null);
         if(canvas.hasEffects) {
            canvas.updateAndDrawEffects();
         }

         if(this.frameCounter < 150) {
            if(this.frameCounter < 64) {
               // Image 4 slides in from x -64 to x 0 and holds frame 0 there. From count 150 it
               // alternates frames 0 and 1 by the counter mod 4. From 200 to 350 it holds frame 1,
               // and then the opening ends.
               canvas.drawIcon(-64 + this.frameCounter, 41, 0, true, canvas.images[4]);
            } else {
               canvas.drawIcon(0, 41, 0, true, canvas.images[4]);
            }
         } else if(this.frameCounter < 200) {
            if(this.frameCounter % 4 < 2) {
               canvas.drawIcon(0, 41, 0, true, canvas.images[4]);
            } else {
               canvas.drawIcon(0, 41, 1, true, canvas.images[4]);
            }
         } else if(this.frameCounter < 350) {
            canvas.drawIcon(0, 41, 1, true, canvas.images[4]);
         } else {
            this.frameCounter = 0;
            this.subState = 0;
            canvas.clearEffects();
            return true;
         }
      }

      canvas.drawFooterColored("跳过", "", 0xFFFFFF);
      // Every step checks keys after its drawing, so a skip or fast-forward takes effect from the
      // next frame.
      if(this.subState >= 0 && this.subState <= 6) {
         switch(this.takeKey()) {
         // The left soft key skips the rest. The counters are reset so a later opening starts
         // again at step 0, and leftover effects are cleared.
         case -6:
            this.frameCounter = 0;
            this.subState = 0;
            canvas.clearEffects();
            return true;
         // A result of 0 is taken as no key and leaves the animation alone.
         case 0:
            break;
         default:
            // Any other key fast-forwards the current animation step
            if(this.frameCounter != 0) {
               this.frameCounter += 50;
            }
         }
      }

      return false;
   }

   /**
    * Stores the view and its graphics, sprite menu and screen size in the fields every drawing
    * method here uses. tick needs this to have run first.
    */
   public final void attachCanvas(GameView view) {
      canvas = view;
      graphics = view.graphics;
      menu = view.sprites;
      screenWidth = view.screenWidth;
      screenHeight = view.screenHeight;
   }

   public final void repaint() {
      canvas.resetImages();
   }

   public final void startMainMenu(byte selection) {
      // Seven image paths for the main menu are queued in itemList. drawMainMenu then draws
      // canvas.images 0 to 6.
      this.itemList.removeAllElements();
      this.itemList.addElement("/s2.png");
      this.itemList.addElement("/s3.png");
      this.itemList.addElement("/s4.png");
      this.itemList.addElement("/s5.png");
      this.itemList.addElement("/huo0.png");
      this.itemList.addElement("/huo1.png");
      this.itemList.addElement("/huo2.png");
      // Calling takeKey here discards a press left over from the previous screen, so it cannot act
      // on the menu's first frame.
      this.takeKey();
      this.frameCounter = 0;
      this.menuCursor = selection;
      this.state = 2;
   }

   public final void startIntro() {
      // Five image paths for the logos and the opening are queued, and subState and frameCounter
      // are zeroed so playIntro starts at its first logo.
      this.itemList.removeAllElements();
      this.itemList.addElement("/logo1.png");
      this.itemList.addElement("/logo2.png");
      this.itemList.addElement("/s0.png");
      this.itemList.addElement("/s1.png");
      this.itemList.addElement("/head.png");
      this.subState = 0;
      this.frameCounter = 0;
      this.state = 0;
   }

   // Records 1-3 hold the save slots, record 4 holds the save sequence counter
   private void loadRecords() {
      // All slots are marked empty first, so they stay empty if the store cannot be opened or
      // read.
      for(int i = 0; i < this.slotLevels.length; ++i) {
         this.slotLevels[i] = -1;
      }

      RecordStore store;
      try {
         // A store with no records is seeded with three one-byte empty slots and a counter record
         // holding 1. The method then returns with every slot empty and recordSeq unchanged.
         if((store = RecordStore.openRecordStore("LM_KongCheng_RMS_GR", true)).getNumRecords() == 0) {
            int slot;
            byte[] emptySlot;
            (emptySlot = new byte[1])[0] = -1;

            for(slot = 0; slot < 3; ++slot) {
               store.addRecord(emptySlot, 0, emptySlot.length);
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(buffer)).writeInt(1);
            byte[] seqData = buffer.toByteArray();
            buffer.close();
            out.close();
            store.addRecord(seqData, 0, seqData.length);
            store.closeRecordStore();
            return;
         }
      } catch (Exception ex) {
         return;
      }

      try {
         for(int slot = 0; slot < 3; ++slot) {
            // Record ids start at 1, so slot 0 is record 1.
            byte[] record = store.getRecord(slot + 1);
            this.slotLevels[slot] = record[0];
            if(record.length != 1) {
               // Bytes 1 to 4 are the big-endian int that saveGame wrote after the level byte. The
               // last byte is masked with 255 so its sign does not spread. Bytes 0, 0, 0, 6 give 6
               // - 1 = 5.
               this.saveNumbers[slot] = (record[1] << 24 | record[2] << 16 | record[3] << 8 | record[4] & 255) - 1;
            }
         }

         byte[] seqRecord = store.getRecord(4);
         // The counter record is decoded the same way as the four bytes written by writeInt.
         this.recordSeq = seqRecord[0] << 24 | seqRecord[1] << 16 | seqRecord[2] << 8 | seqRecord[3] & 255;
         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
         return;
      }
   }

   /**
    * A filled slot is right-aligned 20 pixels past the centre and shows its save number, then the
    * map name from mapTable.
    */
   private void drawSaveSlots(String title, int selected, String confirmLabel, String backLabel, Graphics g) {
      g.setFont(GameData.font);
      g.setColor(0x944C2C);
      // Fills the whole screen before drawing, so nothing from the previous state shows through.
      // The title is then underlined with an 80-pixel line centred under it.
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0x1B385F);
      g.drawString(title, screenWidth >> 1, 28, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawLine((screenWidth >> 1) - 40, 32, (screenWidth >> 1) + 40, 32);

      for(int i = 0; i < 3; ++i) {
         g.setColor(0);
         if(i == selected) {
            g.setColor(0xFFFFFF);
         }

         // An empty slot (-1) draws a centred dash line. A filled slot uses its level byte as the
         // row index into mapTable.
         if(this.slotLevels[i] == -1) {
            g.drawString("-----------", screenWidth >> 1, 44 + i * 20, Graphics.HCENTER | Graphics.TOP);
         } else {
            g.drawString(new StringBuffer(String.valueOf(this.saveNumbers[i])).append("  ").append(GameData.mapTable[this.slotLevels[i]][0]).toString(), (screenWidth >> 1) + 20, 44 + i * GameData.lineHeight, Graphics.RIGHT | Graphics.TOP);
         }
      }

      canvas.drawFooterColored(confirmLabel, backLabel, 0x1B385F);
   }

   /**
    * Reads record slot+1 into a fresh GameScene.hero in exactly the order saveGame wrote it. The
    * first byte is the level passed to canvas.gameData.enterScene.
    */
   private boolean loadSlot(int slot) {
      byte[] record;
      try {
         RecordStore store;
         // The store is opened without creating it. An empty store returns false before the hero
         // is touched.
         if((store = RecordStore.openRecordStore("LM_KongCheng_RMS_GR", false)).getNumRecords() == 0) {
            return false;
         }

         record = store.getRecord(slot + 1);
         store.closeRecordStore();
      } catch (RecordStoreException ex) {
         return false;
      }

      ByteArrayInputStream buffer = new ByteArrayInputStream(record);
      DataInputStream in = new DataInputStream(buffer);
      // A fresh Girl replaces GameScene.hero before any field is read, so no value from the
      // previous game carries over.
      GameScene.hero = new Girl();
      // As for a new game, no script runs on and the scripts are read anew; the flags come next.
      GameScene.scene.reset();

      boolean loaded;
      readData: {
         try {
            byte level = in.readByte();
            // The shown number is refreshed from the stored counter minus one, as in loadRecords.
            this.saveNumbers[slot] = in.readInt() - 1;
            GameScene.heroLook = in.readByte();
            GameScene.hero.tileIndex = in.readShort();
            GameScene.hero.direction = in.readByte();
            GameScene.hero.hp = in.readShort();
            GameScene.hero.mp = in.readShort();
            GameScene.hero.maxHp = in.readShort();
            GameScene.hero.maxMp = in.readShort();

            int i;
            // The number of flag bytes read is the current length of scene.flags, so it must match
            // the length when the save was written.
            for(i = 0; i < GameScene.scene.flags.length; ++i) {
               GameScene.scene.setFlag(i, in.readByte());
            }

            canvas.gameData.enterScene(level);
            // The hero is placed only after the map for level has been loaded by the line above.
            GameScene.hero.setPosition(GameScene.hero.tileIndex, GameScene.hero.direction);

            for(i = 0; i < 3; ++i) {
               // The following reads continue in saveGame's order: three ints, then two shorts, a
               // byte, four ints and six shorts.
               GameScene.hero.baseStats[i] = in.readInt();
            }

            GameScene.hero.comboCharges = in.readShort();
            GameScene.hero.gauge = in.readShort();
            GameScene.hero.level = in.readByte();
            GameScene.hero.expSpent = in.readInt();
            GameScene.hero.exp = in.readInt();
            GameScene.hero.expToNextLevel = in.readInt();
            GameScene.hero.expGainedCount = in.readInt();
            GameScene.hero.combatStats[0] = in.readShort();
            GameScene.hero.combatStats[1] = in.readShort();
            GameScene.hero.attackBonus = in.readShort();
            GameScene.hero.defenseBonus = in.readShort();
            GameScene.hero.hpBonus = in.readShort();
            GameScene.hero.magicBonus = in.readShort();

            for(i = 0; i < 4; ++i) {
               GameScene.hero.slotIndex[i] = in.readShort();
            }

            // Items are stored as a count followed by one id byte each, and addItemOnce adds each
            // id back to the hero.
            GameScene.hero.itemCount = in.readByte();

            for(i = 0; i < GameScene.hero.itemCount; ++i) {
               GameScene.hero.addItemOnce(in.readByte());
            }

            GameScene.hero.effectCount = in.readByte();
            // Only columns 0 and 3 of each medicine row were saved. Columns 1 and 2 are looked up
            // again in medicineEffects by the id in column 0.
            GameScene.hero.effects = new short[GameScene.hero.effectCount][4];

            for(i = 0; i < GameScene.hero.effectCount; ++i) {
               GameScene.hero.effects[i][0] = in.readByte();
               GameScene.hero.effects[i][3] = in.readByte();
               GameScene.hero.effects[i][1] = GameData.medicineEffects[GameScene.hero.effects[i][0]][0];
               GameScene.hero.effects[i][2] = GameData.medicineEffects[GameScene.hero.effects[i][0]][1];
            }

            // Each of the four slots is a short count followed by that many short pairs, rebuilt
            // into a new Vector.
            for(i = 0; i < 4; ++i) {
               Vector slotItems = new Vector();
               short count = in.readShort();

               for(int j = 0; j < count; ++j) {
                  short[] entry;
                  (entry = new short[2])[0] = in.readShort();
                  entry[1] = in.readShort();
                  slotItems.addElement(entry);
               }

               GameScene.hero.slots[i] = slotItems;
            }
         } catch (Exception ex) {
            loaded = true;
            break readData;
         }

         loaded = true;
      }

      return loaded;
   }

   /**
    * Back returns to the tab screen. Confirm writes the hero into the slot under saveCursor,
    * reports the result and rereads the summaries so the list shows the new save.
    */
   private void handleSaveMenuKey(int key) {
      switch(key) {
      case -7:
         this.setState((byte)6);
         break;
      case -6:
      case Canvas.KEY_NUM5:
         this.showMessage(this.saveGame(this.saveCursor) ? "保存记录成功" : "保存记录失败", 10, 0xFFFFFF, 0);
         this.loadRecords();
      case -5:
      case -4:
      default:
         break;
      case -1:
         --this.saveCursor;
         // The cursor wraps within the three slots in both directions.
         if(this.saveCursor < 0) {
            this.saveCursor = 2;
         }
         break;
      case -2:
         ++this.saveCursor;
         if(this.saveCursor > 2) {
            this.saveCursor = 0;
         }
      }

   }

   /**
    * Writes one boolean per visitedFlags entry into record 1 of the recordName store. It adds the
    * record when the store is empty and overwrites it otherwise, so the store holds only that one
    * record.
    */
   public final void saveSettings() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);

         // The number of booleans written is the array's length, which loadSettings reads back
         // with the same length.
         for(int i = 0; i < GameScene.visitedFlags.length; ++i) {
            out.writeBoolean(GameScene.visitedFlags[i]);
         }

         byte[] data = buffer.toByteArray();
         out.close();
         buffer.close();
         RecordStore store;
         if((store = RecordStore.openRecordStore(this.recordName, true)).getNumRecords() <= 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
         System.gc();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Reads record 1 of the recordName store back into visitedFlags, one boolean per entry. When
    * the store is empty it closes it and leaves the flags as they are.
    */
   private void loadSettings() {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore(this.recordName, true)).getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(buffer);

            for(int i = 0; i < GameScene.visitedFlags.length; ++i) {
               GameScene.visitedFlags[i] = in.readBoolean();
            }

            in.close();
            buffer.close();
            System.gc();
         } else {
            store.closeRecordStore();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Writes the hero into save record slot+1. The field order and widths here are the save format.
    * loadSlot reads the same fields in the same order, so any change must be made in both places.
    * Otherwise every later field of existing saves is read out of step.
    * Returns false when the record could not be written.
    */
   private boolean saveGame(int slot) {
      byte[] slotData = null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         // The level byte comes first because loadRecords reads it from byte 0 as the slot's
         // summary, with -1 meaning empty.
         out.writeByte(MapData.currentLevel);
         // The slot shows the current counter while the record stores the counter plus one, and
         // loaders subtract one again. Example: recordSeq 5 gives saveNumbers 5, a stored 6, and 6
         // as the counter for the next save.
         this.saveNumbers[slot] = this.recordSeq;
         out.writeInt(++this.recordSeq);
         out.writeByte(GameScene.heroLook);
         out.writeShort(GameScene.hero.tileIndex);
         out.writeByte(GameScene.hero.direction);
         out.writeShort(GameScene.hero.hp);
         out.writeShort(GameScene.hero.mp);
         out.writeShort(GameScene.hero.maxHp);
         out.writeShort(GameScene.hero.maxMp);

         int i;
         for(i = 0; i < GameScene.scene.flags.length; ++i) {
            out.writeByte(GameScene.scene.getFlag(i));
         }

         for(i = 0; i < 3; ++i) {
            out.writeInt(GameScene.hero.baseStats[i]);
         }

         out.writeShort(GameScene.hero.comboCharges);
         out.writeShort(GameScene.hero.gauge);
         out.writeByte(GameScene.hero.level);
         out.writeInt(GameScene.hero.expSpent);
         out.writeInt(GameScene.hero.exp);
         out.writeInt(GameScene.hero.expToNextLevel);
         out.writeInt(GameScene.hero.expGainedCount);
         out.writeShort(GameScene.hero.combatStats[0]);
         out.writeShort(GameScene.hero.combatStats[1]);
         out.writeShort(GameScene.hero.attackBonus);
         out.writeShort(GameScene.hero.defenseBonus);
         out.writeShort(GameScene.hero.hpBonus);
         out.writeShort(GameScene.hero.magicBonus);

         for(i = 0; i < 4; ++i) {
            out.writeShort(GameScene.hero.slotIndex[i]);
         }

         // Items are written as a count byte and one id byte each.
         out.writeByte(GameScene.hero.itemCount);

         for(i = 0; i < GameScene.hero.itemCount; ++i) {
            out.writeByte(hero.getItem(i).id);
         }

         // Medicines are written as a count byte and two bytes each, columns 0 and 3. loadSlot
         // recomputes the other two columns.
         out.writeByte(GameScene.hero.effectCount);

         for(i = 0; i < GameScene.hero.effectCount; ++i) {
            out.writeByte(hero.effects[i][0]);
            out.writeByte(hero.effects[i][3]);
         }

         System.out.println("this is ok");

         // Each of the four slot vectors is written as a short count followed by two shorts per
         // entry.
         for(i = 0; i < 4; ++i) {
            Vector slotItems;
            if((slotItems = hero.slots[i]) == null) {
               System.out.println("fffff");
            }

            short count = (short)slotItems.size();
            out.writeShort(count);

            for(int j = 0; j < count; ++j) {
               short[] entry = (short[])slotItems.elementAt(j);
               out.writeShort(entry[0]);
               out.writeShort(entry[1]);
            }
         }

         slotData = buffer.toByteArray();
         out.close();
         buffer.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      ByteArrayOutputStream seqBuffer = new ByteArrayOutputStream();
      DataOutputStream seqOut = new DataOutputStream(seqBuffer);

      try {
         // The already incremented counter goes into record 4, so the next save in this or a later
         // session gets a higher number.
         seqOut.writeInt(this.recordSeq);
         byte[] seqData = seqBuffer.toByteArray();
         seqBuffer.close();
         seqOut.close();
         RecordStore store;
         (store = RecordStore.openRecordStore("LM_KongCheng_RMS_GR", true)).setRecord(slot + 1, slotData, 0, slotData.length);
         store.setRecord(4, seqData, 0, seqData.length);
         store.closeRecordStore();
      } catch (Exception ex) {
         // Writing failed; the stored records are left as they were
         return false;
      }
      return true;
   }

   /**
    * menuCursor is the main-menu cursor: 0 new game, 1 load, 2 help, 3 about, 4 music, 5 exit. It
    * is also the entry re-highlighted when help, about or load return.
    */
   private void drawMainMenu() {
      // The modulo keeps the frame counter from overflowing into negative values, which would
      // break the image index below.
      this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
      canvas.drawClippedImage(0, 0, 176, 208, 0, 0, canvas.images[0]);
      canvas.drawClippedImage(16, 18, 143, 51, 0, 0, canvas.images[1]);
      // frameCounter % 6 / 2 + 4 cycles images 4, 5 and 6, two frames each: counts 0 and 1 give 4,
      // 2 and 3 give 5, and 4 and 5 give 6.
      canvas.drawClippedImage(0, 168, 176, 40, 0, 0, canvas.images[this.frameCounter % 6 / 2 + 4]);
      canvas.drawClippedImage(39, 142, 96, 20, 0, 0, canvas.images[3]);
      // The menu labels are 16-pixel rows of one image, and the row at y = menuCursor * 16 is
      // drawn.
      canvas.drawClippedImage(57, 144, 61, 16, 0, this.menuCursor * 16, canvas.images[2]);
      switch(this.takeKey()) {
      case -6:
      case Canvas.KEY_NUM5:
         switch(this.menuCursor) {
         case 0:
            // A new game reads the visited flags and resets the scene, then gives GameScene a
            // fresh hero.
            this.loadSettings();
            GameScene.scene.reset();
            GameScene.hero = new Girl();
            // The hero is placed on tile 230 facing direction 3 only after enterScene(0) has
            // loaded the first map, the same order loadSlot uses.
            canvas.gameData.enterScene(0);
            GameScene.hero.setPosition((short)230, (byte)3);
            GameScene.setHeroLook((byte)0);
            canvas.controller.switchScene(this, canvas.gameData, (byte)0);
            break;
         case 1:
            // Slot summaries are reread and the load cursor reset before state 5 shows the slots.
            this.loadCursor = 0;
            this.loadRecords();
            this.state = 5;
            break;
         case 2:
            this.state = 3;
            break;
         case 3:
            this.state = 4;
            break;
         case 4:
            GameFrameBase.toggleMusic();
            break;
         case 5:
            exitGame();
         }

         return;
      case -4:
         // Moving right goes to the next entry and wraps 5 to 0. Moving left wraps 0 to 5. Other
         // keys are ignored.
         ++this.menuCursor;
         if(this.menuCursor >= 6) {
            this.menuCursor = 0;
            return;
         }
         break;
      case -3:
         --this.menuCursor;
         if(this.menuCursor < 0) {
            this.menuCursor = 5;
         }
      case -5:
      case -2:
      case -1:
      default:
      }

   }

   /**
    * Opens the in-game menu. The mode picks the tab list (battleMenuTabs for 0, mapMenuTabs for 1)
    * and the screen exitToScreen returns to, and returnTo is handed back to that screen.
    */
   public final void openGameMenu(byte returnTo, byte newMode, Girl player) {
      this.state = 6;
      this.lastState = returnTo;
      this.mode = newMode;
      this.hero = player;
      switch(this.mode) {
      case 0:
         // Each tab row has two bytes. Only column 0, the tab kind, is filled from the chosen
         // list.
         this.tabs = new byte[GameData.battleMenuTabs.length][2];

         for(int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i][0] = GameData.battleMenuTabs[i];
         }
         break;
      case 1:
         this.tabs = new byte[GameData.mapMenuTabs.length][2];

         for(int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i][0] = GameData.mapMenuTabs[i];
         }
      }

      // The menu always opens on the first tab, and selectTab(0) prepares it.
      this.currentTab = 0;
      this.selectTab(0);
      // Seven image paths for the in-game menu are queued in place of the main-menu ones.
      // drawItemMenu and drawEquipMenu draw canvas.images 0 to 6.
      this.itemList.removeAllElements();
      this.itemList.addElement("/number.png");
      this.itemList.addElement("/uititle.png");
      this.itemList.addElement("/s2.png");
      this.itemList.addElement("/herotitle.png");
      this.itemList.addElement("/head.png");
      this.itemList.addElement("/arrow.png");
      this.itemList.addElement("/equip.png");
   }
}
