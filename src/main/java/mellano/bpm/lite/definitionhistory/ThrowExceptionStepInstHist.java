/*
 * Records a step that raised an exception, keeping only the throwable's toString text, which is
 * exposed as an XML attribute.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;

import javax.xml.bind.annotation.XmlAttribute;

public class ThrowExceptionStepInstHist extends StepInstHist {

   private static final long serialVersionUID = 1L;

   private String exceptionInfo;

   public void init(LiteProcInst procInst, Throwable t) {
      super.init(procInst);
      // t must not be null; toString gives the class name and, if present, the message.
      exceptionInfo = t.toString();
   }

   @XmlAttribute
   public String getExceptionInfo() {
      return exceptionInfo;
   }

   public void setExceptionInfo(String throwableToString) {
      exceptionInfo = throwableToString;
   }

}
