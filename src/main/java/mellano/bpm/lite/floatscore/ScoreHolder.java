package mellano.bpm.lite.floatscore;

/**
 *	class ScoreHolder is a simple holder interface for scores backed by a float.
 */


public interface ScoreHolder {
	
	/**
	 * A float score, matching the FloatHolder total kept by the float policy.
	 */
	public float getScore();
	
	public void setScore(float score);
}
