package game;

import unnamed.HG;

/** Thread that opens a URL through the MIDlet. */
public final class UrlOpener extends Thread
{
	/** The URL to open. */
	private String url = null;
	
	/** Creates a new UrlOpener for the given URL. */
	public UrlOpener(String url)
	{
		super();
		this.url = url;
	}
	
	/**
	 * Passes the URL to platformRequest, ignoring any failure.
	 */
	public final void run()
	{
		// platformRequest may block, which is why it runs on its own thread; failures are dropped.
		try { HG.midlet.platformRequest(this.url); }
		catch (Exception e) { }
		return;
	}
}
