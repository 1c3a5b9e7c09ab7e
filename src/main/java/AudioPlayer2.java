/**
 * Wraps a single static 16-channel Scene sound engine shared by all instances, choosing which
 * channels to set up from the renderer's sound-effects and music flags. The constructor builds the
 * engine, so later calls can dereference it; resetAudio stops and shuts down the current engine
 * before building a new one. Playback goes through channel 0: playSound, stopSound and switchMusic
 * enable the engine from a renderer flag, play a sample index there and record it in playState.
 */
public class AudioPlayer2
  implements GameConstants
{
  private static AudioPlayer soundEngine;
  public BattleField game;
  public static byte playState = -1;
  public static byte pendingStop = 0;
  public static byte mode = 0;
  public static boolean sfxEnabled = false;
  public static boolean musicEnabled = false;
  /**
   * Volume step; setChannelVolume gets ten times this, so the default 9 sends 90 to channel 0.
   */
  public static int volumeLevel = 9;
  
  public AudioPlayer2(BattleField midlet)
  {
    game = midlet;
    initChannels();
  }
  
  public void resetAudio()
  {
    if (soundEngine != null)
    {
      stopAll();
      soundEngine.shutdown();
    }
    // Both flags on selects every channel, effects only selects the default set, and any case with
    // effects off, even with music on, falls to the minimal set.
    if ((game.renderer.soundEffectsOn) && (game.renderer.musicOn)) {
      initAllChannels();
    } else if (game.renderer.soundEffectsOn) {
      initDefaultChannels();
    } else {
      initMinimalChannels();
    }
  }
  
  public void setChannelVolume(int channel, int volume)
  {
    soundEngine.setChannelVolume(channel, volume);
  }
  
  public void initChannels()
  {
    soundEngine = new Scene(game, 16);
    soundEngine.playTone(0, 22533, 1, 0);
    soundEngine.playTone(1, 22529, 1, 0);
    soundEngine.playTone(14, 27651, 1, 0);
    soundEngine.playTone(15, 27648, 1, 0);
    setChannelVolume(0, volumeLevel * 10);
  }
  
  public void initMinimalChannels()
  {
    soundEngine = new Scene(game, 16);
    soundEngine.playTone(1, 22529, 1, 0);
    soundEngine.playTone(14, 27651, 1, 0);
    soundEngine.playTone(15, 27648, 1, 0);
    // Unlike the other sets, channels 2 to 6 here are passed -1 rather than 1 as the third
    // argument.
    soundEngine.playTone(2, 4096, -1, 0);
    soundEngine.playTone(3, 4097, -1, 0);
    soundEngine.playTone(4, 4098, -1, 0);
    soundEngine.playTone(5, 4099, -1, 0);
    soundEngine.playTone(6, 4100, -1, 0);
    setChannelVolume(0, volumeLevel * 10);
  }
  
  public void initAllChannels()
  {
    soundEngine = new Scene(game, 16);
    soundEngine.playTone(1, 22529, 1, 0);
    soundEngine.playTone(14, 27651, 1, 0);
    soundEngine.playTone(15, 27648, 1, 0);
    soundEngine.playTone(2, 4096, 1, 0);
    soundEngine.playTone(3, 4097, 1, 0);
    soundEngine.playTone(4, 4098, 1, 0);
    soundEngine.playTone(5, 4099, 1, 0);
    soundEngine.playTone(6, 4100, 1, 0);
    soundEngine.playTone(11, 27652, 1, 0);
    soundEngine.playTone(7, 22528, 1, 0);
    soundEngine.playTone(8, 22532, 1, 0);
    soundEngine.playTone(9, 22530, 1, 0);
    soundEngine.playTone(10, 22531, 1, 0);
    soundEngine.playTone(13, 27649, 1, 0);
    soundEngine.playTone(12, 27650, 1, 0);
    setChannelVolume(0, volumeLevel * 10);
  }
  
  public void initDefaultChannels()
  {
    soundEngine = new Scene(game, 16);
    soundEngine.playTone(1, 22529, 1, 0);
    soundEngine.playTone(14, 27651, 1, 0);
    soundEngine.playTone(15, 27648, 1, 0);
    soundEngine.playTone(11, 27652, 1, 0);
    soundEngine.playTone(7, 22528, 1, 0);
    soundEngine.playTone(8, 22532, 1, 0);
    soundEngine.playTone(9, 22530, 1, 0);
    soundEngine.playTone(10, 22531, 1, 0);
    soundEngine.playTone(13, 27649, 1, 0);
    soundEngine.playTone(12, 27650, 1, 0);
    setChannelVolume(0, volumeLevel * 10);
  }
  
  public void onStateChanged(int state)
  {
  }
  
  public void playSound(int index)
  {
    // Does nothing, leaving playState unchanged, while music is off.
    if (game.renderer.musicOn)
    {
      soundEngine.setEnabled(game.renderer.musicOn);
      soundEngine.playSample(0, index);
      playState = ((byte)index);
    }
  }
  
  public void stopSound()
  {
    soundEngine.setEnabled(game.renderer.musicOn);
    soundEngine.playSample(0, 0);
    playState = 0;
  }
  
  public void switchMusic(int state)
  {
    // State 0 follows the sound-effects flag, any other value the music flag; sample 1 is played
    // either way.
    if (state == 0) {
      soundEngine.setEnabled(game.renderer.soundEffectsOn);
    } else {
      soundEngine.setEnabled(game.renderer.musicOn);
    }
    soundEngine.playSample(0, 1);
    playState = 1;
  }
  
  public void stopAll()
  {
    pendingStop = 0;
    // Skipped when no engine exists yet or both flags are off; pendingStop is cleared regardless.
    if ((soundEngine != null) && ((game.renderer.musicOn) || (game.renderer.soundEffectsOn))) {
      soundEngine.stopSound(-1);
    }
  }
}
