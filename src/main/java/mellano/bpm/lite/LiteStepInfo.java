/*
 * Read-only view of one process step: its type, its optional prompt and database-read settings,
 * and its category items, looked up one at a time or all together.
 */
package mellano.bpm.lite;

import mellano.bpm.StepCategory;
import mellano.bpm.StepCategoryItem;
import mellano.bpm.StepType;

public interface LiteStepInfo extends LiteBusProcElemInfo 
{
  public static final LiteStepInfo[] EMPTY_ARRAY = new LiteStepInfo[0];

  public StepType getType();

  public PromptInfo getPromptInfo();

  public DatabaseReadInfo getDatabaseReadInfo();

  public StepCategoryItem getCategoryItem(StepCategory cat);
  public StepCategoryItem[] getAllCategoryItems();

}
