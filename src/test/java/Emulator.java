import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator without a window, as the host starts it, and drives the
 * canvas through its own key callbacks.
 */
final class Emulator {
  static GameCanvas canvas;

  /**
   * Starts the MIDlet with a JAD of these "name: value" lines, once the loading of the last start
   * is over and the canvas has left its first state.
   */
  static void start(final String... properties) throws Exception {
    // The game's classes need the emulator's device before they load, so only a later start
    // quits the last one and sets back the statics it left to what a new device starts with.
    if (Emulator.canvas != null) {
      GameCanvas.quit();
      Thread.sleep(300);
      BaseCanvas.useBitmapFont = true;
      GameCanvas.softkeysSwapped = GameCanvas.upSell = GameCanvas.cheatMenu = false;
      GameCanvas.cheatChooseChapters = GameCanvas.cheatFastWalk = false;
      GameCanvas.soundEnabled = true;
      GameCanvas.currentMusic = -1;
      GameMidlet.strings = null;
      GameCanvas.state = -1;
    }
    final File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    final Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
    out.write("MIDlet-1: Game, , GameMidlet\n");
    for (final String property : properties) {
      out.write(property + "\n");
    }
    out.close();
    Headless.main(new String[] {"--resizableDevice", "208", "208", "--propertiesjad",
        jad.getPath(), "--rms", "memory", "--appclassloader", "system", "GameMidlet"});
    waitFor(() -> GameCanvas.state > 0 && !GameCanvas.loading);
    canvas = GameCanvas.instance;
  }

  static void waitFor(final BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
    }
    if (!condition.getAsBoolean()) {
      throw new AssertionError("timed out in state " + GameCanvas.state);
    }
  }

  static void frames(final int count) throws Exception {
    final int end = GameCanvas.frameCount + count;
    waitFor(() -> GameCanvas.frameCount >= end);
  }

  /**
   * Presses and releases a key, then lets two frames run.
   */
  static void press(final int keyCode) throws Exception {
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
    frames(2);
  }

  static void hold(final int keyCode, final int frameCount) throws Exception {
    canvas.keyPressed(keyCode);
    frames(frameCount);
    canvas.keyReleased(keyCode);
    frames(1);
  }

  /**
   * Starts in English with the given JAD properties and goes to the main menu, with sound on or
   * off.
   */
  static void toMainMenu(final boolean sound, final String... properties) throws Exception {
    final String[] jad = new String[properties.length + 1];
    System.arraycopy(properties, 0, jad, 1, properties.length);
    jad[0] = "ms-multiLang: lang.dat";
    start(jad);
    if (sound) {
      press(KEY_UP);
    }
    press(KEY_FIRE);
    waitFor(() -> GameCanvas.state == 2);
    press(SOFT_LEFT);
    waitFor(() -> GameCanvas.state == 6);
  }

  /**
   * Opens the cheat menu, presses the given keys in it and leaves it.
   */
  static void cheat(final int... keys) throws Exception {
    for (final int key : new int[] {'#', '4', '6', '4', '4', '6', '6', '#'}) {
      press(key);
    }
    for (final int key : keys) {
      press(key);
    }
    press('#');
  }

  static Image screen() {
    final Image image = Image.createImage(208, 208);
    canvas.paint(image.getGraphics());
    return image;
  }

  static int pixel(final Image image, final int x, final int y) {
    final int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  static final int KEY_UP = '2', KEY_DOWN = '8', KEY_LEFT = '4', KEY_RIGHT = '6', KEY_FIRE = '5',
      SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
