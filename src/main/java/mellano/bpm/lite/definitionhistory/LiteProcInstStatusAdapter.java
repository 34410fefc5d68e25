/*
 * Converts a process-instance status to and from its string form for JAXB, reading with valueOf
 * and writing with toString.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInstStatus;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LiteProcInstStatusAdapter extends XmlAdapter<String, LiteProcInstStatus>
{
   @Override
   public LiteProcInstStatus unmarshal(String val) throws Exception
   {
	  return LiteProcInstStatus.valueOf(val);
   }

   @Override
   public String marshal(LiteProcInstStatus val) throws Exception
   {
	  return val.toString();
   }
}
