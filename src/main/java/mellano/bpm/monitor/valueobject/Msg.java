package mellano.bpm.monitor.valueobject;

/**
 * Description: Message class for locale specific application messages
**/

public class Msg extends mellano.epi.util.LocalizedStringMap  {

	/**@undocumented*/
	public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.bpm.monitor.valueobject");
	/**@undocumented*/
	public static final String pkgName = "mellano.bpm.monitor.valueobject";
	/**@undocumented*/
	public Msg(java.util.Locale locale) {super(Msg.class, locale);}
  
	/**@undocumented*/
	public static final int drillCountSubprocessCN = 0;
	/**@undocumented*/
	public static final int drillCountTriggeredProcessCN = 1;
	/**@undocumented*/
	public static final int drillRemoteProcessCN = 2;
	/**@undocumented*/
	public static final int drillSubprocessCN = 3;
	/**@undocumented*/
	public static final int drillTriggeredProcessCN = 4;
	/**@undocumented*/
	public static final int errEmptyNameCN = 5;
	/**@undocumented*/
	public static final int errMissingRemoteProcessCN = 6;
	/**@undocumented*/
	public static final int expClientLogicNotInitializedCN = 7;
	/**@undocumented*/
	public static final int filtersTreeNodeCN = 8;
	/**@undocumented*/
	public static final int foldersTreeNodeCN = 9;
	/**@undocumented*/
	public static final int globalAnyCN = 10;
	/**@undocumented*/
	public static final int globalElapsedTimeCN = 11;
	/**@undocumented*/
	public static final int globalExprCmplexCN = 12;
	/**@undocumented*/
	public static final int globalExpressionCN = 13;
	/**@undocumented*/
	public static final int globalLatestCN = 14;
	/**@undocumented*/
	public static final int globalNACN = 15;
	/**@undocumented*/
	public static final int globalNoPackageCN = 16;
	/**@undocumented*/
	public static final int globalNoneCN = 17;
	/**@undocumented*/
	public static final int globalUnknownCN = 18;
	/**@undocumented*/
	public static final int msgFunctionForIterativeSubprocessStepCN = 19;
	/**@undocumented*/
	public static final int msgFunctionForRemoteStepCN = 20;
	/**@undocumented*/
	public static final int msgProcInstFrameTitleCN = 21;
	/**@undocumented*/
	public static final int noFilterTreeNodeCN = 22;
	/**@undocumented*/
	public static final int predefinedTreeNodeCN = 23;
	/**@undocumented*/
	public static final int privateTreeNodeCN = 24;
	/**@undocumented*/
	public static final int procInstsRootTreeNodeCN = 25;
	/**@undocumented*/
	public static final int sharedTreeNodeCN = 26;
	/**@undocumented*/
	public static final int tempFilterCN = 27;
	/**@undocumented*/
	public static final int userDefinedTreeNodeCN = 28;

  
	  /**@undocumented*/
  public final static String[] values = {
				"drillCountSubprocess",
				"drillCountTriggeredProcess",
				"drillRemoteProcess",
				"drillSubprocess",
				"drillTriggeredProcess",
				"errEmptyName",
				"errMissingRemoteProcess",
				"expClientLogicNotInitialized",
				"filtersTreeNode",
				"foldersTreeNode",
				"globalAny",
				"globalElapsedTime",
				"globalExprCmplex",
				"globalExpression",
				"globalLatest",
				"globalNA",
				"globalNoPackage",
				"globalNone",
				"globalUnknown",
				"msgFunctionForIterativeSubprocessStep",
				"msgFunctionForRemoteStep",
				"msgProcInstFrameTitle",
				"noFilterTreeNode",
				"predefinedTreeNode",
				"privateTreeNode",
				"procInstsRootTreeNode",
				"sharedTreeNode",
				"tempFilter",
				"userDefinedTreeNode",
	  };

	  /**@undocumented*/
  public String[] getContents() {return values;}

}
