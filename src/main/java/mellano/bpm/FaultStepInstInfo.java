/*
 * Carries a step inst's parameter text in the fault path tree and extends the parent's string form
 * by dropping its closing parenthesis, appending that text, and closing again.
 */
package mellano.bpm;

public class FaultStepInstInfo extends FaultProcInstElemInfo
{
    static final long serialVersionUID = 1L;


    private String m_paramsString;

    public String getParamsString()  {
        return m_paramsString;
    }

    void setParamsString(String paramsString) {
        m_paramsString = paramsString;
    }


    void toStringIntern(StringBuffer buf) {
        super.toStringIntern(buf);

        buf.setLength(buf.length() - 1); // Drop ')'

        buf.append("  ParamsString [");
        buf.append(m_paramsString);
        buf.append("]");
        buf.append(')');
    }
}
