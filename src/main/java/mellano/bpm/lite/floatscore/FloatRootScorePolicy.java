package mellano.bpm.lite.floatscore;

import mellano.bpm.lite.LStr;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteScorePolicy;
import mellano.bpm.lite.ScoreForHistory;
import mellano.bpm.lite.ScoredParamHist;
import mellano.bpm.lite.TypedMapFocus;
import mellano.core.CoreRuntimeException;
import mellano.epi.util.params.FloatHolder;

import java.util.Map;

/**
 *	class FloatRootScorePolicy defines a scoring policy that returns a FloatScoreForHistory as its ScoreForHistory.
 *  It uses a float represented as %FloatHolder in the Root LiteProcInst's typedmap to store the total score for the flow.  
 */
public class FloatRootScorePolicy extends LiteScorePolicy {
	/**
	 * The score always lives in the root instance's map, so every sub-flow of one tree adds to the
	 * same total; the root focus must be a TypedMapFocus or the cast fails.
	 */
	private Map getTypedMap(LiteProcInst procInst) {
		LiteProcInst rootPi = procInst.getRootLiteProcInst();
		TypedMapFocus foc = (TypedMapFocus) rootPi.getFocus();
		return foc.getMap();
	}
	
	private FloatHolder getScoreHolder(LiteProcInst procInst) {
		Map map = getTypedMap(procInst);
		// Looks up "Score" first and then "score"; if neither key is present the result is null
		// and callers dereference it.
		Object valObj = map.get(getScoreTypedMapKey());
		// fall back to the lowercase key when no entry exists under the typed map key
		if (valObj == null) {
			valObj = map.get("score");
		}
		return (FloatHolder) valObj;
	}
	
	@Override
	public String getScoreTypedMapKey() {
		return "Score";
	}
	
	@Override
	public String getScoreTypedMapValueType() {
		return FloatHolder.class.getName();
	}
	
	@Override
	public void incrementScore(LiteProcInst procInst, Object delta) {
		FloatHolder fh = getScoreHolder(procInst);
		// Non-numeric deltas are rejected, and any Number is narrowed to float, so a long or
		// double delta can lose precision.
		if (delta instanceof Number) {
			Number deltaNum = (Number) delta;
			fh.value += deltaNum.floatValue();
		} else {
			throw new CoreRuntimeException(LStr.make("expScoreNumericMismatch", getClass().getName(), String.valueOf(delta)));
		}
	}

	@Override
	public ScoreForHistory getScoreForHistory(LiteProcInst procInst) {
		// Snapshots the current value into a new bean, so later increments do not change a
		// recorded history entry.
		return new FloatScoreForHistory(getScoreHolder(procInst).value);
	}

	@Override
	public Class<FloatScoreForHistory> getScoreClass() {
		return FloatScoreForHistory.class;
	}
	
	@Override
	public void incrementScoredParamForHistory(ScoredParamHist score, Object delta) {
		FloatScoreForHistory fsfh;
		// Null-checks getScore() but then reads getScoreForHistory(), creating and attaching a
		// zero-valued bean on first use.
		if (score.getScore() == null) {
			fsfh = new FloatScoreForHistory();
			score.setScoreForHistory(fsfh);
		} else {
			fsfh = (FloatScoreForHistory) score.getScoreForHistory();
		}
		
		if (delta instanceof Number) {
			Number deltaNum = (Number) delta;
			// Adds in float, so 0.1f added ten times gives about 1.0000001 rather than exactly 1.
			fsfh.setScore(fsfh.getScore() + deltaNum.floatValue());
		} else {
			throw new CoreRuntimeException(LStr.make("expScoreNumericMismatch", getClass().getName(), String.valueOf(delta)));
		}		
	}
}
