/*
 * Implements the scoring policy as a no-op: every increment is ignored, and every getter returns
 * null, so no score key, value type, score class or history value is ever produced.
 */
package mellano.bpm.lite.floatscore;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteScorePolicy;
import mellano.bpm.lite.ScoreForHistory;
import mellano.bpm.lite.ScoredParamHist;

/**
 *	class NullScorePolicy is a Score policy that produces nothing. 
 */


public class NullScorePolicy extends LiteScorePolicy {

	@Override
	public String getScoreTypedMapKey() {
		return null;
	}

	@Override
	public String getScoreTypedMapValueType() {
		return null;
	}

	@Override
	public void incrementScore(LiteProcInst procInst, Object delta) {
		// nothing
	}

	public void initScore(LiteProcInst procInst) {
		// nothing
	}

	/**
	 * Returns null instead of an empty history value, so callers get no score at all.
	 */
	@Override
	public ScoreForHistory getScoreForHistory(LiteProcInst procInst) {
		return null;
	}

	@Override
	public Class getScoreClass() {
		return null;
	}
	
	@Override
	public void incrementScoredParamForHistory(ScoredParamHist score, Object delta) {
		// nothing
	}
}
