package mellano.bpm.lite;

import java.io.Serializable;

/**
 * allows wrapper around the obj
 */
public abstract class ScoreForHistory implements Serializable
{
	private static final long serialVersionUID = 1L;
  public abstract Serializable getScoreObj();   
}
