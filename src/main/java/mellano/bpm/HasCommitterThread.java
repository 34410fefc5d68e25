package mellano.bpm;

/**
 * String object which tracks which thread has a lock on this instance.
 */
public interface HasCommitterThread
{
	/**
	 * Returns the committer thread recorded on this instance.
	 */
	public String getCommitterThread();
	public void setCommitterThread(String committer);
}
