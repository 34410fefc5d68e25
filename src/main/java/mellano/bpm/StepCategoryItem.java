package mellano.bpm;

import java.io.Serializable;

/**
 * The {@code StepCategoryItem} class represents category
 * items that comprise a category. There is a {@link #m_rank rank} attribute
 * which determines the order of this item within this category.
 *
 */
public class StepCategoryItem implements Serializable
{
  private static final long serialVersionUID = 1L;
/**
 * The category to which this item belongs.
 */
  private StepCategory m_category;
/**
 * The name of this item.
 */
  private String m_name;
/**
 * The order of this item within this category.
 */
  private int m_rank = -1;
  private static String DELIMITER = ":";

/**
 * Constant empty array.
 */
  public static final StepCategoryItem[] EMPTY_ARRAY = new StepCategoryItem[0];

/**
 * Returns the name of this item.
 */
  public String getName()
  {
    return m_name;
  }

/**
 * Returns the order of this item within this category.
 */
  public int getRank()
  {
    return m_rank;
  }

/**
 * Returns the category to which this item belongs.
 */
  public StepCategory getCategory()
  {
    return m_category;
  }

/**
 * Sets the category to which this item belongs.
 */
  public void setCategory(StepCategory category)
  {
    m_category = category;
  }

/**
 * Sets the name of this item.
 */
  public void setName(String name)
  {
    m_name = name;
  }

/**
 * Sets the order of this item within its category.
 */
  public void setRank(int rank)
  {
    m_rank = rank;
  }

/**
 * Returns the category name followed by the item name.
 */
  @Override
  public String toString()
  {
    // Throws NullPointerException if the item was never placed in a category, for example
    // "Billing:Review" otherwise.
    return m_category.getName() + DELIMITER + m_name;
  }

}
