import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build tool, not part of the game: packs every file of a folder into one pack in the format
 * GameMidlet.openPak reads. Run as: java build/Pack.java FOLDER PACK
 */
public class Pack {
  public static void main(final String[] args) throws Exception {
    final File[] files = new File(args[0]).listFiles();
    Arrays.sort(files);
    int offset = 2;
    for (final File file : files) {
      offset += 2 + file.getName().getBytes("UTF-8").length + 8;
    }
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
    final File pack = new File(args[1]);
    pack.getParentFile().mkdirs();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pack))) {
      out.writeShort(files.length);
      for (final File file : files) {
        final byte[] bytes = Files.readAllBytes(file.toPath());
        out.writeUTF(file.getName());
        out.writeInt(offset + data.size());
        out.writeInt(bytes.length);
        data.write(bytes);
      }
      data.writeTo(out);
    }
  }
}
