/*
 * Drives whole games through Emulator: each test starts from the main menu, plays chapter 0 and
 * checks the Game's fields, the canvas state and the pack cache after walking, cheats, the in-game
 * menu and the demo limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {
  /**
   * Fire on the main menu's first item starts chapter 0 when the chapter cheat is off, which state
   * 10 confirms.
   */
  private static Game newGame(final String... properties) throws Exception {
    Emulator.toMainMenu(false, properties);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(10, GameCanvas.state);
    return Emulator.canvas.game;
  }

  @Test
  public void playerWalksFasterWithTheCheatAndStaysOnScreen() throws Exception {
    final Game game = GameTest.newGame();
    int x = game.x;
    Emulator.hold(Emulator.KEY_RIGHT, 10);
    final int normal = game.x - x;
    // SPEED moves 2 pixels a frame, so 10 held frames give about 20; the range allows for a frame
    // more or less around the hold.
    assertTrue("walked " + normal, normal >= 16 && normal <= 24);
    Emulator.cheat('1');
    assertTrue(GameCanvas.cheatFastWalk);
    x = game.x;
    Emulator.hold(Emulator.KEY_RIGHT, 10);
    final int fast = game.x - x;
    assertTrue("walked " + fast, fast >= 36 && fast <= 48);
    // Fast walk is still on, so 60 frames would run past the edge; the clamp stops y at 208 minus
    // the frame height, which this expects to be 24.
    Emulator.hold(Emulator.KEY_DOWN, 60);
    assertEquals(208 - 24, game.y);
    assertEquals(0, game.facing);
  }

  @Test
  public void cheatMenuAddsShellsAndSkipsTime() throws Exception {
    final Game game = GameTest.newGame();
    Emulator.cheat('3', '2', '4', '6', '8');
    assertFalse(GameCanvas.cheatMenu);
    assertEquals(300, game.items[57]);
    final long offset = 86400000 + 3600000 + 60000 + 1000;
    assertEquals(offset, game.timeOffset);
    // The clock is read about once a second, so it trails now plus the offset by less than 2
    // seconds.
    final long shown = game.clock - System.currentTimeMillis();
    assertTrue("clock ahead by " + shown, shown > offset - 2000 && shown <= offset);
  }

  @Test
  public void inGameMenuContinuesOrReturnsToTheMainMenuReleasingTheGame() throws Exception {
    GameTest.newGame();
    Emulator.press(Emulator.SOFT_RIGHT);
    assertEquals(6, GameCanvas.state);
    assertEquals(8, GameMidlet.screen);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(10, GameCanvas.state);
    final int[] ids = Game.resourceIds;
    assertTrue(Game.loaded && GameMidlet.pakCache[ids[0]] != null);
    // The right soft key reopens the in-game menu; down selects its second item, which returns to
    // the main menu and must drop the game's sprites and cached pack entries.
    Emulator.press(Emulator.SOFT_RIGHT);
    Emulator.press(Emulator.KEY_DOWN);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(6, GameCanvas.state);
    assertEquals(0, GameMidlet.screen);
    assertFalse(Game.loaded);
    assertNull(Game.characterSprites);
    assertNull(GameMidlet.pakCache[ids[0]]);
    assertNull(GameMidlet.pakCache[ids[1]]);
    assertNull(Emulator.canvas.game);
  }

  @Test
  public void demoModeEndsTheGameOnTheDemoScreen() throws Exception {
    GameTest.newGame("ms-demoMode: 1");
    Emulator.waitFor(() -> GameCanvas.state == 6);
    assertEquals(7, GameMidlet.screen);
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(0, GameMidlet.screen);
  }
}
