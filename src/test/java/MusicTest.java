/*
 * Uses reflection on MusicPlayer's private static fields to check that the splash loads all seven
 * tracks, that each screen plays its own track, that pausing leaves no current player and that
 * sound off plays nothing. assertPlaying counts a track as playing only when three things hold: it
 * is the current player, it reports STARTED, and its media time changes over 300 ms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Runs with the sound-card stand-in of stubs/ on the class path.
 */
public class MusicTest {
  /**
   * Passes null as the instance, so this reads static fields only; setAccessible lets it reach
   * private ones.
   */
  private static Object musicField(final String name) throws Exception {
    final Field field = MusicPlayer.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  private static Player track(final int index) throws Exception {
    return ((Player[])MusicTest.musicField("players"))[index];
  }

  private static void assertPlaying(final int index) throws Exception {
    assertSame(MusicTest.track(index), MusicTest.musicField("currentPlayer"));
    assertEquals(Player.STARTED, MusicTest.track(index).getState());
    // The host reports STARTED even for a player it could not open; only a running sequencer
    // moves the media time.
    final long time = MusicTest.track(index).getMediaTime();
    Thread.sleep(300);
    assertNotEquals(time, MusicTest.track(index).getMediaTime());
  }

  @Test
  public void splashLoadsAllSevenTracks() throws Exception {
    Emulator.start();
    Emulator.press(Emulator.KEY_FIRE);
    final Player[] players = (Player[])MusicTest.musicField("players");
    assertEquals(7, players.length);
    for (int i = 0; i < players.length; i++) {
      // A player the host could not open on a sound line is left CLOSED.
      assertNotEquals(MusicPlayer.trackNames[i], Player.CLOSED, players[i].getState());
    }
  }

  @Test
  public void titlePlaysItsTrackAndAChapterItsOwn() throws Exception {
    Emulator.toMainMenu(true);
    MusicTest.assertPlaying(5);
    // Track 5 is the title's. Fire moves to state 10, which leaves the title's player REALIZED
    // rather than closed, and track 0 becomes current.
    Emulator.press(Emulator.KEY_FIRE);
    assertEquals(10, GameCanvas.state);
    assertEquals(Player.REALIZED, MusicTest.track(5).getState());
    MusicTest.assertPlaying(0);
  }

  @Test
  public void pauseStopsTheMusicAndResumingRestartsIt() throws Exception {
    Emulator.toMainMenu(true);
    Emulator.canvas.hideNotify();
    Emulator.waitFor(() -> GameCanvas.state == 4);
    assertNull(MusicTest.musicField("currentPlayer"));
    Emulator.canvas.showNotify();
    Emulator.press('1');
    assertEquals(6, GameCanvas.state);
    MusicTest.assertPlaying(5);
  }

  @Test
  public void soundOffPlaysNothing() throws Exception {
    // With sound off, the title still records its track number in currentMusic, but no player
    // becomes current.
    Emulator.toMainMenu(false);
    assertEquals(5, GameCanvas.currentMusic);
    assertNull(MusicTest.musicField("currentPlayer"));
    assertEquals(1, BaseCanvas.audioCommand(2));
  }
}
