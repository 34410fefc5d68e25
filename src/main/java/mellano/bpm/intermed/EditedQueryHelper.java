/*
 * Supplies the QueryHelper for processes in edited state, and QueryHelper.makeHelper returns it
 * for the edited deployment status. It names BPM_PROCESS_EDIT as the process record class and
 * lists the columns fetched for each process. It also wraps fetched records in
 * EditedProcessIntermed. Its step and alarm helpers are stateless anonymous adapters. They forward
 * column lists and example-record creation to static methods of EditedStepIntermed and
 * EditedAlarmIntermed, and they cast records to BPM_STEP_EDIT or BPM_ALARM_EDIT to read ID and
 * OBJID.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

class EditedQueryHelper extends QueryHelper
{
    /**
     * Built per helper instance from the public attribute handles of EditedProcessIntermed.
     */
    private final Attribute [] queryAtrs = {
            EditedProcessIntermed.ID_ATR, 
            EditedProcessIntermed.OBJID_ATR, 
            EditedProcessIntermed.SAVE_COUNT_ATR,
            EditedProcessIntermed.NAME_ATR,
            EditedProcessIntermed.VERSION_ATR
        };

    @Override
    public Class getProcessClass() {
         return BPM_PROCESS_EDIT.class;
    }

    @Override
    public Attribute [] getProcessQueryAtrs()
    {
        return queryAtrs;
    }

    @Override
    public ProcessIntermed toProcessIntermed(Intermediate intermed) {
        // The cast throws ClassCastException for any record that is not a BPM_PROCESS_EDIT.
        return new EditedProcessIntermed((BPM_PROCESS_EDIT)intermed);
    }

    @Override
    public StepOrAlarmHelper getAlarmHelper() {
        // Each call returns a new adapter; it holds no state of its own.
        return new StepOrAlarmHelper()
        {
            @Override
            public Attribute[] getUpdateAtrs(){return EditedAlarmIntermed.getUpdateAtrs();}

            @Override
            public Attribute[] getInsertAtrs(){return EditedAlarmIntermed.getInsertAtrs();}

            @Override
            public Attribute[] getConstraintAtrs(){return EditedAlarmIntermed.getConstraintAtrs();}

            @Override
            public Attribute[] getLikeAtrs(){return EditedAlarmIntermed.getLikeAtrs();}

            @Override
            public Attribute[] getQueryAtrs(){return EditedAlarmIntermed.getQueryAtrs();}

            @Override
            public Intermediate newExampleForProcessObjid(String objid){return EditedAlarmIntermed.newExampleForProcessObjid(objid);}

            @Override
            public String getID(Intermediate intermed) {return ((BPM_ALARM_EDIT)intermed).getID();}

            @Override
            public String getOBJID(Intermediate intermed) {return ((BPM_ALARM_EDIT)intermed).getOBJID();}

            // The alarm adapter answers false for any record, while the step adapter's check is
            // true only for BPM_STEP_EDIT records and false for null.
            @Override
            public boolean isStep(Intermediate intermed) {return false;}
        };
    }


    @Override
    public StepOrAlarmHelper getStepHelper() {
        return new StepOrAlarmHelper()
        {
            // The static methods carry a "static" prefix because Java forbids a static method with
            // the same signature as an inherited instance method, and EditedStepIntermed already
            // overrides getUpdateAtrs, getInsertAtrs and getConstraintAtrs.
            @Override
            public Attribute[] getUpdateAtrs(){return EditedStepIntermed.staticGetUpdateAtrs();}

            @Override
            public Attribute[] getInsertAtrs(){return EditedStepIntermed.staticGetInsertAtrs();}

            @Override
            public Attribute[] getConstraintAtrs(){return EditedStepIntermed.staticGetConstraintAtrs();}

            // getLikeAtrs and getQueryAtrs have no instance counterparts, so they keep plain
            // names.
            @Override
            public Attribute[] getLikeAtrs(){return EditedStepIntermed.getLikeAtrs();}

            @Override
            public Attribute[] getQueryAtrs(){return EditedStepIntermed.getQueryAtrs();}

            @Override
            public Intermediate newExampleForProcessObjid(String objid){return EditedStepIntermed.newExampleForProcessObjid(objid);}

            @Override
            public String getID(Intermediate intermed) {return ((BPM_STEP_EDIT)intermed).getID();}

            @Override
            public String getOBJID(Intermediate intermed) {return ((BPM_STEP_EDIT)intermed).getOBJID();}

            @Override
            public boolean isStep(Intermediate intermed) {return intermed instanceof BPM_STEP_EDIT;}
        };
    }
}
