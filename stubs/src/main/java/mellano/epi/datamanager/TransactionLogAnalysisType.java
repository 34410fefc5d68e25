/* Stand-in for the platform library (mellano.epi.datamanager): whether a fault records the contents of the transaction it happened in. */
package mellano.epi.datamanager;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * whether a fault records the contents of the transaction it happened in.
 */
public final class TransactionLogAnalysisType implements Serializable {

    static final long serialVersionUID = 1L;

    public static final TransactionLogAnalysisType disableTransactionLogAnalysisCN = new TransactionLogAnalysisType("disableTransactionLogAnalysis", 0);
    public static final TransactionLogAnalysisType enableTransactionLogAnalysisCN = new TransactionLogAnalysisType("enableTransactionLogAnalysis", 1);

    private static final TransactionLogAnalysisType[] s_Objects = { disableTransactionLogAnalysisCN, enableTransactionLogAnalysisCN };

    private final String m_Name;
    private final int m_Value;

    private TransactionLogAnalysisType(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    public static TransactionLogAnalysisType valueOf(String name) {
        for (int i = 0; i < s_Objects.length; i++) {
            if (s_Objects[i].m_Name.equalsIgnoreCase(name) || (s_Objects[i].m_Name + "CN").equalsIgnoreCase(name)) {
                return s_Objects[i];
            }
        }
        return null;
    }

    public int getValue() {
        return m_Value;
    }

    public static TransactionLogAnalysisType[] getObjects() {
        return s_Objects.clone();
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
