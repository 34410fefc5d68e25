package mellano.bpm.lite;

import java.io.Serializable;

public class LiteProceedInput extends LiteExecInput
{
    private Serializable uiData = null;
    /**
     * Boxed so that "not set" (null) stays apart from an explicit false.
     */
    private Boolean disallowBack = null;

    /** Whether going back is disallowed.
     * @return The flag, or null if it was not set.
     */
    public Boolean getDisallowBack()
    {
        return disallowBack;
    }
    public void setDisallowBack(Boolean disallow)
    {
        disallowBack = disallow;
	}

	public Serializable getUiData()
    {
        return(uiData);
	}

	public void setUiData(Serializable data)
    {
        uiData = data;
    }
}
