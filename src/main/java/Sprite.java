/*
 * Plays one sequence of a SpriteFrames set: setFrames or setSequence resets it to step 0, advance
 * moves it through the per-step times in stepTimes, and paint draws the current step. setSequence
 * needs frames set, and a sequence with no steps never runs or draws.
 */
import javax.microedition.lcdui.Graphics;

/**
* plays the sequences of a SpriteFrames set; time in ms
*/
public class Sprite
{
  private SpriteFrames frames;
  private int sequence;
  private int first;
  private int steps;
  private int step;
  private int time;
  private boolean running;
  private int anchor;
  private int x;
  private int y;
  
  public void setFrames(SpriteFrames f)
  {
    frames = f;
    setSequence(0);
  }
  
  public void setSequence(int s)
  {
    sequence = s;
    first = frames.getStartIndex(s);
    steps = frames.sequences[s] & 1023;
    step = 0;
    time = 0;
    running = steps > 0;
  }
  
  public int getSequence()
  {
    return sequence;
  }
  
  public int getFrame()
  {
    return frames.stepData[first + step] >>> 22;
  }
  
  public void setAnchor(int anchor)
  {
    this.anchor = anchor;
  }
  
  public void setX(int x)
  {
    this.x = x;
  }
  
  public void setY(int y)
  {
    this.y = y;
  }
  
  /**
  * advances the time by dt
  *
  * @return false once the last step's time has run out
  */
  public boolean advance(int dt)
  {
    if (!running) return false;
    time += dt;
    int d;
    // With steps of 50 ms and dt 60, step 1 is reached with 10 ms carried over; on the last step,
    // running turns false and the sprite stays there.
    while ((d = frames.stepTimes[first + step] & 0xFF) <= time)
    {
      if (step + 1 >= steps)
      {
        running = false;
        break;
      }
      time -= d;
      step++;
    }
    return running;
  }
  
  public void paint(Graphics g)
  {
    if (steps > 0)
    {
      int a = frames.stepData[first + step];
      // The step word packs the frame in its top 10 bits, then signed 10-bit x and y offsets, then
      // 2 transform bits that are XORed with anchor.
      frames.drawFrame(g, a >>> 22, x + (a << 10 >> 22), y + (a << 20 >> 22), (a & 3) ^ anchor);
    }
  }
}
