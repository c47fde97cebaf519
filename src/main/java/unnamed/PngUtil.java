/*
 * Two helpers. split cuts a string at a separator character. patchPalette walks the chunks of PNG
 * bytes, rewrites colours inside the palette chunk in place, and then recomputes that chunk's
 * CRC-32 through crc32. crc32 builds its lookup table on the first call and reuses it afterwards.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class PngUtil {

  public PngUtil() {
  }
  private static int[] crcTable;

  static {
    new Random();
  }

  /**
   * Empty pieces come back as null, so "a,,b" gives {"a", null, "b"}, a trailing separator adds a
   * final null, and "" gives {null}.
   */
  public static String[] split(String s, char c) {
    Vector v = new Vector();
    int i = 0;
    int i0 = 0;
    while((i0 = s.indexOf(c, i)) >= 0) {
      String s0 = s.substring(i, i0);
      if(s0.equals("")) {
          s0 = null;
      }
      v.addElement(s0);
      i = i0 + 1;
    }
    String s0 = s.substring(i, s.length());
    if(s0.equals("")) {
        s0 = null;
    }
    v.addElement(s0);
    String[] result = new String[v.size()];
    for(int x = 0; x < result.length; ++x) {
      result[x] = (String)v.elementAt(x);
    }
    return result;
  }

  // Overwrites palette entries in the PLTE chunk and rewrites its CRC.
  public static boolean patchPalette(byte[] data, short[][] colors) {
    // Starts at offset 8 to skip the PNG signature; each chunk is a 4-byte length, a 4-byte type,
    // the data, then a 4-byte CRC.
    int pos = 8;
    while(pos < data.length) {
      int length = (data[pos] << 24) + (data[pos + 1] << 16) + (data[pos + 2] << 8) + (data[pos + 3] & 255);
      if(data[pos + 4] == 80 && data[pos + 5] == 76 && data[pos + 6] == 84 && data[pos + 7] == 69) {
        int start = pos + 8;
        for(int n = 0; n < colors.length; ++n) {
          // Each colors row is {paletteIndex, red, green, blue}, and each palette entry takes 3
          // bytes, so index 5 starts 15 bytes into the chunk data.
          int entry = start + colors[n][0] * 3;
          data[entry] = (byte)(colors[n][1] & 255);
          data[entry + 1] = (byte)(colors[n][2] & 255);
          data[entry + 2] = (byte)(colors[n][3] & 255);
        }
        // The CRC covers the type and the data, which is length + 4 bytes from pos + 4, and it is
        // stored big-endian right after the data.
        long crc = crc32(data, pos + 4, length + 4);
        int crcPos = pos + 8 + length;
        data[crcPos] = (byte)(int)((crc & -16777216L) >> 24);
        data[crcPos + 1] = (byte)(int)((crc & 16711680L) >> 16);
        data[crcPos + 2] = (byte)(int)((crc & 65280L) >> 8);
        data[crcPos + 3] = (byte)(int)(crc & 255L);
        return true;
      }

      // Skips the length, type, data and CRC fields; returns false once the end is reached without
      // finding the palette chunk.
      pos = pos + 8 + length + 4;
    }

    return false;
  }

  /**
   * Table-driven reflected CRC-32 as PNG uses it: the register starts at all ones and is inverted
   * at the end, and the long mask keeps the result unsigned in 32 bits.
   */
  private static long crc32(byte[] data, int offset, int length) {
    if(crcTable == null) {
      crcTable = new int[256];

      for(int n = 0; n < 256; ++n) {
        int value = n;
        int bit = 8;
        while(--bit >= 0) {
          if((value & 1) != 0) {
            value = -306674912 ^ value >>> 1;
            continue;
          }
          value >>>= 1;
        }

        crcTable[n] = value;
      }
    }

    int crc = -1;
    while(--length >= 0) {
      crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
    }

    return (long)(~crc) & 4294967295L;
  }
}
