/*
 * Holds one drawable region of an image sheet plus an offset, drawn with Graphics.drawRegion under
 * transform t & 7. initItems gives a group one shared image; setData then fills each item's
 * geometry, and drawing adds an offset from SpriteFrames for the transform. Static helpers apply
 * the same transform bits to raw pixel or byte buffers in place.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* one image part: a region of a sheet and its anchor offset
*/
public class MenuItem
{
  public Image image;
  public int srcX;
  public int srcY;
  public int width;
  public int height;
  public int x;
  public int y;
  
  public static void initItems(MenuItem[] items, int imageId, byte[] palette)
  {
    Image img = ResourceLoader.loadImage(imageId, palette);
    for (int i = items.length - 1; i >= 0; i--) {
      items[i].image = img;
    }
  }
  
  public void setData(short[] v)
  {
    // x and y stay signed, while the source rectangle is read unsigned, so a stored -1 becomes
    // 65535. The whole-image fallback needs the image set first, as initItems does.
    x = v[0];
    y = v[1];
    srcX = v[2] & 0xFFFF;
    srcY = v[3] & 0xFFFF;
    width = v[4] & 0xFFFF;
    height = v[5] & 0xFFFF;
    // group 1 absent: the whole sheet
    if ((width | height) == 0 && image != null)
    {
      width = image.getWidth();
      height = image.getHeight();
    }
  }
  
  public void draw(Graphics g, int x, int y, int t)
  {
    drawFrame(g, x, y, t);
  }
  
  public void drawFrame(Graphics g, int x, int y, int t)
  {
    if (width > 0 && height > 0) {
      g.drawRegion(image, srcX, srcY, width, height, t & 7, x + getOffsetX(t), y + getOffsetY(t), Graphics.TOP | Graphics.LEFT);
    }
  }
  
  public int getOffsetX(int t)
  {
    return SpriteFrames.flipX(x, y, width, height, t);
  }
  
  public int getOffsetY(int t)
  {
    return SpriteFrames.flipY(x, y, width, height, t);
  }
  
  public void attach(MenuItem target)
  {
    target.image = image;
    target.srcX = srcX;
    target.srcY = srcY;
    target.width = width;
    target.height = height;
    target.x = x;
    target.y = y;
  }
  
  /**
  * source index of pixel k of a w x h buffer transformed by t (flips, then transpose: h wide)
  */
  private static int source(int k, int w, int h, int t)
  {
    // Bit 1 reverses rows, bit 2 reverses columns and bit 4 swaps the output axes: w 3, h 2, t 1
    // sends output 0 to source 3, and t 4 sends output 1 to source 3.
    int i = (t & 4) != 0 ? k % h : k / w;
    int j = (t & 4) != 0 ? k / h : k % w;
    return ((t & 1) != 0 ? h - 1 - i : i) * w + ((t & 2) != 0 ? w - 1 - j : j);
  }
  
  public static void transformPixels(int[] argb, int w, int h, int t)
  {
    // Copies into a temporary array because every output pixel reads the untouched original.
    int[] c = new int[w * h];
    System.arraycopy(argb, 0, c, 0, c.length);
    for (int k = c.length - 1; k >= 0; k--) {
      argb[k] = c[source(k, w, h, t)];
    }
  }
  
  public static void transformBytes(byte[] a, int w, int h, int t)
  {
    byte[] c = new byte[w * h];
    System.arraycopy(a, 0, c, 0, c.length);
    for (int k = c.length - 1; k >= 0; k--) {
      a[k] = c[source(k, w, h, t)];
    }
  }
  
  public static MenuItem fromImage(Image img, boolean b, int i)
  {
    MenuItem item = new MenuItem();
    item.image = img;
    item.width = img.getWidth();
    item.height = img.getHeight();
    return item;
  }
  
  /**
  * a translucent copy (alpha v of 255) with the same geometry
  */
  public MenuItem scale(int v)
  {
    AlphaSprite a = new AlphaSprite(this);
    a.setAlpha(v);
    return a;
  }
}
