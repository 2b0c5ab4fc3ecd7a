import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

/**
 * The play state of one chapter, which GameCanvas.startGame creates: the player walks over the
 * chapter's background while the game clock runs, and the items found are counted.
 */
public final class Game {
  public static final int CHAPTERS = 6;
  // Each chapter's background is bg<chapter>.png; this is its track's index in MusicPlayer.
  private static final int[] chapterTracks = {0, 2, 1, 4, 6, 3};
  private static final int SHELLS = 57, SPEED = 2, DAY = 86400000;

  // Game's art and data, released by GameCanvas.returnToMenu. Only the player's frames and the
  // chapter's background are loaded by this play state; resourceIds are their pack entries.
  public static int[] resourceIds = new int[0];
  public static boolean loaded;
  public static Sprite[] mapTiles, characterSprites, itemSprites, effectSprites, uiSprites,
      backgroundImages, portraitImages;
  public static byte[] mapLayers, mapObjects, animationData, dialogData, questData, npcData,
      itemData, shopData, eventData, pathData, collisionData;

  // Milliseconds added to the current time to give the game clock, and whether it just changed.
  public long timeOffset;
  public boolean timeChanged;

  long clock;
  private final long firstDay;
  private int frames;
  final int[] items = new int[64];
  // The player's position and frame: 0 down, 1 up, 2 left, 3 right.
  int x = 96, y = 92, facing;

  public Game(final int level) {
    final String background = "bg" + level + ".png";
    Game.characterSprites = new Sprite("player.png").split(4);
    Game.backgroundImages = new Sprite[] {new Sprite(background)};
    Game.resourceIds =
      new int[] {GameMidlet.resourceId("player.png"), GameMidlet.resourceId(background)};
    Game.loaded = true;
    this.clock = System.currentTimeMillis();
    this.firstDay = Game.localTime(this.clock) / Game.DAY;
    BaseCanvas.playSound(3, Game.chapterTracks[level]);
    GameCanvas.hideLoading();
  }

  private static long localTime(final long time) {
    return time + TimeZone.getDefault().getRawOffset();
  }

  public void update() {
    // The clock is read once a second, and at once when the time was changed.
    if (this.timeChanged || GameCanvas.frameCount % 20 == 0) {
      this.clock = System.currentTimeMillis() + this.timeOffset;
      this.timeChanged = false;
    }
    if (GameCanvas.cheatMenu) {
      return;
    }
    // The demo limit is in seconds of play, at 20 frames a second.
    if (GameCanvas.instance.finishGameTimeout != 0
        && ++this.frames >= GameCanvas.instance.finishGameTimeout * 20) {
      GameCanvas.instance.showDemoScreen();
      return;
    }
    final int step = GameCanvas.cheatFastWalk ? 2 * Game.SPEED : Game.SPEED;
    if (GameCanvas.isKeyDown(1)) {
      this.y -= step;
      this.facing = 1;
    }
    if (GameCanvas.isKeyDown(2)) {
      this.y += step;
      this.facing = 0;
    }
    if (GameCanvas.isKeyDown(4)) {
      this.x -= step;
      this.facing = 2;
    }
    if (GameCanvas.isKeyDown(8)) {
      this.x += step;
      this.facing = 3;
    }
    final Sprite player = Game.characterSprites[0];
    this.x = Math.max(0, Math.min(208 - player.width, this.x));
    this.y = Math.max(0, Math.min(208 - player.height, this.y));
    if (GameCanvas.wasKeyPressed(128)) {
      GameMidlet.openScreen(8, true);
    }
  }

  public void paint(final Graphics g) {
    Game.backgroundImages[0].draw(g, 0, 0);
    Game.characterSprites[this.facing].draw(g, this.x, this.y);
    final long time = Game.localTime(this.clock);
    final long seconds = time / 1000 % 86400;
    g.setColor(0xFFFFFF);
    GameCanvas.drawText(g, BaseCanvas.mainFont, GameMidlet.getString(12) + " "
        + (time / Game.DAY - this.firstDay + 1) + "  " + Game.twoDigits(seconds / 3600) + ":"
        + Game.twoDigits(seconds / 60 % 60) + ":" + Game.twoDigits(seconds % 60), 3, 4, 4, 20);
    GameCanvas.drawText(g, BaseCanvas.mainFont,
        GameMidlet.getString(13) + " " + this.items[Game.SHELLS], 3, 204, 4, 24);
    GameCanvas.paintSoftkeys(g, 1);
  }

  private static String twoDigits(final long n) {
    return ((n < 10) ? "0" : "") + n;
  }

  /**
   * Adds count of item id. The notice and delay the last two ask for are not shown in this play
   * state.
   */
  public void addItem(final int id, final int count, final boolean notify, final int delay) {
    this.items[id] += count;
  }

  /**
   * Draws s upper-cased with GameMidlet's bitmap font, placed by the anchors drawText handles.
   */
  public static void drawBitmapText(final Graphics g, final String s, int x, int y,
      final int anchor) {
    final String text = s.toUpperCase();
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= GameMidlet.bitmapTextWidth(text) >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= GameMidlet.bitmapTextWidth(text);
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= GameMidlet.bitmapFontHeight >> 1;
    } else if ((anchor & Graphics.BASELINE) != 0) {
      y -= GameMidlet.bitmapFontHeight;
    }
    for (int i = 0; i < text.length(); i++) {
      final int glyph = text.charAt(i) - GameMidlet.fontFirstChar;
      if (glyph >= 0 && glyph < GameMidlet.fontWidths.length) {
        g.drawRegion(GameMidlet.fontImage, GameMidlet.fontX[glyph], 0, GameMidlet.fontWidths[glyph],
            GameMidlet.bitmapFontHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
        x += GameMidlet.fontWidths[glyph];
      }
    }
  }
}
