import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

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
  private static byte[][] pakCache;

  public static String[] strings;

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
    if (id >= 0 && id < GameMidlet.pakCache.length) {
      GameMidlet.pakCache[id] = null;
    }
  }

  public static void resetCache() {
    if (GameMidlet.pakCache != null) {
      GameMidlet.pakCache = new byte[GameMidlet.pakCache.length][];
    }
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

  // The menus have an issue of their own; until then opening one only hands the canvas to it.
  public static void openMenu(final int id, final int selection) {
    GameCanvas.state = 6;
  }

  public static void openScreen(final int id, final boolean reset) {
    GameCanvas.state = 6;
  }

  public static void setMenuSelection(final int selection) {
  }

  public static void setMenuScroll(final int scroll) {
  }

  public static void setReady(final boolean ready) {
  }

  public static void onStringsLoaded() {
  }

  public static void update() {
  }

  public static void paint(final Graphics g) {
  }
}
