/* Stand-in for the platform library (mellano.epi.xml): access to the grammar registry. */
package mellano.epi.xml;

import java.util.HashMap;

/**
 * Holds the process's {@link XmlGrammarManager}. Until one is set, get() creates one with default
 * settings, so grammars can register wherever they are first used (client or server).
 */
public class XmlGrammarManagerFactory
{
    private static XmlGrammarManager mgr = null;

    public static synchronized XmlGrammarManager get()
    {
        if (mgr == null)
        {
            mgr = new XmlGrammarManagerCls(new HashMap());
        }
        return mgr;
    }

    public static synchronized void set(XmlGrammarManager newMgr)
    {
        mgr = newMgr;
    }
}
