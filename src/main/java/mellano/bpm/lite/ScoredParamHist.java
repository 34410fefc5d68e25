/*
 * Extends the name and value entry with a score, supplied through a ScoreForHistory wrapper, and
 * with a link to another ParamHist. getScore unwraps the wrapper, and its XmlTransient mark keeps
 * that derived score property out of JAXB binding.
 */
package mellano.bpm.lite;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

public class ScoredParamHist extends ParamHist
{
	private static final long serialVersionUID = 1L;
	private ScoreForHistory m_ScoreForHist;
   private ParamHist m_OtherParamHist;

   @XmlTransient
   public Serializable getScore()
   {
      // With no wrapper set, the result is null rather than an exception; otherwise it is whatever
      // getScoreObj returns.
      if( m_ScoreForHist == null )
         return null;

      return m_ScoreForHist.getScoreObj();
   }

   public void setScoreForHistory( ScoreForHistory scoreForHist )
   {
      this.m_ScoreForHist = scoreForHist;
   }

   public ScoreForHistory getScoreForHistory()
   {
      return m_ScoreForHist;
   }

   public ParamHist getOtherParamHist()
   {
      return m_OtherParamHist;
   }

   public void setOtherParamHist( ParamHist otherParamHist )
   {
      this.m_OtherParamHist = otherParamHist;
   }
}
