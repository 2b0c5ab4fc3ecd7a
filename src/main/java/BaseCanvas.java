/*
 * Full-screen game canvas base that turns device key codes into bit flags, builds labels for those
 * keys, and routes numbered audio and platform commands. Its visibility callbacks set shared pause
 * and suspend flags in GameCanvas, and the music code checks the suspend flag before starting
 * playback. Key mapping and soft-key labels both follow GameCanvas.softkeysSwapped, so they stay
 * consistent.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends javax.microedition.lcdui.game.GameCanvas {
  public static boolean active = true;
  public static boolean useBitmapFont = true;

  public static final byte[] codesA = {
      -4, 4
  };
  public static final byte[] codesB = {
      -9, 4
  };
  public static final byte[] codesC = {
      3, 1, 0, 1
  };
  public static final byte[] codesD = {
      8, 0, 0, 0, 8, 15, 0, 0, 1, 16,
      -6, 0, 15, 16, 6, 0
  };
  public static final byte[] codesE = {
      -7, 9
  };

  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
  public static final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_SMALL);
  public static final int smallFontHeight = BaseCanvas.smallFont.getHeight(), mainFontHeight = BaseCanvas.mainFont
      .getHeight();

  /**
   * Single shared instance, used by playSound for the non-static play and ensureStarted calls.
   */
  private static MusicPlayer music = new MusicPlayer();

  public BaseCanvas() {
    // Passing false keeps ordinary key events delivered alongside the polled key state.
    super(false);
    this.setFullScreenMode(true);
  }

  public void paint(final Graphics g) {
  }

  /**
   * showNotify clears only the suspended flag, so the pause request set here stays in place after
   * the canvas returns.
   */
  public final void hideNotify() {
    GameCanvas.pauseRequested = true;
    GameCanvas.suspended = true;
  }

  public final void showNotify() {
    GameCanvas.suspended = false;
  }

  /**
   * Each key gets its own power-of-two flag, and unmatched keys fall through to 4096. Digit keys
   * are tested before getGameAction so they keep their flags, while pound, star and zero come
   * after it, so a game action on them wins. Example: KEY_NUM1 gives 256, and KEY_NUM5 gives 16,
   * the same flag as FIRE.
   */
  public final int mapKey(final int keyCode) {
    if (keyCode == KEY_NUM5) {
      return 16;
    }

    // soft keys swap sides when the layout is mirrored
    if (keyCode == -6 || keyCode == -21) {
      return (GameCanvas.softkeysSwapped) ? 128 : 64;
    } else if (keyCode == -7 || keyCode == -22) {
      return (GameCanvas.softkeysSwapped) ? 64 : 128;
    }

    if (keyCode == KEY_NUM2) {// up
      return 1;
    }
    if (keyCode == KEY_NUM8) {// down
      return 2;
    }
    if (keyCode == KEY_NUM4) {// left
      return 4;
    }
    if (keyCode == KEY_NUM6) {// right
      return 8;
    }

    if (keyCode == KEY_NUM1) {
      return 256;
    }
    if (keyCode == KEY_NUM3) {
      return 512;
    }
    if (keyCode == KEY_NUM7) {
      return 1024;
    }
    if (keyCode == KEY_NUM9) {
      return 2048;
    }

    switch (super.getGameAction(keyCode)) {
    case UP:
      return 1;
    case LEFT:
      return 4;
    case RIGHT:
      return 8;
    case DOWN:
      return 2;
    case FIRE:
      return 16;
    default:
      break;
    }

    if (keyCode == KEY_POUND) {
      return 16384;
    }
    if (keyCode == KEY_STAR) {
      return 8192;
    }
    if (keyCode == KEY_NUM0) {
      return 32768;
    }

    return 4096;
  }

  /**
   * Each label adds the digit key that mapKey also accepts for that action, so up reads as its
   * text plus "/2".
   */
  public static String getUpLabel() {
    return GameMidlet.getString(30) + "/2";
  }

  public static String getDownLabel() {
    return GameMidlet.getString(31) + "/8";
  }

  public static String getLeftLabel() {
    return GameMidlet.getString(32) + "/4";
  }

  public static String getRightLabel() {
    return GameMidlet.getString(33) + "/6";
  }

  public static String getSelectLabel() {
    return GameMidlet.getString(34) + "/5";
  }

  public static String getLeftSoftLabel() {
    return (GameCanvas.softkeysSwapped) ? GameMidlet.getString(36) : GameMidlet.getString(35);
  }

  public static String getRightSoftLabel() {
    return (GameCanvas.softkeysSwapped) ? GameMidlet.getString(35) : GameMidlet.getString(36);
  }

  public static int audioCommand(final int command) {
    return BaseCanvas.playSound(command, 0);
  }

  /**
   * Command 0 loads the players, 1 stops playback, 2 tries to resume the remembered track and
   * returns 0 only when that restart fails, and 3 plays track arg; any other command does nothing
   * and returns 0.
   */
  public static int playSound(final int command, final int arg) {
    switch (command) {
    case 0:
      // The pack is loaded first because the players read their tracks through GameMidlet.
      GameMidlet.openPak("/res_0.pak");
      MusicPlayer.loadPlayers();
      break;
    case 1:
      MusicPlayer.stop();
      break;
    case 2:
      return (BaseCanvas.music.ensureStarted()) ? 1 : 0;
    case 3:
      BaseCanvas.music.play(arg);
      break;
    default:
      break;
    }
    return 0;
  }

  /**
   * Only command 0 forwards the link to the midlet; exceptions from that call propagate to the
   * caller.
   */
  public static int handlePlatformRequest(final int command, final String link) throws Exception {
    switch (command) {
    case 0:
      GameCanvas.midlet.platformRequest(link);
      break;
    default:
      break;
    }
    return 0;
  }

}
