/*
 * Records the start and end of a process instance. init resolves the process info from the
 * instance's factory, fills name, version, process objid and start date, and pushes itself onto
 * the instance's current stack. finish runs the parent's score and finish-date logic and then pops
 * the top of that stack. Calls must pair up in nesting order, because finish removes the last
 * entry rather than searching for this object. toBuf adds children and the process fields inside
 * the parent's braces.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LStr;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcessInfo;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class ProcInstHist extends ProcInstElemHist {

   private static Logger s_Log = Logger.getLogger(ProcInstHist.class.getName());
   
   private static final long serialVersionUID = 1L;

   private String m_Version;
   private String m_ProcessObjid;
   private Date m_StartDate;

   @Override
   /*package*/ void init(LiteProcInst procInst) {
      LiteProcInstFactory factory = procInst.getLiteFactory();
      LiteProcessInfo proc = factory.getLiteProcessInfo();
      // The process info is passed as the element info, so the recorded name is the process name.
      super.init(procInst, proc);
      setVersion(proc.getVersion());
      setProcessObjid(proc.getObjid());
      setStartDate(new Date());
      // Pushing onto the shared stack marks this process as the innermost open element until
      // finish pops it.
      List<ProcInstElemHist> stack = DefinitionLiteHistoryPolicy.getCurrStack(procInst);
      stack.add(this);
      if (s_Log.isLoggable(LogLevel.DEBUG)) {
         s_Log.log(LogLevel.DEBUG, LStr.make("msgStart", getName()));
      }
   }

   @Override
   /*package*/ void finish(LiteProcInst procInst) {
      super.finish(procInst);
      List<ProcInstElemHist> stack = DefinitionLiteHistoryPolicy.getCurrStack(procInst);
      int size = stack.size();
      // Removes the last entry, expected to be this object; on an empty stack the index is -1 and
      // remove throws IndexOutOfBoundsException.
      stack.remove(size - 1);
   }

   @XmlAttribute
   public String getProcessObjid() {
      return m_ProcessObjid;
   }

   public void setProcessObjid(String processObjid) {
      m_ProcessObjid = processObjid;
   }

   @XmlAttribute
   public String getVersion() {
      return m_Version;
   }

   public void setVersion(String processVersion) {
      m_Version = processVersion;
   }

   @XmlAttribute
   public Date getStartDate() {
      return m_StartDate;
   }

   public void setStartDate(Date startDate) {
      m_StartDate = startDate;
   }

   @Override
   /*package*/ void toBuf(StringBuffer sBuf) {
      super.toBuf(sBuf);
      sBuf.setLength(sBuf.length() - 1);
      sBuf.append(", Children=").append(getChildren());
      sBuf.append(", ProcessObjid=").append(m_ProcessObjid);
      sBuf.append(", StartDate=").append(m_StartDate);
      sBuf.append(", Version=").append(m_Version);
      sBuf.append("}");
   }

}
