/*
 * Drives the game through the Emulator helper to check start-up. It covers the icons, bitmap font
 * height and JAD properties read at start, and the choice of language from the flag screen or
 * ms-multiLang. It also covers pausing when the canvas is hidden, key codes mapped to input bits
 * with the soft-key swap, and wrapping and measuring text with the system or bitmap font. Each
 * test first calls Emulator.start with JAD lines written as "name: value", then reads static
 * fields of GameCanvas and BaseCanvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
  @Test
  public void startLoadsIconsFontAndJadProperties() throws Exception {
    // ms-skPos 1 sets softkeysSwapped, ms-upSell 1 sets upSell, and ms-demoMode 30 ends up as the
    // canvas's finishGameTimeout.
    Emulator.start("ms-multiLang: 1", "ms-skPos: 1", "ms-upSell: 1", "ms-upSellUrl: http://localhost/",
        "ms-demoMode: 30");
    assertEquals(1, GameCanvas.state);
    assertEquals(2, GameCanvas.arrowIcons.length);
    assertEquals(5, GameCanvas.tipIcons.length);
    assertEquals(14, GameCanvas.tipIcons[4].width);
    assertEquals(10, GameMidlet.bitmapFontHeight);
    assertTrue(GameCanvas.softkeysSwapped && GameCanvas.upSell);
    assertEquals(30, Emulator.canvas.finishGameTimeout);
  }

  @Test
  public void languageComesFromTheFlagsOrTheJad() throws Exception {
    // With ms-multiLang 1 the game waits on the flag screen. A file name selects that file and
    // goes straight to state 6, and with no property the game uses lang.dat.
    Emulator.start("ms-multiLang: 1");
    // Left wraps from the first flag to the last, right wraps back and moves on to French.
    Emulator.press(Emulator.KEY_LEFT);
    Emulator.press(Emulator.KEY_RIGHT);
    Emulator.press(Emulator.KEY_RIGHT);
    Emulator.press(Emulator.SOFT_LEFT);
    assertEquals("/fr.dat", GameCanvas.languagePath);
    assertEquals("Haut/2", BaseCanvas.getUpLabel());
    assertEquals(6, GameCanvas.state);

    Emulator.start("ms-multiLang: de.dat");
    assertEquals("/de.dat", GameCanvas.languagePath);
    assertEquals(6, GameCanvas.state);

    Emulator.start();
    assertEquals("/lang.dat", GameCanvas.languagePath);
    assertEquals("Up/2", BaseCanvas.getUpLabel());
  }

  @Test
  public void hidingPausesAndAnyKeyResumes() throws Exception {
    Emulator.start();
    Emulator.canvas.hideNotify();
    Emulator.waitFor(() -> GameCanvas.state == 4);
    Emulator.canvas.showNotify();
    assertTrue(GameCanvas.pauseLines.length > 1);
    final Image screen = Emulator.screen();
    boolean text = false;
    // Scans the centre column of the 208-pixel-high screen for any non-zero pixel, which proves
    // the pause text was drawn.
    for (int y = 0; y < 208; y++) {
      text |= Emulator.pixel(screen, 104, y) != 0;
    }
    assertTrue("pause text drawn", text);
    // Any key resumes; '1' is simply the one pressed here, and it returns the game to state 6.
    Emulator.press('1');
    assertEquals(6, GameCanvas.state);
  }

  @Test
  public void keysMapToBitsAndSoftKeysSwap() throws Exception {
    Emulator.start("ms-multiLang: 1");
    final GameCanvas canvas = Emulator.canvas;
    // Each digit, '*', '#' and '0' gets one bit of its own, the two negative codes get 64 and 128,
    // and the unknown 'x' gets 4096. The game-action codes for UP and FIRE share the bits of '2'
    // and '5'.
    final int[] keys = {'2', '8', '4', '6', '5', -6, -7, '1', '3', '7', '9', '*', '#', '0', 'x',
        canvas.getKeyCode(Canvas.UP), canvas.getKeyCode(Canvas.FIRE)};
    final int[] bits = new int[keys.length];
    for (int i = 0; i < keys.length; i++) {
      bits[i] = canvas.mapKey(keys[i]);
    }
    assertArrayEquals(new int[] {1, 2, 4, 8, 16, 64, 128, 256, 512, 1024, 2048, 8192, 16384, 32768,
        4096, 1, 16}, bits);
    // The select icon sits at the left until the soft keys swap.
    assertEquals(0x50C850, Emulator.pixel(Emulator.screen(), 5, 200));

    Emulator.start("ms-multiLang: 1", "ms-skPos: 1");
    // With ms-skPos 1 the two negative codes exchange their bits.
    assertEquals(128, canvas.mapKey(-6));
    assertEquals(64, canvas.mapKey(-7));
    assertEquals(0x50C850, Emulator.pixel(Emulator.screen(), 200, 200));
    // Swapped, the right soft key chooses the flag.
    Emulator.press(Emulator.SOFT_RIGHT);
    assertEquals("/lang.dat", GameCanvas.languagePath);
    assertEquals("Back", BaseCanvas.getLeftSoftLabel());
    assertEquals("Select", BaseCanvas.getRightSoftLabel());
  }

  @Test
  public void wrapTextBreaksAtSpacesNewlinesAndOverlongWords() throws Exception {
    Emulator.start();
    final Font font = BaseCanvas.mainFont;
    // The width fits the first two words plus 2 pixels, so the third word starts a new line.
    assertArrayEquals(new String[] {"word word", "word"},
        GameCanvas.wrapText("word word word", font.stringWidth("word word") + 2, font));
    assertArrayEquals(new String[] {"a", "b c"}, GameCanvas.wrapText("a\nb c", 200, font));
    // A word wider than the line is split between characters, and text with no spaces, as in the
    // CJK case below, is broken the same way.
    assertArrayEquals(new String[] {"wo", "rd"},
        GameCanvas.wrapText("word", font.stringWidth("wo"), font));
    assertArrayEquals(new String[] {"\u4e00\u4e01", "\u4e02"},
        GameCanvas.wrapText("\u4e00\u4e01\u4e02", font.stringWidth("\u4e00\u4e01"), font));
  }

  @Test
  public void bitmapFontMeasuresAndDrawsWhenTheLanguageKeepsIt() throws Exception {
    Emulator.start("ms-multiLang: bitmap.dat");
    assertTrue(BaseCanvas.useBitmapFont);
    assertEquals(10, GameCanvas.lineHeight);
    // A space is 4 wide and each letter 6; lower case is measured as upper case.
    assertEquals(16, GameCanvas.textWidth(null, "ab "));
    // At 6 per letter and 4 per space, "AB " already measures 16, which exceeds the 14-pixel
    // limit, so the line breaks at the space.
    assertArrayEquals(new String[] {"AB", "CD"}, GameCanvas.wrapText("AB CD", 14, null));
    final Image image = Image.createImage(208, 208);
    GameCanvas.clearScreen(image.getGraphics(), 0);
    GameCanvas.drawText(image.getGraphics(), BaseCanvas.mainFont, "ab", 2, 104, 104, 1 | 2);
    // Centred, the two glyphs run from x 98 to 109, each with a clear column at its right.
    assertEquals(0xFFFFFF, Emulator.pixel(image, 98, 100));
    assertEquals(0, Emulator.pixel(image, 103, 100));
    assertEquals(0xFFFFFF, Emulator.pixel(image, 108, 108));
    assertEquals(0, Emulator.pixel(image, 110, 104));
    assertEquals(0, Emulator.pixel(image, 104, 98));
  }
}
