/*
 * Groups, per deployment status, the table-specific details callers need to query processes. These
 * are the process record class, its query columns, conversion of a fetched record to a
 * ProcessIntermed, and helpers for child step and alarm records. StepOrAlarmHelper bundles the
 * column lists, example-record creation and ID/OBJID access for one child record kind.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

public abstract class QueryHelper
{
    public static abstract class StepOrAlarmHelper
    {
        public abstract Attribute[] getUpdateAtrs();
        public abstract Attribute[] getInsertAtrs();
        public abstract Attribute[] getConstraintAtrs();
        public abstract Attribute[] getLikeAtrs();
        public abstract Attribute[] getQueryAtrs();
        public abstract Intermediate newExampleForProcessObjid(String objid);
        public abstract String getID(Intermediate intermed);
        public abstract String getOBJID(Intermediate intermed);
        public abstract boolean isStep(Intermediate intermed);
    }

    public abstract Class getProcessClass();
    public abstract Attribute [] getProcessQueryAtrs();
    public abstract ProcessIntermed toProcessIntermed(Intermediate intermed);
    public abstract StepOrAlarmHelper getAlarmHelper();
    public abstract StepOrAlarmHelper getStepHelper();

    /**
     * Deployed status yields DeployedQueryHelper and edited status yields EditedQueryHelper. Any
     * other value trips the assertion when assertions are enabled and otherwise returns null. A
     * null argument throws NullPointerException when value is read.
     */
    public static QueryHelper makeHelper(DeploymentStatus deployStatus)
    {
        switch(deployStatus.value)
        {
            case DeploymentStatus.deployedEnumValCN:
                return new DeployedQueryHelper();
            case DeploymentStatus.editedEnumValCN:
                return new EditedQueryHelper();
            default:
                assert false: "unexpected deployment status: " + deployStatus;
                return null;
        }
    }
    
}
