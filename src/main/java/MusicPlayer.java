/*
 * Plays MIDI tracks bundled as resources, keeping one MMAPI Player per track and at most one
 * current player at a time. loadPlayers must run before play, which records the requested looping
 * track in GameCanvas.currentMusic even when sound is off or the app is suspended. ensureStarted
 * later uses that record to resume playback.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
  private static Player[] players;

  private static Player currentPlayer;

  public static String[] trackNames = {
      "beach.mid",// 0
      "cave.mid",// 1
      "forest.mid",// 2
      "heart.mid",// 3
      "mountain.mid",// 4
      "title.mid"// 5
      , "tribal.mid"// 6
  };

  private static boolean[] loopTrack = {
      true// 0
      , true// 1
      , true// 2
      , true// 3
      , true// 4
      , true// 5
      , true// 6
  };

  private static int[] trackIndex = {
      0// 0
      , 1// 1
      , 2// 2
      , 3// 3
      , 4// 4
      , 5// 5
      , 6// 6
      , 7// 7
      , 8// 8
      , 9// 9
      , 10// 10
  };

  /**
   * Players are built from the resource bytes in name order; an exception stops the loop and
   * leaves the remaining entries null.
   */
  public static void loadPlayers() {
    try {
      MusicPlayer.players = new Player[MusicPlayer.trackNames.length];
      for (int i = 0; i < MusicPlayer.players.length; i++) {
        MusicPlayer.players[i] =
          Manager.createPlayer(
            new ByteArrayInputStream(
              GameMidlet.loadResource(MusicPlayer.trackNames[i])), "audio/midi");
      }
    } catch (final Exception e1) {
    }
  }

  public final void play(final int index) {
    final int track = MusicPlayer.trackIndex[index];
    if (index >= MusicPlayer.trackNames.length) {
      return;
    }
    // Non-looping tracks store -1 so ensureStarted will not replay them.
    GameCanvas.currentMusic = (MusicPlayer.loopTrack[track]) ? track : -1;
    if (!GameCanvas.soundEnabled || GameCanvas.suspended) {
      return;
    }

    try {
      // The previous player is stopped and deallocated first so only one track sounds at a time.
      stop();
      currentPlayer = MusicPlayer.players[track];
      // A loop count of -1 repeats without end in MMAPI, and 1 plays once.
      MusicPlayer.currentPlayer.setLoopCount((MusicPlayer.loopTrack[track]) ? -1 : 1);
      MusicPlayer.currentPlayer.start();
    } catch (final Exception e1) {
    }
  }

  public static void stop() {
    try {
      if (currentPlayer != null) {
        currentPlayer.stop();
        currentPlayer.deallocate();
        currentPlayer = null;
      }
    } catch (final Exception e1) {
    }
  }

  public final boolean ensureStarted() {
    final int index = GameCanvas.currentMusic;
    // Example: currentMusic 3 with its player stopped calls play(3) and reports whether it is now
    // started; when there is nothing to resume the answer is true.
    if (GameCanvas.soundEnabled && index != -1 && !isStarted()) {
      play(index);
      return isStarted();
    }

    return true;
  }

  /**
   * Check whether the player was started or not
   * @return <code>true</code> if the central player object was started
   */
  private static boolean isStarted() {
    return MusicPlayer.currentPlayer != null && MusicPlayer.currentPlayer.getState() == Player.STARTED;
  }
}
