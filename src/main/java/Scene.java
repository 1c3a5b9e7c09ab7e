import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
* MMAPI sound: one clip per slot, one clip sounding at a time.
* The player is made when the slot is played (a stopped MicroEmulator player is closed,
* and its setLoopCount starts playback), so every MMAPI call is guarded: no sound, no crash.
*/
public class Scene implements AudioPlayer
{
  private byte[][] clips;
  private int[] loops;
  private Player player;
  private boolean enabled;
  private int volume = 100;
  
  public Scene(BattleField game, int slots)
  {
    clips = new byte[slots][];
    loops = new int[slots];
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  /**
  * loads clip id into slot; loop -1 = forever, 1 = once
  */
  public void playTone(int slot, int id, int loop, int channel)
  {
    try
    {
      clips[slot] = ResourceLoader.getBytes(id);
      loops[slot] = loop;
    }
    catch (Throwable t) {}
  }
  
  /**
  * stops the sounding clip and, when enabled, plays slot
  */
  public void playSample(int channel, int slot)
  {
    stopSound(-1);
    try
    {
      byte[] b = clips[slot];
      if (enabled && b.length > 0)
      {
        player = Manager.createPlayer(new ByteArrayInputStream(b), b[0] == 'M' ? "audio/midi" : b[0] == '#' ? "audio/amr" : "audio/x-wav");
        player.realize();
        if (loops[slot] != 1) {
          player.setLoopCount(loops[slot]);
        }
        setChannelVolume(0, volume);
        player.start();
      }
    }
    catch (Throwable t) {}
  }
  
  public void stopSound(int channel)
  {
    try
    {
      player.close();
    }
    catch (Throwable t) {}
    player = null;
  }
  
  public void setChannelVolume(int channel, int volume)
  {
    this.volume = volume;
    try
    {
      ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
    }
    catch (Throwable t) {}
  }
  
  public void shutdown()
  {
    stopSound(-1);
  }
}
