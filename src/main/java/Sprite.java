/*
 * Wraps an LCDUI image, or one rectangular frame of it, and draws it at a position. split produces
 * frame sprites that share the parent's Image and differ only in their region offsets. draw uses
 * plain drawImage for a whole untransformed image and drawRegion otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
  public short width, height;

  public Image image;

  /**
   * -1 marks a sprite that covers the whole image rather than a frame region.
   */
  public int regionX = -1, regionY = -1;

  private int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;

  public Sprite() {
  }

  public Sprite(final String name) {
    this.loadImage(GameMidlet.loadResource(name));
  }

  public Sprite(final byte[] rawImage, final String name) {
    this.loadImage(rawImage);
  }

  public Sprite(final byte[] rawImage) {
    this.loadImage(rawImage, 0, rawImage.length);
  }
  
  /**
   * System.gc runs first to free memory before decoding; on failure image stays null and the size
   * stays 0.
   */
  private void loadImage(final byte[] rawImage) {
    try {
      System.gc();
      this.image = Image.createImage(rawImage, 0, rawImage.length);
      this.width = (short)this.image.getWidth();
      this.height = (short)this.image.getHeight();
    } catch (final Exception e) {
    }
  }
  
  private void loadImage(final byte[] rawImage, final int offset, final int length) {
    try {
      System.gc();
      this.image = Image.createImage(rawImage, offset, length);
      this.width = (short)this.image.getWidth();
      this.height = (short)this.image.getHeight();
    } catch (final Exception e) {
    }
  }

  private Sprite(final Sprite src, final int frameX, final int frameY, final int width,
      final int height) {
    this.width = (short)width;
    this.height = (short)height;
    this.image = src.image;
    // Offsets are frame position times frame size, e.g. frameX 2 with width 16 starts at x 32.
    this.regionX = frameX * this.width;
    this.regionY = frameY * this.height;
  }

  /**
   * Cuts the sheet into the given number of frames side by side.
   */
  public final Sprite[] split(final int frames) {
    // Integer division drops leftover pixels: width 100 cut into 6 frames gives 16-pixel columns.
    return this.splitColumns(this.width / frames);
  }

  public final Sprite[] splitColumns(final int columnWidth) {
    return this.split(columnWidth, this.height);
  }

  public final Sprite[] split(final int columnWidth, final int rowHeight) {
    // Frames are filled row by row, so a 64x32 sheet cut at 16x16 gives 4 columns and 2 rows, with
    // index 5 at column 1, row 1.
    final int columns = this.width / columnWidth, rows = this.height / rowHeight;
    final Sprite[] frames = new Sprite[columns * rows];
    int index = 0;
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < columns; x += 1) {
        frames[index++] = new Sprite(this, x, y, columnWidth, rowHeight);
      }
    }
    return frames;
  }

  public final void draw(final Graphics g, final int x, final int y) {
    this.draw(g, x, y, this.transform);
  }

  public final void draw(final Graphics g, final int x, final int y, final int transform) {
    if (this.regionX == -1 && transform == javax.microedition.lcdui.game.Sprite.TRANS_NONE) {
      g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
    } else {
      // Region defaults are written back, so after the first transformed draw of a whole image,
      // later draws also take the drawRegion path.
      if (this.regionX == -1) {
        this.regionX = 0;
      }
      if (this.regionY == -1) {
        this.regionY = 0;
      }
      g.drawRegion(this.image, this.regionX, this.regionY, this.width, this.height, transform, x, y,
          Graphics.LEFT | Graphics.TOP);
    }
  }
}
