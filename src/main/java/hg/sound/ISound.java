/*
 * Contract for a sound backend that loads, starts and stops sounds by index, pauses and resumes
 * them, and applies volume and play requests.
 */
package hg.sound;

public interface ISound
{
	public void load(int sound);
	
	public void play(int sound);
	
	public void stop(int sound);
	
	public void pauseAll();
	
	public void resumeAll();
	
	public void reconcile();
	
	public void handleRequest(int priority, int sound);
	
	public void refreshVolume();
}
