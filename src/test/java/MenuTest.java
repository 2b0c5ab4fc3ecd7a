/*
 * Walks the menus in MicroEmulator from a fresh start: the sound choice, splash and title, help
 * text in a second language, the chapter cheat, Exit and the upsell link, checking the canvas
 * state and GameMidlet's screen after each key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
  @Test
  public void soundMenuLeadsThroughTheSplashToTheTitle() throws Exception {
    Emulator.start();
    assertEquals(9, GameMidlet.screen);
    // The sound menu opens with its second item, sound off, selected.
    assertEquals(1, GameMidlet.selection);
    Emulator.press(Emulator.KEY_FIRE);
    assertFalse(GameCanvas.soundEnabled);
    assertEquals(5, GameCanvas.state);
    // The splash gives way to the title after two seconds.
    Emulator.waitFor(() -> GameCanvas.state == 2);

    Emulator.start();
    // Up selects sound on, and the left soft key then chooses it like fire; the next left soft
    // presses skip the splash and leave the title.
    Emulator.press(Emulator.KEY_UP);
    Emulator.press(Emulator.SOFT_LEFT);
    assertTrue(GameCanvas.soundEnabled);
    assertEquals(5, GameCanvas.state);
    Emulator.press(Emulator.SOFT_LEFT);
    assertEquals(2, GameCanvas.state);
    Emulator.press(Emulator.SOFT_LEFT);
    assertEquals(6, GameCanvas.state);
    assertEquals(0, GameMidlet.screen);
  }

  @Test
  public void helpShowsTheControlsInTheChosenLanguage() throws Exception {
    Emulator.start("ms-multiLang: 1");
    Emulator.press(Emulator.KEY_RIGHT);
    Emulator.press(Emulator.KEY_FIRE);
    Emulator.press(Emulator.KEY_FIRE);
    Emulator.waitFor(() -> GameCanvas.state == 2);
    Emulator.press(Emulator.SOFT_LEFT);
    // In the main menu without upsell the second item is Help, screen 1; its lines are
    // getString(6) and the key labels, one per row.
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_FIRE);
    assertArrayEquals(new String[] {"Aide", "Haut/2", "Bas/8", "Gauche/4", "Droite/6", "Valider/5"},
        GameMidlet.helpLines);
    assertEquals(1, GameMidlet.screen);
    Emulator.press(Emulator.SOFT_RIGHT);
    assertEquals(0, GameMidlet.screen);
  }

  @Test
  public void chooseChaptersCheatStartsTheChosenChapter() throws Exception {
    Emulator.toMainMenu(false);
    Emulator.cheat('9');
    assertTrue(GameCanvas.cheatChooseChapters);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(2, GameMidlet.screen);
    // Two downs select the third chapter, index 2, which startGame loads as bg2.png.
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(10, GameCanvas.state);
    assertEquals(GameMidlet.resourceId("bg2.png"), Game.resourceIds[1]);
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    Emulator.toMainMenu(false);
    assertTrue(MIDletBridge.getMIDletContext(GameCanvas.midlet) != null);
    // Without the upsell properties the third item is Exit.
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_DOWN);
    // Unlike press, this waits for no frames, which a quitting MIDlet may no longer run.
    Emulator.canvas.keyPressed(Emulator.KEY_FIRE);
    Emulator.waitFor(() -> MIDletBridge.getMIDletContext(GameCanvas.midlet) == null);
    assertFalse(GameCanvas.running);
  }

  @Test
  public void upsellItemOpensTheJadUrl() throws Exception {
    final Vector<String> messages = new Vector<String>();
    // The test sees the platform request only through the emulator's messages, collected here.
    Message.addListener(new MessageListener() {
      public void showMessage(final int level, final String title, final String text,
          final Throwable throwable) {
        messages.addElement(text);
      }
    });
    Emulator.start("ms-multiLang: lang.dat", "ms-upSell: 1", "ms-upSellUrl: http://localhost/full");
    Emulator.press(Emulator.KEY_FIRE);
    Emulator.press(Emulator.SOFT_LEFT);
    Emulator.press(Emulator.SOFT_LEFT);
    // Fire turns sound off, the soft keys pass splash and title, and with upsell on the third item
    // is the link, string 7.
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_FIRE);
    Emulator.waitFor(() -> messages.size() > 0);
    assertTrue(messages.elementAt(0).endsWith("http://localhost/full"));
    assertTrue(GameCanvas.running);
  }
}
