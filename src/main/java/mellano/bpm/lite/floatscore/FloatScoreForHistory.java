/*
 * Holds a single float score as a history value that can be serialized; the score property is set
 * through the JAXB-annotated setter, and getScoreObj wraps the current value in a new FloatHolder.
 */
package mellano.bpm.lite.floatscore;

import mellano.bpm.lite.ScoreForHistory;
import mellano.epi.util.params.FloatHolder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 *	class FloatScoreForHistory is a simple bean that is used to record ParamHistScored
 *  in %LiteProcInstHistory's. 
 */


public class FloatScoreForHistory extends ScoreForHistory {
	private static final long serialVersionUID = 1L;

	private float m_Score;
	
	public FloatScoreForHistory() { }
	
	public FloatScoreForHistory(float score) {
		m_Score = score;
	}
	
	@XmlAttribute
	public void setScore(float score) {
		m_Score = score;
	}
	
	public float getScore() {
		return m_Score;
	}

	/**
	 * Prints only the number, so a score of 2.5f gives "2.5".
	 */
	@Override
	public String toString() {
		return String.valueOf(m_Score);
	}
	
	@Override
	public Serializable getScoreObj() {
		return new FloatHolder(m_Score);
	}
}
