/*
 * Runs the application from one thread: run() loops at most once per 50 ms, calling update() to
 * advance the current state and then painting it at once. The static state field picks what runs:
 * startup, language choice, splash, title, pause, GameMidlet screens or the Game. Key events
 * arrive on the system thread and are merged into two shared bitmasks, held keys and latched
 * presses, which the loop reads under the class lock. The loading flag replaces all painting with
 * a message until hideLoading clears it. In states 6 or 10, a key sequence opens a cheat menu that
 * takes over painting. The remaining methods are shared helpers: text drawing and word wrapping
 * for a 208-pixel square screen, 8.8 fixed-point math, a degree-based sine table, table-driven
 * angles and small array utilities.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
  extends BaseCanvas
  implements Runnable, CommandListener
{
  private boolean restartingMusic;
  /**
   * Checked and cleared by run() at the start of each frame, which then calls pause().
   */
  public static boolean pauseRequested;
  public static boolean running;
  /**
   * While true, run() keeps looping and sleeping but skips update and repaint.
   */
  public static boolean suspended;
  /**
   * Sound id replayed when leaving the pause state; -1 means nothing is replayed.
   */
  public static int currentMusic = -1;
  public static boolean vibrationEnabled = false;
  public static boolean soundEnabled = true;
  public Game game;
  public static Display display;
  public static GameMidlet midlet;
  public static GameCanvas instance;
  public static Random random = new Random();
  public static int frameCount;
  private long splashStartTime;
  public static Sprite[] tipIcons;
  public static Sprite[] arrowIcons;
  public Sprite[] titleParts;
  private Sprite brandImage;
  /**
   * Starts at -1, which update and paint both ignore, until run() sets 0 so the first frame calls
   * initialize().
   */
  public static int state = -1;
  /**
   * State saved by pause() and restored on the first key press in state 4.
   */
  public static int resumeState;
  /**
   * While true, paint draws only the loading message.
   */
  public static boolean loading;
  //正弦表
  private static short[] sinTable;
  //反正切查找表，按两轴距离比例索引
  private static final byte[] atanTable = {45, 27, 18, 14, 11, 9, 8, 7, 6, 6, 63, 45, 34, 27, 22, 18, 16, 14, 13, 11, 72,
      56, 45, 37, 31, 27, 23, 21, 18, 17, 76, 63, 53, 45, 39, 34, 30, 27, 24, 22, 79, 68, 59, 51, 45, 40, 36, 32,
      29, 27, 81, 72, 63, 56, 50, 45, 41, 37, 34, 31, 82, 74, 67, 60, 54, 49, 45, 41, 38, 35, 83, 76, 69, 63, 58,
      53, 49, 45, 42, 39, 84, 77, 72, 66, 61, 56, 52, 48, 45, 42, 84, 79, 73, 68, 63, 59, 55, 51, 48, 45};
  private int selection;
  private int slideOffset;
  private Sprite[] flagSprites;
  /**
   * Indexed by selection in updateLanguageSelect, whose wrap range 0 to 5 matches these six
   * entries.
   */
  private static final String[] languageFiles = {"lang.dat", "fr.dat", "de.dat", "it.dat", "es.dat", "pt.dat"};
  public static String[] pauseLines;
  public static String languagePath;
  public static boolean softkeysSwapped;
  public int finishGameTimeout;
  public String statusMessage;
  public static int lineHeight = BaseCanvas.useBitmapFont ? GameMidlet.bitmapFontHeight : BaseCanvas.mainFontHeight;
  public static boolean upSell;
  public static boolean upSellShown;
  /**
   * Bitmask of keys currently held; bits are set in keyPressed and cleared in keyReleased.
   */
  public static int iPressesState;
  /**
   * Bitmask of presses latched since last consumed; keyReleased leaves it set, so a quick tap
   * still registers.
   */
  public static int iButtonsAvailable;
  //按顺序输入后打开作弊菜单
  public static final int[] cheatCode = {16384, 4, 8, 4, 4, 8, 8, 16384};
  /**
   * Position reached in cheatCode; update advances it on each matching press and resets it to 0 on
   * a mismatch.
   */
  public static int cheatCodeIndex;
  /**
   * Mapped bit of the latest press, set to -1 once update has compared it against cheatCode.
   */
  public static int lastKeyPress;
  public static boolean cheatMenu;
  public static boolean cheatChooseChapters;
  public static boolean cheatQuestAutoComplete;
  public static boolean cheatFastWalk;
  public boolean loadingError;
  public boolean loadingWarning;
  /**
   * Time at which update hides the loading screen by itself; -1 means no deadline.
   */
  public long loadingDeadline;
  public static final char[] scale = {'C', 'd', '\u0086'};
  
  /**
   * Sets the static instance and makes this canvas the current displayable before the loop thread
   * starts, since run() and repaintNow() use them.
   */
  public GameCanvas(GameMidlet owner) {
    loadingDeadline = -1L;
    midlet = owner;
    instance = this;
    display = Display.getDisplay(owner);
    display.setCurrent(this);
    new Thread(this).start();
  }
  
  /**
   * Runs from state 0. It opens the base pak, loads the arrow and tip sprites used by
   * paintSoftkeys and the language screen, reads app properties, and ends in initLanguage, which
   * sets the next state.
   */
  private void initialize()
  {
    showLoading();
    GameMidlet.openPak("/res_0.pak");
    arrowIcons = new Sprite("ma.png").split(2);
    tipIcons = new Sprite("tips.png").split(5);
    if (BaseCanvas.useBitmapFont)
    {
      GameMidlet.initBitmapFont(GameMidlet.loadResource("font.bft"), GameMidlet.loadResource("font.png"));
    }
    // Recomputed after the font setup above, so the value comes from the current font settings
    // rather than those at class load.
    lineHeight = BaseCanvas.useBitmapFont ? GameMidlet.bitmapFontHeight : BaseCanvas.mainFontHeight;
    String skPos;
    if ((skPos = midlet.getAppProperty("ms-skPos")) != null) {
      // A value of 1 swaps the corners used by paintSoftkeys.
      softkeysSwapped = skPos.trim().equals("1");
    }
    String upSellFlag = appProperty("ms-upSell");
    String upSellUrl = appProperty("ms-upSellUrl");
    // Upsell turns on only when both properties exist and the flag reads 1.
    if ((upSellFlag != null) && (upSellUrl != null)) {
      upSell = upSellFlag.equals("1");
    }
    String demoMode;
    if ((demoMode = appProperty("ms-demoMode")) != null) {
      // A nonzero value enables showDemoScreen and the footer drawn by paintTitle.
      finishGameTimeout = Integer.valueOf(demoMode).intValue();
    }
    GameMidlet.setMenuSelection(0);
    GameMidlet.setMenuScroll(0);
    GameMidlet.setReady(true);
    initLanguage();
  }
  
  /**
   * Drops the title sprites and collects garbage before building the Game, then sends updates and
   * painting to it through state 10.
   */
  public final void startGame(int level)
  {
    showLoading();
    BaseCanvas.audioCommand(1);
    this.titleParts = null;
    System.gc();
    this.game = new Game(level);
    GameMidlet.openScreen(8, true);
    state = 10;
  }
  
  /**
   * Builds the sine table that sin and cos need, loads the brand image and the four title images,
   * and starts the timer read by updateSplash.
   */
  public final void loadSplash()
  {
    showLoading();
    initSinTable();
    GameMidlet.openPak("/res_0.pak");
    this.brandImage = new Sprite("br.png");
    this.titleParts = new Sprite[4];
    this.titleParts[0] = new Sprite("sp1.png");
    this.titleParts[1] = new Sprite("sp2.png");
    this.titleParts[2] = new Sprite("sp3.png");
    this.titleParts[3] = new Sprite("sp4.png");
    BaseCanvas.audioCommand(0);
    this.selection = 0;
    this.splashStartTime = System.currentTimeMillis();
    resetKeys();
    GameMidlet.setReady(true);
    hideLoading();
    state = 5;
  }
  
  private void releaseBrand()
  {
    this.brandImage = null;
  }
  
  private void updateSplash()
  {
    // Leaves after a press of bit 64 or after 2000 ms, whichever comes first.
    if (wasKeyPressed(64) || System.currentTimeMillis() - this.splashStartTime > 2000L)
    {
      releaseBrand();
      showTitle();
    }
  }
  
  private void paintSplash(Graphics paramGraphics) {
    clearScreen(paramGraphics, 0);
    if (this.brandImage != null) {
      // Subtraction binds tighter than shift, so this is (208 - width) / 2, centring the image on
      // the 208-pixel screen.
      this.brandImage.draw(paramGraphics, 208 - this.brandImage.width >> 1, 208 - this.brandImage.height >> 1);
    }
    paintSoftkeys(paramGraphics, 8);
  }
  
  /**
   * Fills the whole 208 by 208 screen with the given RGB colour.
   */
  public static void clearScreen(Graphics paramGraphics, int paramInt) {
    paramGraphics.setColor(paramInt);
    paramGraphics.fillRect(0, 0, 208, 208);
  }
  
  private static void showMenu() {
    GameMidlet.openMenu(9, 1);
  }
  
  private static void showTitle() {
    BaseCanvas.playSound(3, 5);
    // Clears latched presses, so the key that ended the splash does not also act on the title.
    clearPressed();
    state = 2;
  }
  
  private void updateTitle() {
    if (wasKeyPressed(64))
    {
      GameMidlet.openScreen(0, true);
    }
  }
  
  private void paintTitle(Graphics paramGraphics) {
    clearScreen(paramGraphics, 6536703);
    // Lays the four parts out in a 2 by 2 grid, each placed by the width or height of its
    // neighbour.
    this.titleParts[0].draw(paramGraphics, 0, 0);
    this.titleParts[1].draw(paramGraphics, this.titleParts[0].width, 0);
    this.titleParts[2].draw(paramGraphics, 0, this.titleParts[0].height);
    this.titleParts[3].draw(paramGraphics, this.titleParts[2].width, this.titleParts[1].height);
    if (finishGameTimeout != 0) {
      paintAppInfo(paramGraphics);
    }
    paintSoftkeys(paramGraphics, 8);
  }
  
  private void initLanguage()
  {
    // Without ms-multiLang, the default /lang.dat is loaded. The value 1 opens the flag picker in
    // state 1, and any other value is used as a file name under the root.
    String multiLang;
    if ((multiLang = midlet.getAppProperty("ms-multiLang")) != null)
    {
      String value;
      if ((value = multiLang.trim()).equals("1"))
      {
        GameMidlet.openPak("/res_0.pak");
        this.flagSprites = new Sprite("flags.png").split(6);
        this.selection = 0;
        state = 1;
      }
      else
      {
        languagePath = ("/" + value);
        loadLanguage(languagePath);
        showMenu();
      }
      hideLoading();
      return;
    }
    languagePath = "/lang.dat";
    loadLanguage(languagePath);
    hideLoading();
    showMenu();
  }
  
  private void releaseFlags()
  {
    this.flagSprites = null;
  }
  
  private void paintLanguageSelect(Graphics paramGraphics)
  {
    clearScreen(paramGraphics, 0);
    if (this.flagSprites != null)
    {
      // The flag is centred, and the arrows sit 10 pixels outside its left and right edges,
      // vertically centred on the screen.
      int x = 208 - this.flagSprites[this.selection].width >> 1;
      int y = 208 - this.flagSprites[this.selection].height >> 1;
      this.flagSprites[this.selection].draw(paramGraphics, x, y);
      int arrowY = 208 - arrowIcons[0].height >> 1;
      arrowIcons[1].draw(paramGraphics, x - arrowIcons[0].width - 10, arrowY);
      arrowIcons[0].draw(paramGraphics, x + this.flagSprites[this.selection].width + 10, arrowY);
      paintSoftkeys(paramGraphics, 2);
    }
  }
  
  private void updateLanguageSelect() {
    // slideOffset moves one step toward 0 per frame after a move sets it to 2 or -2.
    if (this.slideOffset > 0) {
      this.slideOffset -= 1;
    } else if (this.slideOffset < 0) {
      this.slideOffset += 1;
    }
    if (wasKeyPressed(4))
    {
      // Selection wraps around the six languages: 0 goes to 5 and 5 goes to 0.
      if (--this.selection < 0) this.selection = 5;
      this.slideOffset = 2;
      return;
    }
    if (wasKeyPressed(8))
    {
      if (++this.selection > 5) this.selection = 0;
      this.slideOffset = -2;
      return;
    }
    // Either confirm bit loads the chosen file; selection 1, for example, gives languagePath
    // /fr.dat.
    if ((wasKeyPressed(16)) || (wasKeyPressed(64)))
    {
      showLoading();
      releaseFlags();
      languagePath = ("/" + languageFiles[this.selection]);
      loadLanguage(languagePath);
      showMenu();
      hideLoading();
    }
  }
  
  private static void loadLanguage(String paramString)
  {
    GameMidlet.loadStrings(paramString);
    // If string 0 is not 1, the bitmap font is switched off, and nothing here switches it back on.
    if ((BaseCanvas.useBitmapFont) && (!GameMidlet.getString(0).equals("1"))) {
      BaseCanvas.useBitmapFont = false;
    }
    repaintNow();
    // Pause text is wrapped to 198 pixels; a null font makes wrapText measure with bitmap widths.
    pauseLines = wrapText(GameMidlet.getString(27), 198, BaseCanvas.useBitmapFont ? null : BaseCanvas.mainFont);
    GameMidlet.onStringsLoaded();
  }
  
  public static void paintSoftkeys(Graphics paramGraphics, int paramInt)
  {
    // Icon corners are 2 pixels from the right edge and 3 from the bottom, based on the size of
    // tipIcons[0].
    int i1 = 208 - tipIcons[0].width - 2;
    int i2 = 208 - tipIcons[0].height - 3;
    // Bit 1 draws tipIcons[1] in the right corner. Of bits 2, 8 and 4, only the first one set
    // draws its icon in the left corner. softkeysSwapped mirrors both sides.
    if ((paramInt & 0x1) != 0)
    {
      tipIcons[1].draw(paramGraphics, softkeysSwapped ? 1 : i1, i2);
    }
    if ((paramInt & 0x2) != 0) { tipIcons[0].draw(paramGraphics, softkeysSwapped ? i1 : 1, i2); }
    else if ((paramInt & 0x8) != 0) { tipIcons[4].draw(paramGraphics, softkeysSwapped ? i1 : 1, i2); }
    else if ((paramInt & 0x4) != 0) { tipIcons[2].draw(paramGraphics, softkeysSwapped ? i1 : 1, i2); }
  }
  
  public final void showDemoScreen()
  {
    if (finishGameTimeout != 0) {
      GameMidlet.openScreen(7, true);
    }
  }
  
  public static String appProperty(String paramString)
  {
    // Returns the trimmed property, or null when it is not defined.
    if ((paramString = midlet.getAppProperty(paramString)) != null) {
      return paramString.trim();
    }
    return null;
  }
  
  /**
   * 绘制游戏底部
   */
  public static void paintAppInfo(Graphics paramGraphics) {
    paramGraphics.setColor(16777215);
    

    // String 37 is drawn with draw type 2 at x 104, and anchor 65 combines HCENTER and BASELINE.
    // With a system font the text is centred and y 206 becomes its baseline near the bottom edge.
    drawText(paramGraphics, BaseCanvas.mainFont, GameMidlet.getString(37), 2, 104, 206, 65);
  }
  
  /**
   * Frees the Game and every static resource it shares, then reloads only what the title needs.
   * The references must be cleared before System.gc so their memory can be reclaimed, and the pak
   * must be reopened before the title sprites are read from it.
   */
  public final void returnToMenu()
  {
    showLoading();
    this.game = null;
    GameMidlet.resetCache();
    for (int i1 = 0; i1 < Game.resourceIds.length; i1++) {
      GameMidlet.unloadResource(Game.resourceIds[i1]);
    }
    Game.mapTiles = null;
    Game.mapLayers = null;
    Game.mapObjects = null;
    Game.characterSprites = null;
    Game.itemSprites = null;
    Game.effectSprites = null;
    Game.uiSprites = null;
    Game.backgroundImages = null;
    Game.portraitImages = null;
    Game.animationData = null;
    Game.dialogData = null;
    Game.questData = null;
    Game.npcData = null;
    Game.itemData = null;
    Game.shopData = null;
    Game.eventData = null;
    Game.pathData = null;
    Game.collisionData = null;
    Game.loaded = false;
    System.gc();
    GameMidlet.openPak("/res_0.pak");
    this.titleParts = new Sprite[4];
    this.titleParts[0] = new Sprite("sp1.png");
    this.titleParts[1] = new Sprite("sp2.png");
    this.titleParts[2] = new Sprite("sp3.png");
    this.titleParts[3] = new Sprite("sp4.png");
    GameMidlet.setReady(true);
    BaseCanvas.playSound(3, 5);
    GameMidlet.openScreen(0, true);
    hideLoading();
  }
  
  /**
   * Command events are ignored.
   */
  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {}
  
  /**
   * Shorthand for draw type 0: no shadow and never the bitmap font.
   */
  public static int drawText(Graphics paramGraphics, Font paramFont, String paramString, int paramInt1, int paramInt2, int paramInt3) {
    return drawText(paramGraphics, paramFont, paramString, 0, paramInt1, paramInt2, paramInt3);
  }
  
  /**
   * 绘制文字
   * @param paramGraphics 画笔
   * @param paramFont 字体
   * @param paramString 需要绘制的文字内容
   * @param paramInt1 绘制类型: 1和3绘制阴影, 2和3在使用位图字体时用位图字体绘制
   * @param paramInt2 x
   * @param paramInt3 y
   * @param paramInt4 锚点
   * @return 使用位图字体时返回位图字体行高, 否则返回字体基线
   */
  public static int drawText(Graphics paramGraphics, Font paramFont, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    //使用位图字体且绘制类型为2或3时用位图字体绘制
    if ((BaseCanvas.useBitmapFont) && ((paramInt1 == 2) || (paramInt1 == 3))) {
      Game.drawBitmapText(paramGraphics, paramString, paramInt2, paramInt3, paramInt4);
      return GameMidlet.bitmapFontHeight;
    }
    
    paramGraphics.setFont(paramFont);
    //拿到字体的基线
    int baseline = paramFont.getBaselinePosition();
    // Anchor offsets are applied by hand and the text is always drawn with TOP|LEFT (20). For
    // example, HCENTER moves x left by half the string width.
    int dx = 0;
    int dy = 0;
    //锚点 1:水平居中 8:右对齐
    if ((paramInt4 & Graphics.HCENTER) != 0) { dx -= (paramFont.stringWidth(paramString) >> 1);
    } else if ((paramInt4 & Graphics.RIGHT) != 0) { dx -= paramFont.stringWidth(paramString);
    }
    //锚点 2:垂直居中 64:底部对齐
    if ((paramInt4 & Graphics.VCENTER) != 0) { dy -= (baseline >> 1);
    } else if ((paramInt4 & Graphics.BASELINE) != 0) { dy -= baseline;
    }
    //绘制类型1或3时先绘制黑色阴影
    if ((paramInt1 == 1) || (paramInt1 == 3)) {
      // The shadow is drawn in black 1 pixel right and down, and the caller's colour is restored
      // for the main text.
      int oldColor = paramGraphics.getColor();
      paramGraphics.setColor(0);
      paramGraphics.drawString(paramString, paramInt2 + 1 + dx, paramInt3 + 1 + dy, 20);
      paramGraphics.setColor(oldColor);
    }
    
    paramGraphics.drawString(paramString, paramInt2 + dx, paramInt3 + dy, 20);
    //返回字体基线
    return paramFont.getBaselinePosition();
  }
  
  /**
   * Splits text into lines no wider than the given width, measured by textWidth. Each outer pass
   * builds one line, growing lineEnd one break point at a time from nextBreak and stopping at a
   * newline or when the line gets too wide. The text must be non-empty, since nextBreak reads the
   * character at the start position.
   */
  public static String[] wrapText(String paramString, int paramInt, Font paramFont) {
    Vector localVector = new Vector();
    int lineStart = 0;
    int length = paramString.length();
    String endLineStr = null;
    int lineEnd;
    do {
      lineEnd = lineStart;
      // Searched once per line; a newline before the next break cuts the line there.
      int newLine = paramString.indexOf('\n', lineEnd);
      do {
        int prevEnd = lineEnd;
        String prevLineStr = endLineStr;
        lineEnd = nextBreak(paramString, lineEnd);
        //换行符在下一个断点之前则在换行符处断开
        if ((newLine > -1) && (newLine < lineEnd)) {
          lineEnd = newLine;
        }
        // The candidate line is trimmed, so spaces kept at break points do not count toward the
        // width.
        endLineStr = paramString.substring(lineStart, lineEnd).trim();
        //超出最大宽度
        if (textWidth(paramFont, endLineStr) > paramInt) {
          // If even the first segment is too wide, it is cut one character at a time. If nothing
          // down to a single character fits, the whole segment is kept as it is.
          if (prevEnd == lineStart) {
            //单个词过长则逐字截断
            int c = endLineStr.length() - 1;
            while (true) {
              if (c <= 0) {
                break;
              }
              String part = endLineStr.substring(0, c);
              if (textWidth(paramFont, part) <= paramInt) {
                // lineEnd is set from the cut length, so the next line begins at the first
                // character left out.
                lineEnd = prevEnd + c;
                endLineStr = part;
                break;
              }
              c--;
            }
            break;
          }
          // Otherwise the line falls back to the previous break, and the segment that overflowed
          // starts the next line.
          lineEnd = prevEnd;
          endLineStr = prevLineStr;
          break;
        }
        // lineEnd moves past the newline so it is not carried into the next line. For "ab", a
        // newline and "cd", the lines are "ab" and "cd".
        if (lineEnd == newLine) {
          lineEnd++;
          break;
        }
      } while (lineEnd < length);

      localVector.addElement(endLineStr);
      lineStart = lineEnd;
    } while (lineEnd < length);
    //vector.length装一个数组
    String[] lines = new String[localVector.size()];
    localVector.copyInto(lines);
    return lines;
  }

  /**
   * @param font 字体
   * @return 如果字体为空则返回大写字符串的位图字体宽度 否则返回字符串宽度
   */
  public static int textWidth(Font font, String s) {
    if (font == null) return GameMidlet.bitmapTextWidth(s.toUpperCase());
    else return font.stringWidth(s);
  }
  
  //返回下一个可以换行的位置
  private static int nextBreak(String paramString, int paramInt) {
    // A character accepted by isCjk is a break on its own. Otherwise the break is just after the
    // next space, or at the end of the text, but earlier if an isCjk character comes first. For
    // "ab cd" from 0, it returns 3.
    if (isCjk(paramString.charAt(paramInt)))
      return paramInt + 1;
    int indexOf;
    // Only moves on while the found space is at index 0, which happens just for a space at the
    // very start of the text.
    for (; (indexOf = paramString.indexOf(' ', paramInt)) == 0; paramInt++) {}
    int end = indexOf;
    if (end == -1) {
      end = paramString.length();
    } else {
      end++;
    }
    for (int i1 = paramInt + 1; i1 < end; i1++) {
      if (isCjk(paramString.charAt(i1)))
        return i1;
    }
    return end;
  }
  
  private static boolean isCjk(int paramInt1)
  {
    // True for code points in three half-open ranges: 11904 to 44031, 63744 to 64255 and 65280 to
    // 65503. wrapText may break before or after any such character.
    return ((paramInt1 >= 11904) && (paramInt1 < 44032)) || ((paramInt1 >= 63744) && (paramInt1 < 64256)) || ((paramInt1 >= 65280) && (paramInt1 < 65504));
  }
  
  public static int randomInt(int paramInt)
  {
    // The remainder keeps the sign of nextInt(), so for 5 the result lies in -4 to 4; 0 returns 0
    // instead of dividing.
    if (paramInt == 0) return 0;
    return random.nextInt() % paramInt;
  }
  
  public static int randomPositive(int paramInt) {
    // Absolute value of the remainder, so for 5 the result lies in 0 to 4.
    return Math.abs(random.nextInt() % paramInt);
  }
  
  public static boolean isKeyDown(int paramInt)
  {
    if ((iPressesState & paramInt) != 0) return true;
    return false;
  }
  
  public static synchronized boolean wasKeyPressed(int paramInt)
  {
    // A hit clears every latched press, not only the bits asked for. After one check succeeds, any
    // other check returns false until a new key press.
    if ((iButtonsAvailable & paramInt) != 0)
    {
      iButtonsAvailable = 0;
      return true;
    }
    return false;
  }
  
  private static synchronized boolean anyKeyPressed() {
    // Consumes any latched press, clearing all of them.
    if (iButtonsAvailable != 0)
    {
      iButtonsAvailable = 0;
      return true;
    }
    return false;
  }
  
  public static synchronized void resetKeys()
  {
    iButtonsAvailable = 0;
    iPressesState = 0;
  }
  
  private static synchronized void clearPressed()
  {
    // Drops latched presses but keeps the held state, so isKeyDown is unaffected.
    iButtonsAvailable = 0;
  }
  
  public final void keyPressed(int paramInt)
  {
    try
    {
      int bit = mapKey(paramInt);
      
      // Held keys and latched presses are tracked separately. Any exception from mapKey drops the
      // key silently. The static key methods hold the same class lock.
      synchronized (GameCanvas.class) {
        iPressesState |= bit;
        iButtonsAvailable |= bit;
        lastKeyPress = bit;
      }
    } catch (Exception localException) {}
  }
  
  public static synchronized void releaseKey(int paramInt) {
    // Clears the given bits from both masks, so the key reads as neither held nor pressed.
    iPressesState &= ~paramInt;
    iButtonsAvailable &= ~paramInt;
  }
  
  public final void keyReleased(int paramInt) {
    try {
      int bit = mapKey(paramInt);
      

      synchronized (GameCanvas.class) {
        // Only the held bit is cleared; a latched press stays until consumed.
        iPressesState &= ~bit;
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Runs once per frame before painting. Any exception is swallowed, which also skips the
   * frameCount increment for that frame.
   */
  private void update() {
    try {
      if (restartingMusic) {
        // Retries audio command 2 each frame until it returns nonzero.
        restartingMusic = (BaseCanvas.audioCommand(2) == 0);
      }
      if ((loading) && (loadingDeadline != -1L)) {
        if (System.currentTimeMillis() >= loadingDeadline) {
          loadingWarning = false;
          loadingDeadline = -1L;
          hideLoading();
        }
        
        // Presses are thrown away every frame while a timed loading screen is up.
        resetKeys();
      }
      
      // Cheat handling runs only in states 6 and 10, ahead of the normal state update.
      if ((state == 6) || (state == 10)) {
        if (cheatMenu)
        {
          if (this.game != null)
          {
            boolean changed = false;
            // Adds a day, an hour, a minute or a second in milliseconds to game.timeOffset. Since
            // wasKeyPressed clears all latched presses, at most one of these checks, and none of
            // the later ones, acts in a frame.
            if (wasKeyPressed(1))
            {
              this.game.timeOffset += 86400000;
              changed = true;
            }
            else if (wasKeyPressed(4))
            {
              this.game.timeOffset += 3600000;
              changed = true;
            }
            else if (wasKeyPressed(8))
            {
              this.game.timeOffset += 60000;
              changed = true;
            }
            else if (wasKeyPressed(2))
            {
              this.game.timeOffset += 1000;
              changed = true;
            }
            if (changed) {
              this.game.timeChanged = true;
            }
            if (wasKeyPressed(512)) {
              this.game.addItem(57, 300, false, 0);
            }
          }
          
          if (wasKeyPressed(32768)) cheatQuestAutoComplete = (!cheatQuestAutoComplete);
          if (wasKeyPressed(2048)) cheatChooseChapters = (!cheatChooseChapters);
          if (wasKeyPressed(256)) {
            cheatFastWalk = (!cheatFastWalk);
          }
          
          if (wasKeyPressed(16384))
          {
            cheatMenu = false;
          }
        }
        else if (lastKeyPress != -1)
        {
          synchronized (GameCanvas.class) {
            // Each press is compared once. A wrong key resets the index to 0 without counting as
            // the start of a new try. The full eight-key match opens the menu and drops pending
            // keys.
            if (lastKeyPress == cheatCode[cheatCodeIndex])
            {
              cheatCodeIndex += 1;
            
              if (cheatCodeIndex >= cheatCode.length)
              {
                cheatMenu = true;
                cheatCodeIndex = 0;
                resetKeys();
              }

            }
            else
            {
              cheatCodeIndex = 0;
            }
          
            lastKeyPress = -1;
          }
        }
      }
      

      // States with no case, including -1, do nothing here.
      switch (state)
      {
      case 0: 
        initialize();
        break;
      case 1: 
        updateLanguageSelect();
        break;
      case 2: 
        updateTitle();
        break;
      case 4: 
        if (anyKeyPressed())
        {
          log("Resuming " + resumeState);
          // Any key leaves the pause screen, restoring the saved state and replaying currentMusic
          // if one is set.
          state = resumeState;
          if (currentMusic != -1) BaseCanvas.playSound(3, currentMusic);
        }
        
        break;
      case 5: 
        updateSplash();
        break;
      case 6: 
        GameMidlet.update();
        break;
      case 10: 
        this.game.update();
        break;
      default:
        break;
      }
      

      frameCount += 1;
    } catch (Exception localException) {}
  }
  
  public final void paint(Graphics paramGraphics) {
    // Order of priority: the loading message, then the cheat menu, then the current state's
    // screen.
    if (loading) {
      clearScreen(paramGraphics, 0);
      paramGraphics.setColor(16777215);
      if (GameMidlet.strings == null)
      {
        // Before strings load there is no localised text, so a literal is drawn centred with
        // anchor 3, HCENTER|VCENTER.
        drawText(paramGraphics, BaseCanvas.mainFont, "...", 104, 104, 3);
      }
      else if (loadingError)
      {
        // String 25 is shown on error, 26 on warning, and 24 otherwise.
        drawText(paramGraphics, BaseCanvas.mainFont, GameMidlet.getString(25), 2, 104, 104, 3);
      }
      else if (loadingWarning) {
        drawText(paramGraphics, BaseCanvas.mainFont, GameMidlet.getString(26), 2, 104, 104, 3);
      }
      else {
        drawText(paramGraphics, BaseCanvas.mainFont, GameMidlet.getString(24), 2, 104, 104, 3);
      }
      return;
    }
    
    if (cheatMenu)
    {

      clearScreen(paramGraphics, 0);
      paramGraphics.setColor(16777215);
      
      // Each row moves down by mainFontHeight plus 2, or plus 6 after the title. The time and item
      // rows appear only while a Game exists.
      int i4 = 1;
      
      drawText(paramGraphics, BaseCanvas.smallFont, "CHEAT MENU (# to exit)", 0, 1, i4, 20);
      i4 += BaseCanvas.mainFontHeight + 6;
      drawText(paramGraphics, BaseCanvas.smallFont, "9: choose chapters: " + cheatChooseChapters, 0, 1, i4, 20);
      i4 += BaseCanvas.mainFontHeight + 2;
      drawText(paramGraphics, BaseCanvas.smallFont, "1: fast walking speed: " + cheatFastWalk, 0, 1, i4, 20);
      i4 += BaseCanvas.mainFontHeight + 2;
      drawText(paramGraphics, BaseCanvas.smallFont, "0: quest auto complete: " + cheatQuestAutoComplete, 0, 1, i4, 20);
      i4 += BaseCanvas.mainFontHeight + 2;
      if (game != null) {
          drawText(paramGraphics, BaseCanvas.smallFont, "3: 300 shells", 0, 1, i4, 20);
          i4 += BaseCanvas.mainFontHeight + 2;
          drawText(paramGraphics, BaseCanvas.smallFont, "2: skip day", 0, 1, i4, 20);
          i4 += BaseCanvas.mainFontHeight + 2;
          drawText(paramGraphics, BaseCanvas.smallFont, "4: skip hour", 0, 1, i4, 20);
          i4 += BaseCanvas.mainFontHeight + 2;
          drawText(paramGraphics, BaseCanvas.smallFont, "6: skip minute", 0, 1, i4, 20);
          i4 += BaseCanvas.mainFontHeight + 2;
          drawText(paramGraphics, BaseCanvas.smallFont, "8: skip second", 0, 1, i4, 20);
      }
      return;
    }
    try
    {
      switch (state)
      {
      case 1: 
        paintLanguageSelect(paramGraphics);
        break;
      case 2: 
        paintTitle(paramGraphics);
        break;
      case 4: 
        {
          clearScreen(paramGraphics, 0);
          paramGraphics.setColor(16777215);
          // Starts the block vertically centred: for 3 lines of height 16, (208 - 3 * 17) >> 1
          // gives 78. Each row then moves down by drawText's return value plus 1.
          int y = 208 - pauseLines.length * ((BaseCanvas.useBitmapFont ? GameMidlet.bitmapFontHeight : BaseCanvas.mainFontHeight) + 1) >> 1;
          for (int i = 0; i < pauseLines.length; i++) y += drawText(paramGraphics, BaseCanvas.mainFont, pauseLines[i], 3, 104, y, 17) + 1;
          return;
        }
      case 5: 
        paintSplash(paramGraphics);
        break;
      case 6: 
        GameMidlet.paint(paramGraphics);
        break;
      case 10: 
        game.paint(paramGraphics);
        break;
      default:
        return;
      }
    } catch (Exception localException) {}
  }
  
  public static void showLoading()
  {
    // Sets the flag and paints at once, so the message shows before any blocking work the caller
    // does next.
    loading = true;
    repaintNow();
  }
  
  public static void hideLoading()
  {
    // Only clears the flag; the next frame repaints the normal screen.
    loading = false;
  }
  
  private static void repaintNow() {
    instance.repaint();
    // serviceRepaints blocks until the pending paint has finished.
    instance.serviceRepaints();
  }
  
  public static void log(String paramString) {
    System.out.println(paramString);
  }
  
  /**
   * Each pass handles a pause request, then updates and repaints unless suspended, and sleeps so
   * that a pass takes at least 50 ms; 20 ms of work, for example, gives a 30 ms sleep. After
   * quit() the loop ends and the midlet is destroyed.
   */
  public final void run() {
    running = true;
    state = 0;
    while (running) {
      long l1 = System.currentTimeMillis();
      try {
        if (pauseRequested) {
          pause();
        }
        if (!suspended) {
          update();
          repaintNow();
        }
        
        long l2 = System.currentTimeMillis() - l1;
        if (l2 < 50L) {
          Thread.sleep(50L - l2);
        }
      } catch (Exception localException) {}
    }
    
    BaseCanvas.audioCommand(1);
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }
  
  /**
   * Moves to state 4 only once strings are loaded, since the pause screen draws pauseLines built
   * from them. A request made while already paused only clears latched keys.
   */
  private void pause() {
    pauseRequested = false;
    clearPressed();
    if (state != 4) {
      BaseCanvas.audioCommand(1);
      if (GameMidlet.strings != null) {
        resetKeys();
        resumeState = state;
        state = 4;
      }
    }
  }
  
  public static void quit()
  {
    running = false;
  }
  
  /**
   * Multiplies two 8.8 fixed-point values: mult(384, 512) is (384 * 512) >> 8 = 768, that is 1.5
   * times 2 giving 3.
   */
  public static int mult(long paramLong1, long paramLong2) {
    return (int)(paramLong1 * paramLong2 >> 8);
  }
  
  /**
   * Divides in 8.8 fixed point. For example, div(768, 512) is 384, which is 1.5. A divisor of 0
   * returns the dividend unchanged, which avoids division by zero.
   */
  public static int div(long paramLong1, long paramLong2) {
    return paramLong2 == 0L ? (int)paramLong1 : (int)((paramLong1 << 8) / paramLong2);
  }
  
  /**
   * 把paramInt1的绝对值限制在paramInt2以内
   */
  public static int clamp(int paramInt1, int paramInt2) {
    // clamp(-7, 5) gives -5 and clamp(3, 5) gives 3.
    return paramInt1 < 0 ? Math.max(paramInt1, -paramInt2) : paramInt1 > 0 ? 
      Math.min(paramInt1, paramInt2) : paramInt1;
  }
  
  /**
   * Square root in 8.8 fixed point by eight Newton steps from (x + 256) / 2. For 1024 (4.0), the
   * guesses run 640, 524, 512, then stay at 512 (2.0).
   */
  public static long sqrt(long paramLong) {
    long l1 = paramLong + 256L >> 1;
    for (int i1 = 0; i1 < 8; i1++) {
      l1 = l1 + div(paramLong, l1) >> 1;
    }
    return l1;
  }
  
  /**
   * Squared distance in 8.8 fixed point, with each squared difference going through mult.
   */
  public static int distanceSquared(long paramLong1, long paramLong2, long paramLong3, long paramLong4) {
    return
      mult(
      paramLong3 - paramLong1, 
      paramLong3 - paramLong1
      ) + 
      mult(paramLong4 - paramLong2, paramLong4 - paramLong2);
  }
  
  /**
   * Converts angle's result as 450 minus it, modulo 360, so 0 becomes 90 and 90 becomes 0.
   */
  public static int atan2(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    return (450 - angle(paramInt1, paramInt2, paramInt3, paramInt4)) % 360;
  }
  
  /**
   * Fills 360 entries by a fixed-point recurrence: i2 drops by each new entry and i3 gains i2 /
   * 57. Entry 0 is 0 and entry 1 is 1024 / 57 = 17. Must run before sin or cos; loadSplash calls
   * it.
   */
  private static void initSinTable() {
    sinTable = new short[360];
    
    int i2 = 1024 * 57;
    int i3 = 0;
    
    for (int i1 = 0; i1 < 360; i1++) {
      int i4 = i3 / 57;
      sinTable[i1] = ((short)i4);
      i2 -= i4;
      i3 += i2 / 57;
    }
  }
  
  public static int sin(int paramInt)
  {
    // Works in whole degrees, shifting a negative angle by one turn first, and returns the entry
    // shifted right by 2; sin(-10) reads entry 350.
    if (paramInt < 0) {
      paramInt += 360;
    }
    return sinTable[(paramInt % 360)] >> 2;
  }
  
  public static int cos(int paramInt) {
    if (paramInt < 0) {
      paramInt += 360;
    }
    // Reads the same table 90 entries ahead.
    return sinTable[((paramInt + 90) % 360)] >> 2;
  }
  
  /**
   * Uses the signs of dx and dy, the first point minus the second, to add a quadrant base of 0,
   * 90, 180 or 270 to a table entry. The index is built from the tenths of |dx| and |dy| in their
   * sum: for dx -3 and dy 1, the tenths are 7 and 2 and the index is 72. Points on an axis return
   * fixed values, and equal points return 0.
   */
  private static int angle(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    boolean bool1 = true;
    boolean bool2 = true;
    int i1 = paramInt1 - paramInt3;
    int i2 = paramInt2 - paramInt4;
    if (i2 < 0) bool2 = false;
    if (i1 < 0) { bool1 = false;
    }
    if (i1 == 0) {
      if (i2 < 0) return 180;
      return 0;
    }
    if (i2 == 0) {
      if (i1 < 0) return 90;
      return 270;
    }
    
    int i5 = Math.abs(i1);
    int i6 = Math.abs(i2);
    int i3 = i5 + i6;
    int i4 = 10 * i5 / i3;
    i3 = 10 * i6 / i3;
    
    if ((!bool1) && (bool2))
      return atanTable[(10 * i4 + i3)];
    if ((!bool1) && (!bool2))
      return 90 + atanTable[(10 * i3 + i4)];
    if ((bool1) && (!bool2))
      return 180 + atanTable[(10 * i4 + i3)];
    if ((bool1) && (bool2)) {
      return 270 + atanTable[(10 * i3 + i4)];
    }
    return -1;
  }

  public static int normalizeAngle(int paramInt)
  {
    // Brings any angle into 0 to 359: -370 becomes 350 and 725 becomes 5.
    if (paramInt < 0) {
      do { paramInt += 360; } while (paramInt < 0);
    }
    else if (paramInt > 359) {
      return paramInt % 360;
    }
    return paramInt;
  }

  public static short[] concat(short[] paramArrayOfShort1, short[] paramArrayOfShort2)
  {
    // Returns a new array holding the first array's elements followed by the second's.
    short[] arrayOfShort2 = new short[paramArrayOfShort1.length + paramArrayOfShort2.length];
    System.arraycopy(paramArrayOfShort1, 0, arrayOfShort2, 0, paramArrayOfShort1.length);
    for (int i1 = 0; i1 < paramArrayOfShort2.length; i1++) arrayOfShort2[(paramArrayOfShort1.length + i1)] = paramArrayOfShort2[i1];
    return arrayOfShort2;
  }

  public static short[] removeRange(short[] paramArrayOfShort, int paramInt1, int paramInt2)
  {
    // Removes indices from start to end inclusive. For length 6 and range 1 to 3, elements 0, 4
    // and 5 remain in a length 3 array.
    short[] localObject1 = new short[paramInt1];
    System.arraycopy(paramArrayOfShort, 0, localObject1, 0, localObject1.length);
    short[] localObject2 = new short[Math.max(0, paramArrayOfShort.length - paramInt2 - 1)];
    System.arraycopy(paramArrayOfShort, paramInt2 + 1, localObject2, 0, localObject2.length);
    short[] result = new short[paramArrayOfShort.length - (paramInt2 - paramInt1) - 1];
    System.arraycopy(localObject1, 0, result, 0, localObject1.length);
    System.arraycopy(localObject2, 0, result, localObject1.length, localObject2.length);
    return result;
  }

  public static short[] subArray(short[] paramArrayOfShort, int paramInt1, int paramInt2) {
    // Copies indices from start up to, but not including, end.
    short[] arrayOfShort = new short[paramInt2 - paramInt1];
    System.arraycopy(paramArrayOfShort, paramInt1, arrayOfShort, 0, arrayOfShort.length);
    return arrayOfShort;
  }
  
  public static boolean contains(int paramInt, short[] paramArrayOfShort) {
    for (int i1 = 0; i1 < paramArrayOfShort.length; i1++) if (paramInt == paramArrayOfShort[i1]) return true;
    return false;
  }
  
  public static boolean contains(int paramInt, byte[] paramArrayOfByte) {
    for (int i1 = 0; i1 < paramArrayOfByte.length; i1++) if (paramInt == paramArrayOfByte[i1]) return true;
    return false;
  }
  
  public static int indexOf(int paramInt, byte[] paramArrayOfByte) {
    // Returns the first matching index, or -1.
    for (int i1 = 0; i1 < paramArrayOfByte.length; i1++) if (paramInt == paramArrayOfByte[i1]) return i1;
    return -1;
  }
  
  //在键值对数组中按键查值
  public static int lookupValue(byte[] paramArrayOfByte, int paramInt) {
    // Entries are key, value pairs at even and odd indices; -1 is returned when the key is
    // missing.
    for (int i1 = 0; i1 < paramArrayOfByte.length; i1 += 2) {
      if (paramInt == paramArrayOfByte[i1]) return paramArrayOfByte[(i1 + 1)];
    }
    return -1;
  }
  
  public static int lookupValue(char[] paramArrayOfChar, int paramInt) {
    // Same pair layout with char entries, so values come back as unsigned char codes.
    for (int i1 = 0; i1 < paramArrayOfChar.length; i1 += 2) {
      if (paramInt == paramArrayOfChar[i1]) return paramArrayOfChar[(i1 + 1)];
    }
    return -1;
  }
  
  //在键值对数组中按值查键
  public static int lookupKey(byte[] paramArrayOfByte, int paramInt) {
    for (int i1 = 0; i1 < paramArrayOfByte.length; i1 += 2) {
      // Matches against the odd value slots and returns the key just before the match.
      if (paramInt == paramArrayOfByte[(i1 + 1)]) return paramArrayOfByte[i1];
    }
    return -1;
  }
  
  public static int fontHeight(Font paramFont, int paramInt) {
    // Height of the font that drawText would use for the same draw type; any font other than the
    // main and small ones gives 0.
    if ((BaseCanvas.useBitmapFont) && ((paramInt == 2) || (paramInt == 3))) return GameMidlet.bitmapFontHeight;
    if (paramFont == BaseCanvas.mainFont) return BaseCanvas.mainFontHeight;
    if (paramFont == BaseCanvas.smallFont) return BaseCanvas.smallFontHeight;
    return 0;
  }
  
  public static int applyScale(int paramInt)
  {
    // scale[1] is declared as 'd', so this branch returns the value unchanged; otherwise the value
    // is multiplied by scale[1] and divided by 100.
    if (scale[1] == 'd') return paramInt;
    return scale[1] * paramInt / 100;
  }
  
  public static int removeScale(int paramInt) {
    // Inverse of applyScale, multiplying by 100 and dividing by scale[1], with the same 'd'
    // shortcut.
    if (scale[1] == 'd') return paramInt;
    return 100 * paramInt / scale[1];
  }
}
