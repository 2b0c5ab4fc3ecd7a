/*
 * Offers one mixer through the MixerProvider service, built as a dynamic proxy, whose only lines
 * are source data lines that swallow the audio written to them. Each handler answers calls by
 * method name. Calls that neither the subclass nor SilentLine answer throw
 * UnsupportedOperationException.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Device stand-in, not part of the game: a sound card for machines that have none. It is a
 * javax.sound.sampled mixer whose one kind of source line takes the audio written to it and
 * discards it at the line's own rate, so the JDK's synthesizer and sequencer run as on a real
 * card. The mixer and its lines answer only the calls the JDK makes of them.
 */
public final class SilentMixerProvider extends MixerProvider {
  private static final Mixer.Info INFO =
    new Mixer.Info("Silent mixer", "stubs", "Discards audio at its rate", "1") {
    };

  private static final Line.Info LINE = new Line.Info(SourceDataLine.class);

  private static final Mixer MIXER = (Mixer)Proxy.newProxyInstance(
      SilentMixerProvider.class.getClassLoader(), new Class[] {Mixer.class}, new SilentMixer());

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {SilentMixerProvider.INFO};
  }

  public Mixer getMixer(final Mixer.Info info) {
    if (info == null || info == SilentMixerProvider.INFO) {
      return SilentMixerProvider.MIXER;
    }
    throw new IllegalArgumentException("Not this provider's mixer: " + info);
  }

  /**
   * Answers the calls of Line that the mixer and its lines share, or returns this for others.
   */
  private abstract static class SilentLine implements InvocationHandler {
    boolean open;

    public Object invoke(final Object proxy, final Method method, final Object[] args)
        throws Exception {
      final String name = method.getName();
      if (name.equals("open")) {
        this.open = true;
      } else if (name.equals("close")) {
        this.open = false;
      } else if (name.equals("isOpen")) {
        return Boolean.valueOf(this.open);
      } else if (name.equals("getControls")) {
        return new Control[0];
      } else if (name.equals("isControlSupported")) {
        return Boolean.FALSE;
      } else if (name.equals("getControl")) {
        throw new IllegalArgumentException("No controls");
      } else if (name.equals("hashCode")) {
        return Integer.valueOf(System.identityHashCode(proxy));
      } else if (name.equals("equals")) {
        return Boolean.valueOf(proxy == args[0]);
      } else if (name.equals("toString")) {
        return this.getClass().getName();
      } else if (!name.endsWith("LineListener")) {
        return this;
      }
      return null;
    }
  }

  private static final class SilentMixer extends SilentLine {
    public Object invoke(final Object proxy, final Method method, final Object[] args)
        throws Exception {
      final String name = method.getName();
      final boolean source = args != null && args.length == 1 && args[0] instanceof Line.Info
          && ((Line.Info)args[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
      if (name.equals("getMixerInfo")) {
        return SilentMixerProvider.INFO;
      } else if (name.equals("getLineInfo")) {
        return new Line.Info(Mixer.class);
      } else if (name.equals("getSourceLineInfo")) {
        return (args == null || source) ? new Line.Info[] {SilentMixerProvider.LINE}
            : new Line.Info[0];
      } else if (name.equals("getTargetLineInfo")) {
        return new Line.Info[0];
      } else if (name.equals("isLineSupported")) {
        return Boolean.valueOf(source);
      } else if (name.equals("getLine")) {
        if (!source) {
          throw new IllegalArgumentException("Only source lines: " + args[0]);
        }
        return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(),
            new Class[] {SourceDataLine.class}, new SilentSourceLine());
      } else if (name.equals("getMaxLines")) {
        return Integer.valueOf(source ? AudioSystem.NOT_SPECIFIED : 0);
      } else if (name.equals("getSourceLines") || name.equals("getTargetLines")) {
        return new Line[0];
      } else if (name.equals("isSynchronizationSupported")) {
        return Boolean.FALSE;
      }
      final Object answer = super.invoke(proxy, method, args);
      if (answer == this) {
        throw new UnsupportedOperationException(name);
      }
      return answer;
    }
  }

  private static final class SilentSourceLine extends SilentLine {
    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private int bufferSize;
    private boolean running;
    private long frames;

    public Object invoke(final Object proxy, final Method method, final Object[] args)
        throws Exception {
      final String name = method.getName();
      final int frameSize = this.format.getFrameSize();
      if (name.equals("open")) {
        this.format = (args == null) ? this.format : (AudioFormat)args[0];
        this.bufferSize = (args != null && args.length > 1) ? ((Integer)args[1]).intValue()
            : (int)this.format.getFrameRate() / 2 * this.format.getFrameSize();
      } else if (name.equals("write")) {
        // The audio is dropped, taking as long as the line would take to play it.
        final int length = ((Integer)args[2]).intValue();
        this.frames += length / frameSize;
        // Unlike a real line, write blocks for the full playing time of the bytes. For example,
        // 17640 bytes at 44100 Hz, 16-bit stereo (frame size 4) sleep 100 ms.
        Thread.sleep(length * 1000L / (long)(frameSize * this.format.getFrameRate()));
        return Integer.valueOf(length);
      } else if (name.equals("start") || name.equals("stop")) {
        this.running = name.equals("start");
        return null;
      } else if (name.equals("isRunning") || name.equals("isActive")) {
        return Boolean.valueOf(this.running);
      } else if (name.equals("getFormat")) {
        return this.format;
      } else if (name.equals("getBufferSize") || name.equals("available")) {
        // available returns the whole buffer size every time, where a real line gives the space
        // left to write without blocking.
        return Integer.valueOf(this.bufferSize);
      } else if (name.equals("getFramePosition")) {
        return Integer.valueOf((int)this.frames);
      } else if (name.equals("getLongFramePosition")) {
        return Long.valueOf(this.frames);
      } else if (name.equals("getMicrosecondPosition")) {
        return Long.valueOf((long)(this.frames * 1000000L / this.format.getFrameRate()));
      } else if (name.equals("getLevel")) {
        return Float.valueOf(AudioSystem.NOT_SPECIFIED);
      } else if (name.equals("getLineInfo")) {
        return new DataLine.Info(SourceDataLine.class, this.format);
      } else if (name.equals("drain") || name.equals("flush")) {
        // drain returns at once, where a real line blocks until its buffered data has played.
        return null;
      }
      final Object answer = super.invoke(proxy, method, args);
      if (answer == this) {
        throw new UnsupportedOperationException(name);
      }
      return answer;
    }
  }
}
