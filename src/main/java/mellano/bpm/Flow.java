package mellano.bpm;

import java.util.Collections;
import java.util.List;

/**
 * Represents a base flow in a business process.
 */
public class Flow
{
	/**
	 * Shared zero-length array, so callers that need an empty Flow array don't have to allocate
	 * one each time.
	 */
	static final Flow[]  emptyFlowArrayCN = new Flow[0];
	/**
	 * Immutable one-element list that holds an empty string; any attempt to modify it throws
	 * UnsupportedOperationException.
	 */
	static final List    singleStrList = Collections.singletonList("");

	private String  id;
	private Step	fromStep;
	private Step	toStep;
	private String  condExpr;
	private String  listExpr;
	private boolean isAdHocMerge = false;
	private int	    inFlowRank;
	private int	    outFlowRank;
	/**
	 * -1 means the flow belongs to no if-else group, and the getter's contract depends on that
	 * default.
	 */
	private int		ifElseGroupNumber = -1;  
	/**
	 * -1 means there is no rank inside an if-else group; it is kept in step with
	 * ifElseGroupNumber.
	 */
	private int		ifElseGroupRank = -1;    

	/**
	 * Defaults to 0.0f until it is set; probabilitySetByUser records whether the user or the
	 * engine supplied it.
	 */
	private float   forecastProbability;
	private boolean probabilitySetByUser;
        
	private boolean useParentContext;

	/**
	 *  Gets the ID of this Flow which must be unique within
	 *  a {@link BusinessProcess}.
	 *
	 *  @return id String
	 */
	public String getId()
	{
		return id;
	}

	/**
	 *  Sets the ID of this Flow which must be unique within
	 *  a {@link BusinessProcess}.
	 *
	 *  @param id String
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 *  Gets the {@link Step} from which this flow originates.
	 *
	 *  @return Step
	 */
	public Step getFromStep() 
	{
		return fromStep;
	}

	/**
	 *  Sets the {@link Step} from which this flow originates.
	 *
	 *  @param fromStep Step
	 */
	public void setFromStep(Step fromStep) 
	{
		this.fromStep = fromStep;
	}

	/**
	 *  Gets the {@link Step} to which this flow points.
	 *
	 *  @return Step
	 */
	public Step getToStep() 
	{
		return toStep;
	}

	/**
	 *  Sets the {@link Step} to which this flow points.
	 *
	 *  @param toStep Step
	 */
	public void setToStep(Step toStep) 
	{
		this.toStep = toStep;
	}

	/**
	 *  Gets the expression which needs to evaluate true for the flow
	 *  to be taken.
	 *
	 *  @return condExpr String
	 */
	public String getCondExpr() 
	{
		return condExpr;
	}

	/**
	 *  Sets the expression which needs to evaluate true for the flow
	 *  to be taken.
	 *
	 *  @param condExpr String
	 */
	public void setCondExpr(String condExpr) 
	{
		this.condExpr = condExpr;
	}

	/**
	 *  Gets the in-flow rank.
	 *
	 *  @return inFlowRank int
	 */
	public int getInFlowRank()
	{
		return inFlowRank;
	}

	/**
	 *  Sets the in-flow rank.
	 *
	 *  @param inFlowRank int
	 */
	public void setInFlowRank(int inFlowRank)
	{
		this.inFlowRank = inFlowRank;
	}

    /**
     *  Gets the out-flow rank.
     *
     *  @return outFlowRank int
     */
    int getOutFlowRank()
    {
        return outFlowRank;
    }

    /**
     *  Sets the out-flow rank.
     *
     *  @param outFlowRank int
     */
    void setOutFlowRank(int outFlowRank)
    {
        this.outFlowRank = outFlowRank;
    }


	/**
	 * Returns a printable form of this Flow.
	 * @return printable form of this Flow
	 */
    public String toString ()
    {
		 return getClass().getName() + ": id=" + getId();
	}

	/**
	 * Creates a tree-structured printable form of this flow.
	 * @param indent		indentation to start with
	 * @param buf			StringBuffer to which the flow form is appended
	 */
	public void addTreeString(String indent, StringBuffer buf)
	{
			// Line of "=" under the flow name
		String  	flowNameTemp = "FLOW \"" + getId() + "\":";
		// The heading and the underline below it must share the same indent so that the underline
		// lines up.
		buf.append(indent + flowNameTemp + "\n");
		buf.append(indent);
		// The underline is exactly as long as the heading. For id "A" the heading is FLOW "A": (9
		// chars), so nine '=' are written.
		for(int i = 0; i < flowNameTemp.length(); i++)
			buf.append("=");
		buf.append("\n");

		// Subclasses override addTreeStringFields to add their own fields, while the heading
		// format stays fixed here.
		addTreeStringFields(indent, buf);
		buf.append("\n");
	}

	/**
	 * Appends the fields of this flow; called from addTreeString().
	 * @param indent				String to begin every line with
	 * @param buf		 			StringBuffer to which the flow form is appended
	 */
	protected void addTreeStringFields(String indent, StringBuffer buf)
	{
		// Throws NullPointerException if either endpoint step is unset, so both steps must be
		// assigned before printing.
		buf.append(Msg.def.get(703, indent, getClass().getName(), getFromStep().getName(),
				getToStep().getName(), getCondExpr()));
	}

	/**
	 * Return which if-else group (if any) this Flow is part of.
	 *
	 * @return if-else group number; -1 if not part of one
	 */
	public int getIfElseGroupNumber() {
		return ifElseGroupNumber;
	}

	/**
	 * Set which if-else group this Flow is part of;
	 * or -1 if none.
	 *
	 * @param ifElseGroupNumber if-else group number
	 */
	public void setIfElseGroupNumber(int ifElseGroupNumber) {
		this.ifElseGroupNumber = ifElseGroupNumber;
	}

	/**
	 * Return this Flow's index within its if-else group.
	 *
	 * @return if-else group rank; -1 if not part of if-else group
	 */
	public int getIfElseGroupRank() {
		return ifElseGroupRank;
	}

	/**
	 * Set this Flow's index within its if-else group.
	 *
	 * @param ifElseGroupRank if-else group rank
	 */
	public void setIfElseGroupRank(int ifElseGroupRank) {
		this.ifElseGroupRank = ifElseGroupRank;
	}

	/**
	 * Return probability forecast.
	 *
	 * @return probability
	 */
	public float getForecastProbability() {
		return forecastProbability;
	}

	/**
	 * Set probability forecast.
	 *
	 * @param forecastProbability probability
	 */
	public void setForecastProbability(float forecastProbability) {
		this.forecastProbability = forecastProbability;
	}

	/**
	 * Return whether the user set the probability forecast.
	 *
	 * @return true if user set probability forecast
	 */
	public boolean isProbabilitySetByUser() {
		return probabilitySetByUser;
	}

	/**
	 * Set whether user set probability forecast.
	 *
	 * @param newProbabilitySetByUser user set?
	 */
	public void setProbabilitySetByUser(boolean newProbabilitySetByUser) {
		probabilitySetByUser = newProbabilitySetByUser;
	}

	/**
	 * Return whether this flow uses the parent context.
	 *
	 * @return true if need parent context
	 */
	public boolean isUseParentContext ()
	{
		return useParentContext;
	}

	/**
	 * Sets whether this flow uses the parent context;
	 * default false.
	 *
	 * @param newUseParentContext  useParentContext (true/false)
	 */
	public void setUseParentContext (boolean newUseParentContext)
	{
		useParentContext = newUseParentContext;
	}
        
}
