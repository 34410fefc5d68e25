package mellano.bpm.monitor.valueobject;

import java.io.Serializable;

/**
 * One step category of a process definition and the name of the item the step has in it.
 */
public class StepCategoryVo implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * One shared zero-length array for steps without categories; it has no elements to change, so
     * every caller can be given the same instance.
     */
    public static final StepCategoryVo[] EMPTY_CATEGORIES_ARRAY = new StepCategoryVo[0];

    private String name;
    private String value;

    /**
     * @param name the category name
     * @param value the name of the step's item in that category, or a placeholder text when
     * the step has none
     */
    public StepCategoryVo(String name, String value)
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
