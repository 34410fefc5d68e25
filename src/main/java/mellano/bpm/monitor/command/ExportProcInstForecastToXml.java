package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;

/**
 * Command to Export the Prediction itself to XML.
 */
public class ExportProcInstForecastToXml extends RemoteCommand
{
    /**
     * Remote command whose result is the forecast for one process instance, returned as an XML
     * string.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * public 'out' fields
     */
	public String xml = null;
	
    /*
     * private 'in' fields
     */
	private String procinstId = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public ExportProcInstForecastToXml(String id, String execDomain)
    {
    	// The domain is stored in the superclass but is not passed to the export.
    	super(execDomain);
		procinstId = id;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// xml stays null if the export throws.
    	xml = ProcessMonitorImpl.exportProcInstForecastToXml(procinstId);
    }
}
