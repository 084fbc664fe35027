/*
 * Hosts the game's full-screen canvas, its frame loop and a set of drawing helpers the scenes call
 * while they render. A worker thread started by startLoop calls updateFrame about every 70 ms;
 * that repaints and waits for paint, which clears the 176x204 game area, stores the frame's
 * Graphics in graphics and GameFrameBase.graphics, then calls tick on the current screen. Scenes
 * draw through helpers that use that stored Graphics, so they are only meaningful during a tick.
 * Key events are remapped by mapKey before reaching the screen, and a fixed pool of 20 effect
 * slots is kept in parallel arrays.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameView extends Canvas implements Runnable {

  public GameMIDlet midlet;    
  public DialogBox  sprites;
  
  public javax.microedition.lcdui.Graphics graphics = null;
  
  public short    imageCount = 0;
  public Image [] images;

  /**
   * Current scene: paint calls its tick and key events are forwarded to it, so it must be non-null
   * before the first paint or key press.
   */
  public GameFrameBase screen  = null;
  public Thread             thread  = null;

  private long    startTime;
  private long    elapsedTime;
  
  public int screenHeight;
  public int screenWidth;
  
  public GameScene gameData    = null;
  public BattleScene battle      = null;
  public MainScreen menu      = null;
  public SceneController  controller  = null;  
    
  public boolean paused = false;
  
  private static Random random = new Random();
  private boolean       wasSoundOn;
  
  /**
   * Ten shared counters, zeroed once when the class loads.
   */
  public static int [] counters = new int [10];    
  static {         
  	int i = 0;
    while (i < counters.length)
    	counters [i++] = 0;  	
  }

  /**
   * Returns a value in min..max inclusive by taking the absolute random int modulo the range size;
   * for min 0 and max 4 it is j % 5 plus 0, so 0 to 4.
   */
  public static int randomRange( int min, int max ){
    int j=random.nextInt();
    if ( j<0 ) j = -j;
    return (j % (max + 1 - min)) + min;
  }
  
  public boolean exitRequested = false;
  /**
   * Number of 16-pixel bands drawWipe fills; set in the constructor.
   */
  private int rowCount = 0;

  // Effects
  public  boolean hasEffects = false;
  
  /**
   * Effect pool: index i across all these arrays describes one effect, and a slot is in use only
   * while effectActive[i] is true.
   */
  private       byte    [] effectState = new byte [ 20 ];
  private       byte    [] effectType = new byte [ 20 ];
  
  private       int     [] effectStartX = new int [ 20 ];
  private       int     [] effectStartY = new int [ 20 ];
  
  private       int     [] effectX = new int [ 20 ];
  private       int     [] effectY = new int [ 20 ];
  
  private       int     [] effectAge = new int [ 20 ];
  private       int     [] effectDuration = new int [ 20 ];
  
  private       String  [] effectText = new String [ 20 ];
  
  private       boolean [] effectActive = new boolean [ 20 ];
  
  private       Image [] effectImage = new Image [ 20 ];  

  
  /**
   * The controller must have the canvas attached before switchScene is called, and the intro is
   * started before the menu becomes the current scene.
   */
  public GameView( GameMIDlet midlet ) {
    this.setFullScreenMode(true);
    this.midlet = midlet;
    
    screenHeight    = 204;
    screenWidth      =  176;  

    images = new Image[50];    
    sprites = new DialogBox(this);    
    gameData = new GameScene();
    menu = new MainScreen();
    battle = new BattleScene();
    controller = new SceneController();
    controller.attachCanvas( this );
    menu.startIntro();                
    controller.switchScene( null, menu, false );                

    // calculate the row count
    rowCount = java.lang.Math.max(screenWidth, screenHeight) / 16 + 1;               
  }

  /**
   * Drops every loaded image reference and starts a fresh 50-slot table, so indices handed out
   * earlier no longer refer to anything.
   */
  public final void resetImages() {
    for(int i = images.length - 1; i >= 0; i--) {
      if(images[i] != null) {
        images[i] = null;
      }
    }
    images = new Image[50];    

    imageCount = 0;    
    System.gc();
  }

  /**
   * Stores the loaded image in the next table slot and returns it. The counter advances even when
   * both loads fail, so that slot stays null and null is returned. At most 50 loads may happen
   * between resets.
   */
  public final Image loadImage(String name) {

    try 
    {    
      images[imageCount] = Image.createImage(name); 
    }    
    catch (IOException e) 
    {
      if (name.length() <= 0) {
        System.out.println("Warnning:createImage path length is 0 which at GameViewBase.java");
      }
      else
      {
        // Fallback replaces the last three characters with "zd", e.g. "a.png" becomes "a.zd", and
        // reads that resource as a packed image.
        name = name.substring(0, name.length() - 3) + "zd";
        try {
          images[imageCount] = this.readPackedImage(name);
        } catch (Exception ex1) {
          System.out.println("Error:createImage wrong path =" + name + "which at GameViewBase.java");
        }
      }
    }    
    imageCount++;
    
    return images[imageCount - 1];
    
  }

  // reads a length-prefixed image whose first 10 bytes are shifted by one
  private Image readPackedImage(String aName) throws Exception {
    byte[] data = null;
    Image image = null;
    DataInputStream datainputstream = null;
    int len = 0;
    int i = 0;

    datainputstream = new DataInputStream(this.getClass()
      .getResourceAsStream(aName));

    len = datainputstream.readInt();

    data = new byte[len];

    datainputstream.readFully(data, 0, len);

    for (i = 0; i < data.length; i++) {
      if (i < 10) {
        data[i]--;						
      } else {                
        break;                
      }					
    }
    image = Image.createImage(data, 0, data.length);
    datainputstream.close();

    return image;
  }
	
  /**
   * Only undoes what hideNotify did: music state is restored from the value saved when the canvas
   * was hidden.
   */
  public final void showNotify() {
    if (paused)
    {
    	GameFrameBase.musicOn = wasSoundOn;
      if (wasSoundOn) GameFrameBase.resumeMusic();
      paused = false;
    }		
    
  }

  /**
   * Remembers whether music was on so showNotify can restore it, then silences it. If the battle
   * scene is active and its state is not 14, the game menu is opened over it.
   */
  public final void hideNotify() {
    paused = true;
    wasSoundOn = GameFrameBase.musicOn;
      
    if (GameFrameBase.musicOn) {
      GameFrameBase.musicOn =false;			
      GameFrameBase.pauseMusic();
    }

    if (screen == battle && battle.state != 14) {    
      menu.openGameMenu(battle.state, (byte) 0, battle.hero);
      controller.switchScene(screen, menu, false);
    }
    
  }

  /**
   * The game area is fixed at 176x204; the red fills cover the rest of a 240x320 display.
   */
  public final void paint(Graphics g) {
    // clear the back buffer
    renderFrame( g );
    // red bars outside the game area
    g.setColor(0x00ff0000);
    g.setClip(0, 0, 240, 320);
    g.fillRect(176, 0, 64, 320);
    g.fillRect(0, 204, 240, 116);
  }

  /**
   * The Graphics is published here before tick so every draw helper the scene calls during tick
   * paints into this frame.
   */
  private void renderFrame( Graphics g ) {
    g.setColor(0x00000000);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    
    this.graphics = g;
    GameFrameBase.graphics = g;
    screen.tick();
  }
    
  /**
   * Keeps elapsed time continuous across stop and start using the startTime that stopLoop
   * recorded.
   */
  public final void startLoop() {
    elapsedTime = System.currentTimeMillis() - startTime;
    (thread = new Thread(this)).start();
  }

  /**
   * Clearing thread makes run's loop condition fail, ending the worker after its current cycle.
   */
  private void stopLoop() {
    startTime = System.currentTimeMillis() - elapsedTime;
    thread = null;
  }

  /**
   * serviceRepaints blocks until paint has finished, so the frame time measured in run includes
   * painting. The exit request is checked only after a frame has been drawn.
   */
  private void updateFrame() {
    if (screen == null) return;
    repaint(0, 0, screenWidth, screenHeight);
    serviceRepaints();
    if (exitRequested) {
      stopLoop();
      midlet.notifyDestroyed();
    }
  }
        
  /**
   * (x, y) is the position inside img that should appear at (clipx, clipy): the image is shifted
   * by that amount and clipped to w by h. For clip at (116, 54) and source (14, 0) the image is
   * drawn at (102, 54), showing columns 14 to 20. The clip is then reset to the whole game area.
   */
  public final void drawClippedImage(int clipx, int clipy, int w, int h, int x, int y, Image img) {
    if (img != null && graphics != null) {
      graphics.setClip(clipx, clipy, w, h);
      graphics.drawImage(img, clipx - x, clipy - y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
  }
    
  public final void keyPressed(int keycode) {
    screen.onKeyPressed(mapKey(keycode));
  }

  public final void keyReleased(int keycode) {
    screen.onKeyReleased(mapKey(keycode));
  }

  /**
   * Game actions are mapped first, then specific key codes override them, then codes 21 and 22
   * (either sign) override both. A key that the device reports as a game action but that is also
   * NUM7 ends up as -8.
   */
  private int mapKey(int keycode) {
    int mappedKey = keycode;
    
    // map the game action keys
    switch (getGameAction(keycode)) {
      case UP: 
        mappedKey = -1;
        break;
      case DOWN: 
        mappedKey = -2;
        break;
      case LEFT: 
        mappedKey = -3;
        break;      
      case RIGHT:
        mappedKey = -4;
        break;
      case FIRE:
        mappedKey = KEY_NUM5;
        break;
    }

    // map the rest of the keys
    switch (keycode) {			
      case KEY_STAR:
        mappedKey = 7;
        break;
      case KEY_POUND:
        mappedKey = 9;
        break;
      case KEY_NUM7:
        mappedKey = -8;
        break;
      case KEY_NUM9:
        mappedKey = -9;
        break;
      case KEY_NUM3:
        mappedKey = KEY_NUM3;
        break;			
      case KEY_NUM0:
        mappedKey = KEY_NUM0;
        break;
      case KEY_NUM1:
        mappedKey = KEY_NUM1;
        break;
      default: break;
    }
    if (keycode == -22 || keycode == 22)
      mappedKey = -6;
    else if (keycode == -21 || keycode == 21)
      mappedKey = -7;
    return mappedKey;
  }

  /**
   * Runs while this thread is still the one stored in thread. A cycle taking 20 ms waits a further
   * 50 ms so frames come about every 70 ms; a slower cycle only yields.
   */
  public final void run() {
    Thread currentThread = Thread.currentThread();
    try {
      while (currentThread == thread) {
        long cycleStart = java.lang.System.currentTimeMillis();
        updateFrame();
        long cycleTime = java.lang.System.currentTimeMillis() - cycleStart;
        if (cycleTime < 70) {
          synchronized (this){
            wait( 70 - cycleTime );
          } 
        } else { 
          Thread.yield(); 
        }
      }  
    } catch (InterruptedException e) { 
    }
  }

  /**
   * Draws curStep-sized strips in every 16-pixel band, either vertical columns (type 0) or
   * horizontal rows (any other type). Strip size is curStep times the integer 16 / totalSteps, so
   * with 4 total steps each step adds 4 pixels and step 4 fills the band; totalSteps must be
   * positive, and above 16 the strips have zero size.
   */
  public final void drawWipe(int curStep, int totalSteps, byte type) {
    if (curStep < 0) return;    
    graphics.setColor(0x000000);
    switch(type) {
      case 0:
        for(int i = rowCount; i >= 0; i--) 
        {
          graphics.fillRect(i * 16, 0, curStep * (16/totalSteps), screenHeight);            
        }    
        break;
      default:
        for(int i = rowCount; i >= 0; i--) 
        {
          graphics.fillRect(0, i * 16, screenWidth, curStep * (16/ totalSteps));            
        }        
    }
  }
  
  /**
   * progress is used as the panel height: an orange 120-wide panel with a dark one inset 3 pixels
   * horizontally and 2 vertically, 4 pixels shorter.
   */
  public final void drawProgressBar(int y, int progress) {
    if (progress <= 0) return;    
    int w = 120;
    sprites.drawPanel( graphics, 28, y, w, progress, 0xF4A50C, true );
    sprites.drawPanel( graphics, 31, y + 2, w - 6, progress - 4, 0x381F09, true );        
  }
  
  /**
   * img is a strip of 7-pixel glyphs: digits 0 to 9 at x 0 to 63, slash or backslash at 70, plus
   * at 77, and minus at 84. Any other character falls back to 84. For "12/30", '1' reads x 7, '2'
   * reads 14 and '/' reads 70, drawn at 7-pixel steps from x.
   */
  private void drawNumber(String num, int x, int y, Image img) {
    final int FONT_WIDTH = 7;        
    final int len = num.length();
    final char []chars = num.toCharArray();
    for(int i = 0; i < len; i++) 
    {
      final char curChar = chars[i];
      int pos = 84;
      switch (curChar) 
      {
        case '\\':
        case '/':
          pos = 70;
          break;
        case '+':
          pos = 77;
          break;
        case '-':
          pos = 84;
          break;
        default:
        {
          if (curChar >= '0' && curChar <= '9') 
          {
            pos =  (curChar - '0') * FONT_WIDTH;
          }
        }
      }
      drawClippedImage(x + i * FONT_WIDTH, y, FONT_WIDTH, 7, pos, 0, img);      
    }    
  }
  
  /**
   * Each label is a 36x13 row of the text image, taken at source y 0, 13, 26 and so on in 13-pixel
   * steps; values are drawn with the number font beside each label.
   */
  public final void drawHeroPanel(Girl hero, Image panel, Image text, Image white) {
    drawIcon(12, 25, 0, true, panel);
    drawClippedImage(80, 26, 36, 13, 0, 0, text);
    drawClippedImage(80, 51, 36, 13, 0, 13, text);
    drawNumber(""+ hero.level, 116, 54, white);            
    
    drawClippedImage(80, 72, 36, 13, 0, 26, text);
    drawNumber(""+hero.hp + "/" + hero.maxHp, 116, 75, white);    
    drawClippedImage(80, 87, 36, 13, 0, 39, text);
    drawNumber(""+hero.mp + "/" + hero.maxMp, 116, 90, white);
    
    drawClippedImage(10, 102, 36, 13, 0, 52, text);
    // The experience total shown is the sum of the amount still needed and the amount already
    // spent.
    drawNumber(""+ hero.exp + "/" + (hero.expToNextLevel + hero.expSpent), 40, 105, white);    
    
    drawClippedImage(10, 125, 36, 13, 0, 65, text);
    String str = hero.combatStats[0] + "";
    // Bonuses are appended as "+n" only when positive, so "12+3" uses the number font's plus
    // glyph.
    if ( hero.attackBonus > 0 ) str += "+"+ hero.attackBonus;
    drawNumber(str, 40, 128, white);     
    drawClippedImage(10, 140, 36, 13, 0, 78, text);
    str = hero.combatStats[1] +"";
    if ( hero.defenseBonus > 0 ) str += "+"+ hero.defenseBonus;
    drawNumber(str, 40, 143, white);        
      
    drawClippedImage(80, 125, 36, 13, 0, 91, text);
    drawNumber("" + hero.baseStats[0], 111, 128, white);           
    drawClippedImage(80, 140, 36, 13, 0, 104, text);
    drawNumber("" + hero.baseStats[1], 111, 143, white);                
    drawClippedImage(80, 155, 36, 13, 0, 117,text);
    drawNumber("" + hero.baseStats[2], 111, 158, white);                    
  }

  /**
   * Layers a dark brown frame, a lighter inner fill inset 4 pixels, and a grey outline between
   * them.
   */
  public final void drawBox(int y, int height) {
    graphics.setColor(0x663300);
    graphics.fillRect(3, y, 170, height);
    graphics.setColor(0x996633);
    graphics.fillRect(7, y + 3, 162, height - 7);
    graphics.setColor(0xCCCCCC);
    graphics.drawRect(6, y + 2, 164, height - 5);
  }

  public final void drawFooter(String confirmText, String backText) {
    drawFooterColored(confirmText, backText, 0xffffff);
  }    
  
  /**
   * Both labels sit on baseline 199: the back label is left-aligned at x 4, the confirm label
   * right-aligned at x 172.
   */
  public final void drawFooterColored(String confirmText, String backText, int rgb) {  
    graphics.setClip(0, 0, screenWidth, screenHeight);    
    graphics.setColor(rgb);        
    graphics.setFont(GameData.font);    
    graphics.drawString(backText, 4, 199, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.LEFT);
    graphics.drawString(confirmText, 172, 199, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.RIGHT);
  }

  public final void drawLines(String [] lines, int x, int y, int rgb,  int anchor) {
    graphics.setColor(rgb);
    graphics.setFont(GameData.font);
    for(int i = 0; i < lines.length; i++) 
    {            
      graphics.drawString(lines[i], x, y + i * GameData.lineHeight, anchor);
    }
  }
 
  /**
   * Cuts str into fixed-length pieces using ceiling division, so length 10 with maxChars 4 gives
   * pieces of 4, 4 and 2. An empty string gives an empty array, and maxChars must be positive.
   */
  public static String[] splitText(String str, int maxChars) 
  {
    final int len = str.length();    
    int lines = len / maxChars; 
    if (len % maxChars != 0) lines++;

    String [] ret = new String [lines];
    for(int i = 0; i < ret.length; i++) 
    {
      int endIndex = (i + 1) * maxChars;
      if (endIndex > len) endIndex = len;
      ret[i] = str.substring(i * maxChars, endIndex);                    
    }
    return ret;
  }  
  
  /**
   * Returns one name and description pair per slot. An empty slot (-1) reads "no item". Otherwise
   * stats column 1 is the required level, and columns 2 to 5 add attack, defense, HP and MP lines,
   * each only when non-zero.
   */
  public static String[][] buildItemNames(Girl hero) {    
    String[][] lines = new String[hero.slotIndex.length][2];    
    for(int i = 0; i < lines.length; i++) 
    {
      final short itemIndex = hero.slotIndex[i];      
      if (itemIndex == -1) 
      {
        lines[i][0] = "没有物品";
        lines[i][1] = "";        
      } else 
      {
        lines[i][0] = GameData.equipmentNames[itemIndex];        
        lines[i][1] = "需要等级" + GameData.equipmentStats[itemIndex][1] + "级";
        if (GameData.equipmentStats[itemIndex][2] != 0) {
          lines[i][1] += "，攻击加" + GameData.equipmentStats[itemIndex][2];
        }
        if (GameData.equipmentStats[itemIndex][3] != 0) {
          lines[i][1] += "，防御加" + GameData.equipmentStats[itemIndex][3];
        }        
        if (GameData.equipmentStats[itemIndex][4] != 0) {
          lines[i][1] += "，生命加" + GameData.equipmentStats[itemIndex][4];
        }                        
        if (GameData.equipmentStats[itemIndex][5] != 0) {
          lines[i][1] += "，魔法加" + GameData.equipmentStats[itemIndex][5];
        }                
        
      }      
    }    
    return lines;
  }  

  
  /**
   * Uses strict comparisons, so rectangles that only share an edge do not overlap: (0,0,10,10) and
   * (10,0,10,10) fail because 10 > 10 is false.
   */
  public static boolean rectsOverlap ( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 )
  {
    return ( x1 + w1 > x2) && (x1 < (x2 + w2)) && ( y1 < y2 + h2) && (y1 + h1 > y2);
  }   

  /**
   * Dropping image references lets freed slots release their images.
   */
  public final void clearEffects() {
    for(int i = 0; i < 20; i++) 
    {
      effectActive[i] = false;
      effectImage[i] = null;
    }    
    hasEffects = false;    
  }
  
  /**
   * Takes the first inactive slot; when all 20 are active the effect is dropped without notice.
   */
  public final void addEffect(int type, int startX, int startY, int duration, String text, Image effectImg) {    
    for(int i = 0; i < 20; i++) 
    {
      if (!effectActive[i])
      {
        hasEffects = true;
        effectActive[i] = true;
        effectType[i] = (byte)type;
        effectState[i] = 0; 
        effectStartX[i] = startX;
        effectStartY[i] = startY;
        effectX[i] = effectStartX[i];
        effectY[i] = effectStartY[i];
        effectAge[i] = 0;
        effectDuration[i] = duration;
        effectText[i] = text;
        effectImage[i] = effectImg;
        break;
      }
    }    
  }    
  
  /**
   * Must run while the scene is ticking inside paint, because it draws with the Graphics stored
   * for the current frame.
   */
  public final void updateAndDrawEffects()
  {
    updateEffects();
    drawEffects( graphics );    
  }
  
  /**
   * Recomputes hasEffects from the active flags. Type 1 moves 30 pixels right per frame and ends
   * once x reaches 176. Images of inactive slots are released.
   */
  private void updateEffects() {      
    hasEffects = false;
    for(int i = 0; i < 20; i++) 
    {
      if (effectActive[i])
      {        
        hasEffects = true;
        switch (effectType[i]) 
        {
          case 1:
          {
            effectX[i] += 30;
            if (effectX[i] >= 176) 
            {              
              effectActive[i] = false;
            }
            break;            
          }                    
        }
      } else 
      {
        effectImage[i] = null;
      }
    }    
  }
  
  /**
   * Age advances only here, once per drawn frame, including the frame on which an effect ends.
   */
  private void drawEffects(final javax.microedition.lcdui.Graphics g) 
  {
    
    g.setClip(0, 0, screenWidth, screenHeight);
    if (hasEffects) 
    {
      for(int i = 0; i < 20; i++) 
      {
        if (effectActive[i]) 
        {          
          switch (effectType[i]) 
          {  
            case 1:
            {
              // streak line in a randomly picked light color
              g.setColor((new int[] {0xFFFFFF, 0xF8EEFF, 0xEEFFFC, 0xFFFBE7, 0xFFE7E7})[randomRange(0, 4)]);
              // For type 1 the duration value serves as the streak's length in pixels.
              g.drawLine(effectX[i], effectY[i], effectX[i] + effectDuration[i], effectY[i]);
              break;
            }
            case 3:
            {                                              
              // Three phases each last a third of the duration: with duration 9, ages 0-2, 3-5 and
              // 6-8 show growing frames, and age 9 ends the effect.
              if (effectAge[i] < (effectDuration[i] / 3) * 1) 
              {
              	drawClippedImage(effectX[i] - 10, effectY[i] - 8, 20, 17, 
              	                1, 16, effectImage[i]);
              } else if (effectAge[i] < (effectDuration[i] / 3) * 2)
              {                                    
                drawClippedImage(effectX[i] - 30, effectY[i] - 22, 59, 45, 
                                21, 0, effectImage[i]);              
              } else if (effectAge[i] < (effectDuration[i] / 3) * 3) 
              {                
                drawClippedImage(effectX[i] - 32, effectY[i] - 25, 65, 50, 
                                80, 0, effectImage[i]);
              } else {                
                effectActive[i] = false;                
              }           
              break;
            }
            case 4: 
            {
              
              // Four phases each last half the duration, so the effect runs twice its duration:
              // with duration 8, phases start at ages 0, 4, 8 and 12, and it ends at 16.
              if (effectAge[i] < (effectDuration[i] / 2) * 1) 
              {
                drawClippedImage(effectX[i] - 17, effectY[i] - 6, 35, 13, 
                                0, 13, effectImage[i]);
              } 
              else if (effectAge[i] < (effectDuration[i] / 2) * 2)
              {                                    
                drawClippedImage(effectX[i] - 20, effectY[i] - 20, 40, 40, 
                                35, 0, effectImage[i]);              
              }
              else if (effectAge[i] < (effectDuration[i] / 2) * 3)
              {                                    
                drawClippedImage(effectX[i] - 21, effectY[i] - 21, 42, 42, 
                                75, 0, effectImage[i]);              
              }
              else if (effectAge[i] < (effectDuration[i] / 2) * 4)
              {                                    
                drawClippedImage(effectX[i] - 22, effectY[i] - 22, 44, 44, 
                                117, 0, effectImage[i]);              
              } 
              else {                
                effectActive[i] = false;                
              }
              
              break;    
            }                           
            case 5:
            case 6:
            case 7:  {
              if (effectAge[i] < effectDuration[i]) 
              {   
                // Types 5, 6 and 7 pick 11-pixel columns at source x 0, 11 and 22.
                int srcX = 11*(effectType[i]-5);
                drawClippedImage(effectX[i] , effectY[i] , 11, 13, srcX ,
                                0, effectImage[i]);
              }
              else
                effectActive[i] = false;             
              break;
            }                
           
          }
          effectAge[i]++;          
        }
      }      
    }   
  } 

  /**
   * Frames are 56x64 and laid side by side, so index 2 reads from x 112. A negative index or a
   * missing image draws nothing.
   */
  public final void drawIcon(final int x, final int y, final int index, final boolean mirrored, final Image img) {
    if (index < 0 || img == null) return;

    if (mirrored) 
    {
      drawRegionImage(x, y, 56, 64, index * 56, 0, img, Sprite.TRANS_MIRROR);
    } else 
    {                    
      drawRegionImage(x, y, 56, 64, index * 56, 0, img, Sprite.TRANS_NONE);
    }

  }
  
  /**
   * Unlike drawClippedImage, this draws through the stored graphics without a null check and
   * leaves the clip unchanged.
   */
  public final void drawRegionImage(final int x,
  		                          final int y,
  		                          final int width,
  		                          final int height,
  		                          final int sx,
  		                          final int sy,
  		                          final Image img,
  		                          final int trans ) {
  	
     graphics.drawRegion( img, sx, sy, width, height, trans, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT );
  }

}
