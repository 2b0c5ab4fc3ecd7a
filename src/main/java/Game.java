import javax.microedition.lcdui.Graphics;

/**
 * The play state that GameCanvas.startGame creates. It has an issue of its own; until then only
 * its members are declared.
 */
public final class Game {
  public static final int CHAPTERS = 6;

  public static int[] resourceIds = new int[0];
  public static boolean loaded;
  public static Sprite[] mapTiles, characterSprites, itemSprites, effectSprites, uiSprites,
      backgroundImages, portraitImages;
  public static byte[] mapLayers, mapObjects, animationData, dialogData, questData, npcData,
      itemData, shopData, eventData, pathData, collisionData;

  public long timeOffset;
  public boolean timeChanged;

  public Game(final int level) {
  }

  public void update() {
  }

  public void paint(final Graphics g) {
  }

  public void addItem(final int id, final int count, final boolean notify, final int delay) {
  }

  public static void drawBitmapText(final Graphics g, final String s, final int x, final int y,
      final int anchor) {
  }
}
