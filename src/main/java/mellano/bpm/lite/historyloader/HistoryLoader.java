package mellano.bpm.lite.historyloader;

/**
 *	HistoryLoader is an interface that allows for the process history to be obtained other than
 *  from the default source. By allowing this functionality, a Lite implementor can, for instance,
 *  read the history from a remote location instead of storing it locally.<p>
 *  <code>HistoryLoader</code>s are set using <code>LiteHistoryManager.setHistoryLoader()</code>.
 */
public interface HistoryLoader {
	/**
	 *  @param  liteProcInstId String id of lite process instance to retrieve history for
	 *  @return Marshalled history string
	 */
	public String loadLiteHistory(String liteProcInstId) throws Exception;
}
