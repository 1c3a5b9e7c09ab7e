/*
 * Keeps a private ARGB copy of a sprite's pixels and draws it with drawRGB, applying a global
 * alpha level and a transform lazily, only when they differ from what the buffer already holds. On
 * the first partial-alpha draw the buffer either gets a per-pixel alpha mask or is reduced to
 * opaque pixels plus a transparent marker value; later changes are applied as deltas from that
 * state.
 */
import javax.microedition.lcdui.Graphics;

public class AlphaSprite extends MenuItem
{
  /**
   * Stored as a byte, so -1 means 255 (opaque) and 0 means invisible.
   */
  private byte alpha = -1;
  private byte appliedAlpha;
  private byte transform;
  private int[] pixels;
  private byte[] alphaMask;
  
  public AlphaSprite(MenuItem sprite)
  {
    sprite.attach(this);
    loadPixels(sprite);
  }
  
  private AlphaSprite()
  {
  }
  
  private void loadPixels(MenuItem sprite)
  {
    pixels = new int[width * height];
    sprite.image.getRGB(pixels, 0, width, sprite.srcX, sprite.srcY, width, height);
  }
  
  private void applyAlpha()
  {
    if (alpha == 0) return;
    int fullAlpha;
    if (appliedAlpha == 0)
    {
      fullAlpha = alpha & 0xFF;
      if (fullAlpha == 255) return;
      splitAlpha();
      appliedAlpha = -1;
    }
    if (alphaMask != null)
    {
      // Example: alpha 128 and mask 255 give 129 * 255 = 32895 shifted left by 16, whose top byte
      // is 128, so each mask value is scaled by (alpha + 1) / 256.
      fullAlpha = (alpha & 0xFF) + 1 << 16;
      for (int i = pixels.length - 1; i >= 0; i--) {
        pixels[i] = fullAlpha * (alphaMask[i] & 0xFF) & 0xFF000000 | pixels[i] & 0xFFFFFF;
      }
    } else
    {
      // Without a mask every kept pixel's alpha byte equals appliedAlpha, so XOR with the
      // difference sets it straight to alpha; pixels holding the transparent marker are skipped.
      fullAlpha = (alpha ^ appliedAlpha) << 24;
      for (int i = pixels.length - 1; i >= 0; i--) {
        if (pixels[i] != 16711935) {
          pixels[i] ^= fullAlpha;
        }
      }
    }
    appliedAlpha = alpha;
  }
  
  private void splitAlpha()
  {
    boolean complexAlpha = false;
    for (int i = pixels.length - 1; i >= 0; i--)
    {
      int pixelAlpha = pixels[i] >>> 24;
      if ((pixelAlpha != 0) && (pixelAlpha != 255))
      {
        complexAlpha = true;
        break;
      }
    }
    if (complexAlpha)
    {
      alphaMask = new byte[pixels.length];
      for (int i = pixels.length - 1; i >= 0; i--) {
        alphaMask[i] = ((byte)(pixels[i] >>> 24));
      }
    }
    else
    {
      for (int i = pixels.length - 1; i >= 0; i--)
      {
        int px = pixels[i];
        if ((px & 0xFF000000) != 0) {
          pixels[i] = -16777216 | px & 0xFFFFFF;
        } else {
          pixels[i] = 16711935;
        }
      }
    }
  }
  
  public void drawFrame(Graphics g, int x, int y, int frame)
  {
    if (alpha == 0) {
      return;
    }
    drawTransformed(g, x + getOffsetX(frame), y + getOffsetY(frame), frame);
  }
  
  private void drawTransformed(Graphics g, int x, int y, int transform)
  {
    if (this.transform != transform) {
      applyTransform(transform);
    }
    if (alpha != appliedAlpha) {
      applyAlpha();
    }
    g.drawRGB(pixels, 0, width, x, y, width, height, true);
  }
  
  public void setAlpha(int alpha)
  {
    this.alpha = ((byte)alpha);
  }
  
  public MenuItem asSprite()
  {
    return this;
  }
  
  private void applyTransform(int transform)
  {
    // The XOR of the stored and requested codes is passed, and the mask is transformed too so its
    // indexes stay aligned with pixels.
    MenuItem.transformPixels(pixels, width, height, this.transform ^ transform);
    if (alphaMask != null) {
      MenuItem.transformBytes(alphaMask, width, height, this.transform ^ transform);
    }
    this.transform = ((byte)transform);
  }
}
