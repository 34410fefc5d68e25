/*
 * Abstract CRM-specific subtype of FaultInfo that adds no members of its own.
 */
package mellano.bpm.crm;

import mellano.bpm.FaultInfo;

public abstract class CrmFaultInfo extends FaultInfo
{
}
