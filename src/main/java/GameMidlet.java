import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. Besides the life cycle it holds, as static members like the
 * canvas's own state, the resource pack, the language strings, the bitmap font and the menus.
 */
public final class GameMidlet extends MIDlet {
  private GameCanvas canvas;

  // The pack's index: entry names, and where each entry's bytes lie in the pack file.
  private static String pakPath;
  private static String[] pakNames;
  private static int[] pakOffsets, pakSizes;
  // Entry bytes read so far, by entry id. Dropped by unloadResource and resetCache.
  static byte[][] pakCache;

  public static String[] strings;

  // The menus: the open screen, its selected item and first shown row, and the language's texts.
  // Help and the chapter choice are screens of the main menu's own.
  private static final int HELP = 1, CHAPTERS = 2, TOP = 6, BOTTOM = 22;
  static int screen, selection, scroll;
  private static boolean ready;
  static String[] soundLines, demoLines, helpLines;

  public static int bitmapFontHeight;
  public static Image fontImage;
  // Glyphs run side by side in the font image from fontFirstChar on. fontX is each one's left edge.
  public static int fontFirstChar;
  public static int[] fontWidths, fontX;

  protected void startApp() {
    // The host calls startApp again when it resumes the MIDlet, so only the first call creates the
    // canvas.
    if (this.canvas == null) {
      this.canvas = new GameCanvas(this);
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(final boolean unconditional) {
  }

  /**
   * Reads the index of a pack: a short entry count, then each entry's UTF name, int offset from
   * the start of the file and int size. Entry bytes are read when first asked for.
   */
  public static void openPak(final String path) {
    try {
      final DataInputStream in = new DataInputStream(GameMidlet.class.getResourceAsStream(path));
      final int count = in.readShort();
      GameMidlet.pakNames = new String[count];
      GameMidlet.pakOffsets = new int[count];
      GameMidlet.pakSizes = new int[count];
      for (int i = 0; i < count; i++) {
        GameMidlet.pakNames[i] = in.readUTF();
        GameMidlet.pakOffsets[i] = in.readInt();
        GameMidlet.pakSizes[i] = in.readInt();
      }
      in.close();
      GameMidlet.pakPath = path;
      GameMidlet.pakCache = new byte[count][];
    } catch (final Exception e) {
      GameCanvas.log("Cannot open " + path);
    }
  }

  /**
   * Returns the id of the named entry in the open pack, or -1.
   */
  public static int resourceId(final String name) {
    for (int i = 0; i < GameMidlet.pakNames.length; i++) {
      if (GameMidlet.pakNames[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the bytes of the named entry of the open pack, or null when it cannot be read.
   */
  public static byte[] loadResource(final String name) {
    final int id = GameMidlet.resourceId(name);
    if (id == -1) {
      return null;
    }
    if (GameMidlet.pakCache[id] == null) {
      try {
        final DataInputStream in =
          new DataInputStream(GameMidlet.class.getResourceAsStream(GameMidlet.pakPath));
        in.skipBytes(GameMidlet.pakOffsets[id]);
        final byte[] data = new byte[GameMidlet.pakSizes[id]];
        in.readFully(data);
        in.close();
        GameMidlet.pakCache[id] = data;
      } catch (final Exception e) {
        GameCanvas.log("Cannot read " + name);
      }
    }
    return GameMidlet.pakCache[id];
  }

  public static void unloadResource(final int id) {
    GameMidlet.pakCache[id] = null;
  }

  public static void resetCache() {
    GameMidlet.pakCache = new byte[GameMidlet.pakCache.length][];
  }

  /**
   * Reads a UTF-8 language file of "id=text" lines into strings, indexed by id.
   */
  public static void loadStrings(final String path) {
    try {
      final InputStream in = GameMidlet.class.getResourceAsStream(path);
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      for (int n; (n = in.read(buffer)) > 0;) {
        out.write(buffer, 0, n);
      }
      in.close();
      final String text = new String(out.toByteArray(), "UTF-8");
      final Vector ids = new Vector(), texts = new Vector();
      int size = 0;
      for (int start = 0, end; start < text.length(); start = end + 1) {
        end = text.indexOf('\n', start);
        if (end == -1) {
          end = text.length();
        }
        final String line = text.substring(start, end);
        final int split = line.indexOf('=');
        if (split > 0) {
          final int id = Integer.parseInt(line.substring(0, split).trim());
          ids.addElement(new Integer(id));
          texts.addElement(line.substring(split + 1).trim());
          size = Math.max(size, id + 1);
        }
      }
      final String[] loaded = new String[size];
      for (int i = 0; i < ids.size(); i++) {
        loaded[((Integer)ids.elementAt(i)).intValue()] = (String)texts.elementAt(i);
      }
      GameMidlet.strings = loaded;
    } catch (final Exception e) {
      GameCanvas.log("Cannot load " + path);
    }
  }

  public static String getString(final int id) {
    return GameMidlet.strings[id];
  }

  /**
   * The metrics hold the glyph height, the first character's code, then one width for each glyph
   * of the image, in order.
   */
  public static void initBitmapFont(final byte[] bft, final byte[] png) {
    GameMidlet.bitmapFontHeight = bft[0];
    GameMidlet.fontFirstChar = bft[1] & 0xFF;
    GameMidlet.fontWidths = new int[bft.length - 2];
    GameMidlet.fontX = new int[bft.length - 2];
    for (int i = 0, x = 0; i < GameMidlet.fontWidths.length; i++) {
      GameMidlet.fontX[i] = x;
      GameMidlet.fontWidths[i] = bft[i + 2];
      x += bft[i + 2];
    }
    GameMidlet.fontImage = Image.createImage(png, 0, png.length);
  }

  /**
   * Characters the font has no glyph for take no room.
   */
  public static int bitmapTextWidth(final String s) {
    int width = 0;
    for (int i = 0; i < s.length(); i++) {
      final int glyph = s.charAt(i) - GameMidlet.fontFirstChar;
      if (glyph >= 0 && glyph < GameMidlet.fontWidths.length) {
        width += GameMidlet.fontWidths[glyph];
      }
    }
    return width;
  }

  /**
   * Opens a menu with the given item selected.
   */
  public static void openMenu(final int id, final int selection) {
    GameMidlet.openScreen(id, true);
    GameMidlet.selection = selection;
  }

  /**
   * Opens a menu or screen and hands the canvas to it. Reset starts it at its first item.
   */
  public static void openScreen(final int id, final boolean reset) {
    GameMidlet.screen = id;
    if (reset) {
      GameMidlet.selection = 0;
      GameMidlet.scroll = 0;
    }
    GameCanvas.state = 6;
  }

  public static void setMenuSelection(final int selection) {
    GameMidlet.selection = selection;
  }

  public static void setMenuScroll(final int scroll) {
    GameMidlet.scroll = scroll;
  }

  public static void setReady(final boolean ready) {
    GameMidlet.ready = ready;
  }

  /**
   * Redoes what depends on the language: the line height of the font it keeps, and the wrapped
   * texts of the menus.
   */
  public static void onStringsLoaded() {
    GameCanvas.lineHeight =
      BaseCanvas.useBitmapFont ? GameMidlet.bitmapFontHeight : BaseCanvas.mainFontHeight;
    final Font font = BaseCanvas.useBitmapFont ? null : BaseCanvas.mainFont;
    GameMidlet.soundLines = GameCanvas.wrapText(GameMidlet.getString(1), 198, font);
    GameMidlet.demoLines = GameCanvas.wrapText(GameMidlet.getString(11), 198, font);
    GameMidlet.helpLines = GameCanvas.wrapText(GameMidlet.getString(6) + "\n"
        + BaseCanvas.getUpLabel() + "\n" + BaseCanvas.getDownLabel() + "\n"
        + BaseCanvas.getLeftLabel() + "\n" + BaseCanvas.getRightLabel() + "\n"
        + BaseCanvas.getSelectLabel(), 198, font);
  }

  /**
   * The string ids of the current screen's items, which are also what choosing one does.
   */
  private static int[] items() {
    switch (GameMidlet.screen) {
    case 9:
      return new int[] {2, 3};
    case 0:
      return GameCanvas.upSell ? new int[] {5, 6, 7, 8} : new int[] {5, 6, 8};
    case 8:
      return new int[] {9, 4};
    case 7:
      return GameCanvas.upSell ? new int[] {7, 4} : new int[] {4};
    case GameMidlet.CHAPTERS:
      final int[] chapters = new int[Game.CHAPTERS];
      for (int i = 0; i < chapters.length; i++) {
        chapters[i] = 10;
      }
      return chapters;
    default:
      return new int[0];
    }
  }

  private static String[] text() {
    switch (GameMidlet.screen) {
    case 9:
      return GameMidlet.soundLines;
    case 7:
      return GameMidlet.demoLines;
    case GameMidlet.HELP:
      return GameMidlet.helpLines;
    default:
      return new String[0];
    }
  }

  private static boolean canGoBack() {
    return GameMidlet.screen == 8 || GameMidlet.screen == GameMidlet.HELP
        || GameMidlet.screen == GameMidlet.CHAPTERS;
  }

  /**
   * Text rows come first, then a blank row when there are both, then the items.
   */
  private static int firstItemRow(final String[] text, final int[] items) {
    return (text.length > 0 && items.length > 0) ? text.length + 1 : text.length;
  }

  private static int visibleRows() {
    return (208 - GameMidlet.TOP - GameMidlet.BOTTOM) / GameCanvas.lineHeight;
  }

  public static void update() {
    if (GameCanvas.cheatMenu) {
      return;
    }
    final int[] items = GameMidlet.items();
    final String[] text = GameMidlet.text();
    final int first = GameMidlet.firstItemRow(text, items);
    if (GameCanvas.wasKeyPressed(1)) {
      if (items.length > 0) {
        GameMidlet.selection = Math.max(0, GameMidlet.selection - 1);
      } else {
        GameMidlet.scroll = Math.max(0, GameMidlet.scroll - 1);
      }
    } else if (GameCanvas.wasKeyPressed(2)) {
      if (items.length > 0) {
        GameMidlet.selection = Math.min(items.length - 1, GameMidlet.selection + 1);
      } else {
        GameMidlet.scroll =
          Math.max(0, Math.min(text.length - GameMidlet.visibleRows(), GameMidlet.scroll + 1));
      }
    } else if (GameCanvas.wasKeyPressed(16 | 64) && items.length > 0) {
      GameMidlet.choose(items[GameMidlet.selection]);
      return;
    } else if (GameCanvas.wasKeyPressed(128) && GameMidlet.canGoBack()) {
      if (GameMidlet.screen == 8) {
        GameCanvas.state = 10;
      } else {
        GameMidlet.openScreen(0, true);
      }
      return;
    }
    // The selected item is kept in view.
    if (items.length > 0) {
      final int row = first + GameMidlet.selection;
      if (row < GameMidlet.scroll) {
        GameMidlet.scroll = row;
      } else if (row >= GameMidlet.scroll + GameMidlet.visibleRows()) {
        GameMidlet.scroll = row - GameMidlet.visibleRows() + 1;
      }
    }
  }

  private static void choose(final int item) {
    final GameCanvas canvas = GameCanvas.instance;
    if (GameMidlet.screen == GameMidlet.CHAPTERS) {
      canvas.startGame(GameMidlet.selection);
      return;
    }
    switch (item) {
    case 2:
    case 3:
      GameCanvas.soundEnabled = (item == 2);
      canvas.loadSplash();
      break;
    case 5:
      if (GameCanvas.cheatChooseChapters) {
        GameMidlet.openScreen(GameMidlet.CHAPTERS, true);
      } else {
        canvas.startGame(0);
      }
      break;
    case 6:
      GameMidlet.openScreen(GameMidlet.HELP, true);
      break;
    case 7:
      try {
        BaseCanvas.handlePlatformRequest(0, GameCanvas.appProperty("ms-upSellUrl"));
      } catch (final Exception e) {
        GameCanvas.log("Cannot open " + GameCanvas.appProperty("ms-upSellUrl"));
      }
      break;
    case 8:
      GameCanvas.quit();
      break;
    case 9:
      GameCanvas.state = 10;
      break;
    case 4:
      canvas.returnToMenu();
      break;
    default:
      break;
    }
  }

  public static void paint(final Graphics g) {
    if (!GameMidlet.ready) {
      return;
    }
    final Sprite[] title = GameCanvas.instance.titleParts;
    if (title != null) {
      // The main menu lies over the title picture, tiled as on the title screen.
      for (int i = 0; i < title.length; i++) {
        title[i].draw(g, (i & 1) * title[0].width, (i >> 1) * title[0].height);
      }
    } else {
      GameCanvas.clearScreen(g, 0);
    }
    final int[] items = GameMidlet.items();
    final String[] text = GameMidlet.text();
    final int first = GameMidlet.firstItemRow(text, items);
    final int rows = first + items.length, height = GameCanvas.lineHeight;
    for (int row = GameMidlet.scroll, y = GameMidlet.TOP;
        row < rows && row < GameMidlet.scroll + GameMidlet.visibleRows(); row++, y += height) {
      final String label;
      if (row < text.length) {
        g.setColor(0xFFFFFF);
        label = text[row];
      } else if (row >= first) {
        final int item = row - first;
        if (item == GameMidlet.selection) {
          g.setColor(0x2040A0);
          g.fillRect(0, y, 208, height);
        }
        g.setColor((item == GameMidlet.selection) ? 0xFFFF00 : 0xFFFFFF);
        label = GameMidlet.getString(items[item])
            + ((GameMidlet.screen == GameMidlet.CHAPTERS) ? " " + (item + 1) : "");
      } else {
        continue;
      }
      GameCanvas.drawText(g, BaseCanvas.mainFont, label, 2, 104, y, 17);
    }
    // Each soft key is shown and labelled where it does something here.
    final boolean select = items.length > 0, back = GameMidlet.canGoBack();
    GameCanvas.paintSoftkeys(g, (select ? 2 : 0) | (back ? 1 : 0));
    final int icon = GameCanvas.tipIcons[0].width + 3;
    g.setColor(0xFFFFFF);
    if (GameCanvas.softkeysSwapped ? back : select) {
      GameCanvas.drawText(g, BaseCanvas.mainFont, BaseCanvas.getLeftSoftLabel(), 2, icon, 205, 64);
    }
    if (GameCanvas.softkeysSwapped ? select : back) {
      GameCanvas.drawText(g, BaseCanvas.mainFont, BaseCanvas.getRightSoftLabel(), 2, 208 - icon, 205,
          72);
    }
  }
}
