/* Stand-in for the platform library (mellano.epi.appserver): the message keys of the package (keys only, no texts). */
package mellano.epi.appserver;

/**
 * Message keys for this package, looked up by locale through the LocalizedStringMap base.
 */
public class Msg extends mellano.epi.util.LocalizedStringMap
{
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.appserver");

  public static final String pkgName = "mellano.epi.appserver";

  public static final int expActionFailedCN = 0;
  public static final int expBadConnectionsCN = 1;
  public static final int expBeanCallFailedCN = 2;
  public static final int expBeanManagedTxnCN = 3;
  public static final int expBeanRemovedCN = 4;
  public static final int expCreateFailedCN = 5;
  public static final int expLookupFailedCN = 6;
  public static final int expNameNotBoundCN = 7;
  public static final int expNoBeanMethodCN = 8;
  public static final int expNoLocalHomeCN = 9;
  public static final int expNoPrimaryKeyCN = 10;
  public static final int expNoRemoteHomeCN = 11;
  public static final int expNoSuchConnectionCN = 12;
  public static final int expSingletonNotSetCN = 13;
  public static final int expStatelessRemoveByKeyCN = 14;
  public static final int expUnsupportedCN = 15;
  public static final int expWrongHomeTypeCN = 16;
  public static final int errStartFailedCN = 17;
  public static final int expBadSessionBeanCN = 18;
  public static final int expCannotReadWebXmlCN = 19;
  public static final int expNoSuchDataStoreCN = 20;
  public static final int infBeanDeployedCN = 21;
  public static final int infDataStoreReadyCN = 22;
  public static final int infServerStartedCN = 23;
  public static final int infServerStoppingCN = 24;
  public static final int infServiceStartedCN = 25;

  public static final String[] values = {
     "expActionFailed", "expBadConnections", "expBeanCallFailed", "expBeanManagedTxn",
     "expBeanRemoved", "expCreateFailed", "expLookupFailed", "expNameNotBound", "expNoBeanMethod",
     "expNoLocalHome", "expNoPrimaryKey", "expNoRemoteHome", "expNoSuchConnection",
     "expSingletonNotSet", "expStatelessRemoveByKey", "expUnsupported", "expWrongHomeType",
     "errStartFailed", "expBadSessionBean", "expCannotReadWebXml", "expNoSuchDataStore",
     "infBeanDeployed", "infDataStoreReady", "infServerStarted", "infServerStopping",
     "infServiceStarted"
  };

  public Msg(java.util.Locale locale)
  {
    super(Msg.class, locale);
  }

  public String[] getContents()
  {
    return values;
  }
}
