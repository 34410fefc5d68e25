package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * One flexible attribute of a CRM instance: its name and its value as text.
 * Built on the server by the CBO helper and shown in the flex attributes tab.
 */
public class FlexAttrVo implements Serializable
{
    static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * Both values are stored as given, null included, and returned unchanged by the getters.
     */
    public FlexAttrVo(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
