/*
 * History entry that adds a left-hand-side value, exposed as an XML attribute, to the ElemHist
 * data; init records the finish date at once, and toBuf extends the parent's text.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class DecisionGatewayHist extends ElemHist {
	private static final long serialVersionUID = 1L;

	private String m_LeftHandSideValue;
	
	public DecisionGatewayHist()
	{
		super();
	}
	
	@XmlAttribute
	public String getLeftHandSideValue() {
		return m_LeftHandSideValue;
	}

	public void setLeftHandSideValue(String value) {
		m_LeftHandSideValue =value;
		
	}
	
	void init(LiteProcInst procInst)
	{
		super.init(procInst);
		setFinishDate(new Date());
	}
	
	void toBuf(StringBuffer buffer)
	{
		super.toBuf(buffer);
		// Drops the parent's last character so the new field lands before a fresh closing brace;
		// if the parent ended with "}", "{a=1}" becomes "{a=1, LeftHandSideValue=x}".
		buffer.setLength(buffer.length()-1);
		buffer.append(", LeftHandSideValue=" ).append(m_LeftHandSideValue);
		buffer.append("}");
	}
	
}
