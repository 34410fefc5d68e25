package mellano.bpm.lite;

import mellano.bpm.FocusKind;
import mellano.bpm.ProcessStatus;
import mellano.bpm.StepCategory;

/**
 * A subset of the process information available to lite processes.
 */

public interface LiteProcessInfo extends LiteBusProcElemInfo
{
    /**
     * Window name constants for getWindowName.
     */
    public static final String WindowName_ToolBoxCN = "ToolBox";
    public static final String WindowName_MainCN = "Main";
    
    /** Return the basename (non sortable)
     */
    public String getBaseName();
	/** Return the sortable version
	 */
	public String getSortableVersion();
	/** Return the non sortable version
	 */
	public String getVersion();
	 /** The deploy count.
     */
    public int getDeployCount();
    /** Return the status of this process.
	 * @return The status of this process.
	 */
    public ProcessStatus getStatus();

    public String getObjid();

    public String[] getValidTesters();

    public String getCategory();

    /**
     * Indexed by step rank, as LiteProcInstOpException does when naming the current step.
     */
    public LiteStepInfo[] getLiteStepsInfo();

    public FocusKind getFocusKind();
    public String getFocusType();
    
    /**
     * Used as a LiteHistoryPolicy by LiteProcInstFactory.getHistory.
     */
    public Object getHistoryPolicy();
    public Object getScorePolicy();

	public String getWindowName();

    public StepCategory getNamedStepCategory(String name);

    public StepCategory[] getStepCategories();
}
