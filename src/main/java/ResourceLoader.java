/*
 * Loads one resource pack at a time into static arrays and serves entries from it as byte copies,
 * streams, PNG images or decoded sprite-part lists. An id holds the pack number above bit 10 and
 * the entry index in its low 10 bits; each accessor calls ensureLoaded first, which replaces the
 * current pack when the number differs, then locates the entry by summing the sizes before it.
 * Images can be decoded with a substitute palette swapped into the PNG's PLTE chunk.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{
  private static ResourceLoader instance;
  public static int loadedPack = -1;
  public static int[] sizes;
  public static byte[] data;
  public static byte[] flags;
  public static boolean[] flagBits;
  public static byte[] bitDepths;
  public static short[] values;
  /**
   * Set by findChunk to the distance from an entry's start to its PLTE data; swapPalette reads it.
   */
  private static int offset;
  private static StringBuffer pathBuilder = new StringBuffer(8);
  
  private static ResourceLoader getInstance()
  {
    if (instance == null) {
      instance = new ResourceLoader();
    }
    return instance;
  }
  
  private ResourceLoader() {}
  
  public static MenuItem[] loadMenuParts(int id)
  {
    return loadParts(id, null);
  }
  
  public static MenuItem[] loadParts(int id, byte[] palette)
  {
    MenuItem[] sprites;
    try
    {
      DataInputStream in = openStream(id);
      char paletteId = in.readChar();
      // header byte, not used
      in.readByte();
      byte[] d = new byte[in.readShort() - 4];
      char flags = in.readChar();
      int rawCount = in.readChar();
      in.readFully(d);
      sprites = null;
      if (flagBits == null)
      {
        flagBits = new boolean[17];
        bitDepths = new byte[10];
        values = new short[10];
      }
      int count = rawCount & 0xFFF;
      for (int i = 0; i < 16; i++) {
        // A clear flag bit marks its field as present or wide, so the array holds the inverted
        // bits.
        flagBits[i] = ((flags >> i & 0x1) == 0);
      }
      // field width per value: 0 = absent, 1 = byte, 2 = short
      int flagIndex = 5;int depthIndex = 0;
      // Ten values come in groups of 2, 4 and 4; bit k enables group k, and when enabled each
      // value takes the next flag from bit 5 on to choose short (bit clear) or byte width, so
      // disabled groups consume no width flags.
      for (int k = 0; k < 3; k++) {
        for (int j = 0; j < (k == 0 ? 2 : 4); j++) {
          bitDepths[(depthIndex++)] = 
            (byte)(flagBits[k] ? 
            (flagBits[(flagIndex++)] ? 2 : 1) : 0);
        }
      }
      sprites = new MenuItem[count];
      for (int i = 0; i < count; i++) {
        sprites[i] = new MenuItem();
      }
      MenuItem.initItems(sprites, paletteId, palette);
      for (int i = 0; i < count; i++)
      {
        int src = 0;
        for (int j = 0; j < values.length; j++)
        {
          int val = 0;
          int b = bitDepths[j] - 1;
          if (b >= 0)
          {
            // Values are stored column by column, each field being an array over all items.
            // Example: count 3, short width, item 1 reads at src + 2, and src then moves to src +
            // 2 + 4 = src + 6, the next column's start.
            int ofs = src + (i << b);
            if (b == 0)
            {
              val = d[ofs];
              // Byte fields 0, 1, 6 and 7 stay sign-extended; the rest are read unsigned.
              if ((j > 1) && (j != 6) && (j != 7)) {
                val &= 0xFF;
              }
            }
            else
            {
              val = ((d[ofs] & 0xFF) << 8 | d[(ofs + 1)] & 0xFF);
            }
            src = ofs + (count - i << b);
          }
          values[j] = ((short)val);
        }
        // values is one shared buffer overwritten for each item, so setData receives the same
        // array every time.
        sprites[i].setData(values);
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return sprites;
  }
  
  public static Image decodeImage(byte[] image, int offset, int len)
  {
    return Image.createImage(image, offset, len);
  }
  
  public static Image getImage(int id)
  {
    return loadImage(id, null);
  }
  
  public static Image loadImage(int id, byte[] palette)
  {
    Image image = null;
    ensureLoaded(id);
    int index = id & 0x3FF;
    int offset = getOffset(index);
    // Swapping twice puts the substitute palette in place only during decoding: the second call
    // restores the pack data and leaves the caller's palette array as it was.
    swapPalette(data, offset, palette);
    image = decodeImage(data, offset, sizes[index]);
    swapPalette(data, offset, palette);
    return image;
  }
  
  private static void swapPalette(byte[] data, int offset, byte[] palette)
  {
    if (palette != null)
    {
      DataInputStream in = newDataStream(data, offset, data.length - offset);
      try
      {
        if (findChunk(in) != -1)
        {
          int i = 0; for (int j = offset + ResourceLoader.offset; i < palette.length; i++)
          {
            byte aux = data[j];
            data[(j++)] = palette[i];
            palette[i] = aux;
          }
        }
      }
      catch (Exception e) {}
    }
  }
  
  private static int findChunk(DataInputStream in)
    throws IOException
  {
    // Skips the 8-byte PNG signature; offset then tracks where the next chunk's data begins.
    in.skip(8L);
    offset = 8;
    int len = -1;
    for (;;)
    {
      len = in.readInt();
      int name = in.readInt();
      offset += 8;
      // PNG chunk "PLTE"
      if (1347179589 == name) {
        break;
      }
      // PNG chunk "IEND"
      if (1229278788 == name) {
        return -1;
      }
      in.skip(len + 4);
      offset += len + 4;
    }
    return len;
  }
  
  public static byte[] getBytes(int id)
  {
    ensureLoaded(id);
    id &= 0x3FF;
    byte[] buf = new byte[sizes[id]];
    System.arraycopy(data, getOffset(id), buf, 0, buf.length);
    return buf;
  }
  
  public static DataInputStream openStream(int id)
  {
    ensureLoaded(id);
    id &= 0x3FF;
    return newDataStream(data, getOffset(id), sizes[id]);
  }
  
  public static int getOffset(int id)
  {
    int offset = 0;
    // Example: sizes {10, 20, 30} and index 2 give 10 + 20 = 30.
    while (--id >= 0) {
      offset += sizes[id];
    }
    return offset;
  }
  
  private static String buildPath(int packId, int id)
  {
    pathBuilder.setLength(0);
    pathBuilder.append('/');
    pathBuilder.append("RP");
    pathBuilder.append(packId);
    if (id != -1)
    {
      pathBuilder.append("part");
      pathBuilder.append(id);
    }
    pathBuilder.append(".rp");
    return pathBuilder.toString();
  }
  
  public static void ensureLoaded(int id)
  {
    id >>= 10;
    // Pack number 0 never triggers loading, keeping whatever pack is already resident.
    if ((id == 0) || (id == loadedPack)) {
      return;
    }
    // Clears the previous pack before reading the new one, so the old arrays are released even if
    // loading fails.
    loadPack(null);
    if (id > 0)
    {
      try
      {
        String filename = buildPath(id, -1);
        InputStream in = getInstance().getClass().getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(in);
        loadPack(dis);
        dis.close();
      }
      catch (Exception e) {}
    }
    loadedPack = id;
  }
  
  public static boolean loadPack(DataInputStream in)
  {
    sizes = null;
    flags = null;
    data = null;
    if (in == null)
    {
      loadedPack = -1;
      return false;
    }
    loadedPack = 0;
    try
    {
      // Precedence makes this (1 + bit) << 1, so the low bit of the first byte selects 2- or
      // 4-byte sizes, read big-endian.
      int bytesPerEntry = 1 + (in.read() & 0x1) << 1;
      int entryCount = in.readChar();
      int tempSize = bytesPerEntry * entryCount;
      byte[] temp = new byte[tempSize];
      in.readFully(temp);
      sizes = new int[entryCount];
      int offset = 0;
      for (int i = 0; i < entryCount; i++)
      {
        for (int byteIndex = bytesPerEntry - 1; byteIndex >= 0; byteIndex--) {
          sizes[i] |= (0xFF & temp[(offset++)]) << (byteIndex << 3);
        }
      }
      flags = new byte[entryCount];
      in.readFully(flags);
      int bufferSize = in.readInt();
      data = new byte[bufferSize];
      in.readFully(data);
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  public static void flushCache()
  {
    loadPack(null);
  }
  
  public static SpriteFrames createPairedFrames(int partsId, int framesId)
  {
    SpriteFrames item = SpriteFrames.load(framesId);
    item.setParts(loadMenuParts(partsId));
    return item;
  }
  
  public static SpriteFrames createFrames(int id)
  {
    return SpriteFrames.load(id);
  }
  
  public static DataInputStream newDataStream(byte[] data, int offset, int length)
  {
    return new DataInputStream(new ByteArrayInputStream(data, offset, length));
  }
}
