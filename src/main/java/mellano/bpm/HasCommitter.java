package mellano.bpm;

/**
 * String object which tracks which user has a lock on this instance.
 */
public interface HasCommitter
{
	/**
	 * Returns the committer recorded on this instance.
	 */
	public String getCommitter();
	public void setCommitter(String committer);
}
