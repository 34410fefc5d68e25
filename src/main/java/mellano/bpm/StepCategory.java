package mellano.bpm;

import java.io.Serializable;

/**
 * The {@code StepCategory} class represents step categories.
 * A category has a {@link String name} and an array of {@link StepCategoryItem items}
 * that comprise the category.
 *
 */
public class StepCategory implements Serializable
{
  private static final long serialVersionUID = 1L;
/**
 * Constant empty array.
 */
  public static final StepCategory[] EMPTY_ARRAY = new StepCategory[0];

  private String m_description = "";
  private String m_name = "";
  private String m_alias = "";
  private StepCategoryItem[] m_items = StepCategoryItem.EMPTY_ARRAY;

/**
 * Returns the name of this category.
 */
  public String getName()
  {
    return m_name;
  }

/**
 * Returns the alias of this category.
 */
  public String getAlias()
  {
    return m_alias;
  }

/**
 * Returns the {@link StepCategoryItem item} with the specified index.
 */
  public StepCategoryItem getItem(int rank)
  {
    return m_items[rank];
  }

/**
 * Sets the {@code StepCategoryItem items} that comprise this category. The
 * position of the items in the array determines their rank in this category.
 */
  public void setItems(StepCategoryItem[] items)
  {
    // Copies the caller's array so later changes to it do not alter this category, though the
    // items themselves are shared and mutated.
    m_items = new StepCategoryItem[items.length];

    for(int i=0; i<items.length; i++)
    {
      m_items[i] = items[i];
      // Each item is re-owned and re-ranked by its position; an item in two categories keeps only
      // the last category and rank set.
      m_items[i].setCategory(this);
      m_items[i].setRank(i);
    }
  }

/**
 * Returns the {@link StepCategoryItem item} with this name.
 */
  public StepCategoryItem getNamedItem(String name)
  {
    // Returns the first match by position; a null name throws NullPointerException.
    for(int i=0; i< m_items.length; i++)
    {
      if (name.equals(m_items[i].getName()))
        return m_items[i];
    }

    return null;
  }

/**
 * Returns the number of items that comprise this category.
 */
  public int size()
  {
    return m_items.length;
  }

/**
 * Returns the description of this category.
 */
  public String getDescription()
  {
    return m_description;
  }

/**
 * Sets the description of this category.
 * The description text is not validated.
 */
  public void setDescription(String m_description)
  {
    // A null argument becomes the text "null", not an empty description.
    this.m_description = String.valueOf(m_description).trim();
  }

/**
 * Returns an array of the {@link StepCategoryItem items}
 * that comprise this category.
 */
 public StepCategoryItem[] getItems()
  {
    // Returns a copy so callers cannot reorder or replace items and break the rank invariant.
    StepCategoryItem[] retval = new StepCategoryItem[ size() ];
    for(int i=0; i< m_items.length; i++)
    {
      retval[i] = m_items[i];
    }

    return retval;
  }

/**
 * Sets the name of this category.
 */
  public void setName(String name)
  {
    m_name = name;
  }

/**
 * Sets the alias for this category.
 */
  public void setAlias(String name)
  {
    m_alias = name;
  }

/**
 * Returns the name of this category.
 */
  @Override
  public String toString()
  {
    // May return null, since setName accepts null.
    return getName();
  }
}
