/**
* the interface for all audio players
*/
public interface AudioPlayer 
{
	/**
	 * playTone, playSample, stopSound and setChannelVolume all take an int channel, so calls aimed
	 * at one channel can be matched up.
	 */
	void setEnabled(boolean enabled);

    	void playTone(int tone, int duration, int volume, int channel);

	void playSample(int sample, int channel);

    	void stopSound(int channel);
    
    	void setChannelVolume(int channel, int volume);
    
    	void shutdown();

}
