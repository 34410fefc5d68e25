/*
 * A serializable pair of name and value strings that JAXB maps to two XML attributes, with a
 * toString that prints both.
 */
package mellano.bpm.lite;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

public class ParamHist implements Serializable
{
	private static final long serialVersionUID = 1L;
   public final static String RETURN = "->";
   /**
    * A shared zero-length array, usable wherever an empty ParamHist[] is needed without allocating
    * a new one.
    */
   public final static ParamHist[] EMPTY_PARAM_HIST_ARRAY = new ParamHist[ 0 ];
   private String m_Name;
   private String m_Value;
   
   public ParamHist()
   {
   }

   /**
    * Annotating the getters makes JAXB place the name and the value on attributes rather than on
    * child elements.
    */
   @XmlAttribute
   public String getName()
   {
      return m_Name;
   }

   public void setName( String name )
   {
      this.m_Name = name;
   }

   @XmlAttribute
   public String getValue()
   {
      return m_Value;
   }

   public void setValue( String value )
   {
      this.m_Value = value;
   }

   public String toString()
   {
      return "(" + "name=" + m_Name + ", value=" + m_Value + " )";
   }
}
