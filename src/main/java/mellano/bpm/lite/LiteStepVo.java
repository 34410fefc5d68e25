/*
 * A serializable value object that implements LiteStepInfo through plain getters and setters. The
 * category items are handled defensively: the setter clones the incoming array, the getters return
 * a clone, and a null argument becomes the shared empty array, so the field is never null.
 * getCategoryItem scans that array for a matching category.
 */
package mellano.bpm.lite;

import mellano.bpm.StepCategory;
import mellano.bpm.StepCategoryItem;
import mellano.bpm.StepType;

import java.io.Serializable;

public class LiteStepVo implements LiteStepInfo, Serializable {
    private static final long serialVersionUID = 1L;
    private StepType type;
    private String objid;
    private String name;
    private String description;

    private PromptInfo m_promptInfo;
    private DatabaseReadInfo m_dbReadInfo;

    /**
     * Starts as the shared empty array rather than null, so lookups and clones work before
     * setStepCategoryItems is ever called.
     */
    private StepCategoryItem[] m_stepCategoryItems = StepCategoryItem.EMPTY_ARRAY;

    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteStepInfo#getType()
     */
    public StepType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(StepType type) {
        this.type = type;
    }

    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteBusProcElemInfo#getObjid()
     */
    public String getObjid() {
        return objid;
    }

    /**
     * @param objid the objid to set
     */
    public void setObjid(String objid) {
        this.objid = objid;
    }

    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteBusProcElemInfo#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteBusProcElemInfo#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public PromptInfo getPromptInfo() {
        return m_promptInfo;
    }

    public void setPromptInfo(PromptInfo info) {
        m_promptInfo = info;
    }

    public DatabaseReadInfo getDatabaseReadInfo() {
        return m_dbReadInfo;
    }

    public void setDatabaseReadInfo(DatabaseReadInfo info) {
        m_dbReadInfo = info;
    }

    /**
     * A linear search that compares categories by identity (==), not equals, and returns the first
     * matching item. It returns null when nothing matches, including when the array is empty. The
     * elements must be non-null, or the getCategory call throws.
     */
    public StepCategoryItem getCategoryItem(StepCategory cat) {
        for (int i = 0; i < m_stepCategoryItems.length; ++i) {
            if (m_stepCategoryItems[i].getCategory() == cat)
                return m_stepCategoryItems[i];
        }
        return null;
    }

    public StepCategoryItem[] getAllCategoryItems() {
        return getStepCategoryItems();
    }

    public StepCategoryItem[] getStepCategoryItems() {
        // clone copies only the array, so callers may reorder their copy freely, but the
        // StepCategoryItem objects are still shared with this step.
        return (StepCategoryItem[]) m_stepCategoryItems.clone();
    }

    public void setStepCategoryItems(StepCategoryItem[] stepCategoryItems) {
        // Null becomes the empty array, which keeps getCategoryItem's loop and the getter's clone
        // free of null checks.
        if (stepCategoryItems == null) {
            m_stepCategoryItems = StepCategoryItem.EMPTY_ARRAY;
        }
        else {
            m_stepCategoryItems = (StepCategoryItem[]) stepCategoryItems.clone();
        }
    }
}
