/*
 * Records history for a named process element: init copies the element's name after the base init,
 * finish stores a total score from the instance's score policy and stamps a finish date, and
 * unfinish clears both before delegating to the base class. toBuf extends the base text form by
 * dropping its last character, appending Name and TotalScore, and closing with a brace again.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LStr;
import mellano.bpm.lite.LiteBusProcElemInfo;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteScorePolicy;
import mellano.bpm.lite.ScoreForHistory;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class ProcInstElemHist extends ElemHist {

   private static Logger s_Log = Logger.getLogger(ProcInstElemHist.class.getName());   

   private static final long serialVersionUID = 1L;

   private String m_Name;
   private ScoreForHistory m_TotalScore;

   public ScoreForHistory getTotalScore() {
      return m_TotalScore;
   }

   public void setTotalScore(ScoreForHistory totalScore) {
      m_TotalScore = totalScore;
   }

   @XmlAttribute
   public String getName() {
      return m_Name;
   }

   public void setName(String name) {
      m_Name = name;
   }

   /*package*/ void init(LiteProcInst procInst, LiteBusProcElemInfo busProcElemInfo) {
      super.init(procInst);
      setName(busProcElemInfo.getName());
   }

   /*package*/ void finish(LiteProcInst procInst) {
      // The score policy is looked up per instance through DefinitionLiteHistoryPolicy, so the
      // stored score comes from that instance's policy at the moment of finishing.
      LiteScorePolicy policy = DefinitionLiteHistoryPolicy.getScorePolicy(procInst);
      setTotalScore(policy.getScoreForHistory(procInst));
      setFinishDate(new Date());
      // The guard avoids building the message when debug logging is off.
      if (s_Log.isLoggable(LogLevel.DEBUG)) {
         s_Log.log(LogLevel.DEBUG, LStr.make("msgFinish", getName()));
      }
   }

   @Override
   /*package*/ void unfinish(LiteProcInst rootProcInst) {
      // Score and date are reset to null before the base unfinish runs, undoing what finish set.
      setTotalScore(null);
      setFinishDate(null);
      super.unfinish(rootProcInst);
   }

   @Override
   /*package*/ void toBuf(StringBuffer sBuf) {
      super.toBuf(sBuf);
      // Removes the closing brace written by the base class so the fields below land inside the
      // same braces; each subclass toBuf repeats this pattern.
      sBuf.setLength(sBuf.length() - 1);
      sBuf.append(", Name=").append(m_Name);
      sBuf.append(", TotalScore=").append(m_TotalScore);
      sBuf.append("}");
   }

}
