package mellano.bpm.ejb;

import mellano.bpm.ProcessStatus;

import java.io.Serializable;

/**
 *
 * Detailed information about a process.
 */
public class ClfyProcessInfo implements Serializable
    {
    /**
     * @serial
     */
    static final long serialVersionUID = 7795544000437142317L;
    /****************************************************************
     *
     * Constructor
     */
    protected ClfyProcessInfo( String objid, String baseName, String version, ProcessStatus status )
        {
        m_Objid = objid;
        m_BaseName = baseName;
        m_Version = version;
        m_Status = status;
        }


    /**
     * Get the basename of the defintion of this process.
     * @return the basename
     */
    public String getBaseName()
        {
        return m_BaseName;
        }

    /**
     * Get the version name of the defintion of this process.
     * @return the version
     */
    public String getVersion()
        {
        return m_Version;
        }

    /**
     * Get the id of the defintion of this process.
     * @return the id
     */
    public String getObjid()
        {
        return m_Objid;
        }
    /**
     * Get the status of the defintion of this process.
     * @return the status
     */
    public ProcessStatus getStatus()
    {
    	return m_Status;
    }


    private String m_Objid;
    private String m_BaseName;
    private String m_Version;
    private ProcessStatus m_Status;

    } // End of "ClfyProcessInfo" Class
