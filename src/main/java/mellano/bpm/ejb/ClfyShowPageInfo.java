package mellano.bpm.ejb;

import java.io.Serializable;

/**
 *
 * Describe a show-page record in BPM.
 */
public class ClfyShowPageInfo implements Serializable
    {
    /**
     * @serial
     */
    static final long       serialVersionUID = -4597156022157539024L;
    /**
     * Context key under which a show page's worker bean name is stored.
     */
    public static final String SHOWPAGE_WBNAME_CONTEXT_NAME= "WorkerBeanName";
    /****************************************************************
     *
     * Constructor
     */
    protected ClfyShowPageInfo( String name, String workerBeanName )
        {
        m_Name = name;
        m_WorkerBeanName = workerBeanName;
        };


    /**
     * Get the name of this show page.
     * @return the name
     */
    public String getName()
        {
        return m_Name;
        }

    /**
     * Get the WorkerBeanName of this show page.
     * @return the WorkerBeanName
     */
    public String getWorkerBeanName()
        {
        return m_WorkerBeanName;
        }



    private String          m_Name;
    private String          m_WorkerBeanName;

    } // End of "ClfyShowPageInfo" Class
