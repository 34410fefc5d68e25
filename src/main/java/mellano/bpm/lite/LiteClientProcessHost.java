/*
 * Resolves a named, optionally versioned lite process into a LiteProcInstFactory. It combines an
 * in-memory factory map, a key-value store reached through overridable save/load/list/delete
 * hooks, and a server operation run via executeAifOperation. getLiteProcInstFactory picks a cache
 * key and reuses a cached factory while it is fresh and not in draft; otherwise it calls
 * fetchFromServerAndCache, which asks the server and, when a process comes back, records it in
 * both caches through updateMemoryCache. Versions are padded into sortable strings, so plain
 * string comparison picks the latest version per test tag. The first instance also installs a
 * process-wide FocusManager.
 */
package mellano.bpm.lite;

import mellano.bpm.Focus;
import mellano.bpm.FocusKind;
import mellano.bpm.FocusManager;
import mellano.bpm.FocusManagerFactory;
import mellano.bpm.ProcessStatus;
import mellano.bpm.ProcessVariables;
import mellano.core.CoreSession;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.epi.error.Chainable;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.ArrayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * 
 * This class represents a lite-client process host
 *
 */
public abstract class LiteClientProcessHost implements LiteProcessHost {

    /**
     * Instantiates a new client process host to start the client process host.
     */
    public LiteClientProcessHost() {

		// Locking on the class object makes the static flag check and set atomic across threads,
		// so only the first host instance installs the FocusManager instead of every instance
		// doing so.
		synchronized(LiteClientProcessHost.class) {
		    if (!s_initialized) {
				initializeFocusManager();
		      s_initialized = true;
		    }
		}
	}

    /**
     * Separator appended after every dash-separated token of a disk key; see
     * constructKeyForDiskQuery.
     */
    private static final String NOT_ALLOWED_STRING = "@,#@@";
    /**
     * Read and written only under the class lock in the constructor and never reset, so later
     * hosts skip initialization.
     */
    private static boolean s_initialized = false;
    /**
     * Shared zero-length result of the default listObjectKeys, meaning no stored keys.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
	
    /**
     * For each process name, maps a test tag, or "*" for general availability, to the highest
     * sortable version seen; it is consulted only when no version is requested.
     */
    private Map<String, TreeMap<String, String>> m_LatestVersionMap = new HashMap<String, TreeMap<String, String>>();

    /**
     * In-memory factories keyed by name, dash and sortable version as built by
     * constructKeyForInMemoryQuery; purgeCache removes entries by name prefix.
     */
    private Map<String, LiteProcInstFactory> m_FactoryMap = new HashMap<String, LiteProcInstFactory>();
	
    /**
     * Synchronized on the host, so one thread at a time reads and updates both cache maps inside
     * this method; a null or empty name throws LiteIllegalArgumentException, and optionalInputs is
     * dereferenced, so it must not be null.
     */
    @Override
    public synchronized LiteProcInstFactory getLiteProcInstFactory(
    	String liteProcessName, 
	    String liteProcessVersion,
	    LiteProcInstFactoryInput optionalInputs) {  
    	if ((liteProcessName != null) && (liteProcessName.length() > 0)) {
		    // A request without its own test tag inherits the host's, which stays null under the
		    // default getTestTag.
		    if (optionalInputs.getTestTag() == null) {
				this.getTestTag();
				optionalInputs.setTestTag(this.getTestTag());
		    } 
	
		    LiteProcInstFactory factoryToReturn = null;
	    	FlatLiteProcess flat = null;
	
		    // With a version the key names that version; without one it names the latest version
		    // known for this test tag or GA, or ends in null when the name has no latest entry
		    // yet.
		    String key = constructKeyForInMemoryQuery(
			    liteProcessName, liteProcessVersion, 
			    optionalInputs.getTestTag());
			
		    if (m_FactoryMap.containsKey(key) == true) { 
				factoryToReturn = m_FactoryMap.get(key);
					
				boolean isFresh = isFresh(factoryToReturn, optionalInputs.getTestTag());
			
			    // refetch if the cached factory is stale or still in "draft"
			    if (!isFresh || factoryToReturn.getLiteProcessInfo().getStatus().equals(ProcessStatus.draftCN)) {
					// With an explicit version the cached deploy count goes to the server, so a
					// null reply can mean nothing changed; with no version, -1 and requireLatest
					// ask for the newest process outright, and a null reply falls back to the
					// in-memory entry.
					factoryToReturn = fetchFromServerAndCache(liteProcessName, liteProcessVersion, 
				    	(liteProcessVersion == null ? -1: factoryToReturn.getLiteProcessInfo().getDeployCount()) , optionalInputs.getTestTag(), (liteProcessVersion == null) , false);
				} else {
				    Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgFoundFreshProcessInCache", liteProcessName , liteProcessVersion, optionalInputs.getTestTag())); 
				}
		    } else { //need to grab outta server or local cache
				// Cache miss: no version means latest, so the stored disk keys for this name are
				// searched first.
				if (liteProcessVersion == null) {
				    //user requested latest for this proc
				    //now check disk cache
		
				    String skey = constructKeyForDiskQuery(liteProcessName + "-") ;
				    String[] keys = listObjectKeys(skey);
	
				    if ((keys != null) && (keys.length != 0)) {
						// Disk keys embed padded versions, so after sorting the last key is the
						// highest version, e.g. 0001.0010 sorts after 0001.0002.
						Arrays.sort(keys);
						flat = tryToLoadFlatLocally(keys[keys.length-1]);
				    }
	
				    if (flat != null) { 	
					try {
					// Even with a local copy the server is asked for the latest; a
					// BusProcLoadException leaves the factory null so the stored process is used
					// instead.
					factoryToReturn = fetchFromServerAndCache(liteProcessName, liteProcessVersion, 
				    (liteProcessVersion == null ? -1: factoryToReturn.getLiteProcessInfo().getDeployCount()) , optionalInputs.getTestTag(), true , false);
					} catch (BusProcLoadException e) {
					factoryToReturn = null;
					}
					//fall back to the locally loaded process
					if (factoryToReturn == null) {
					// Built straight from the stored copy; this path does not put the factory into
					// m_FactoryMap.
					factoryToReturn = new LiteProcInstFactory(this, flat);
					}
				    } else {
					//go grab from server
					factoryToReturn = fetchFromServerAndCache(liteProcessName, liteProcessVersion, 
				    	-1, optionalInputs.getTestTag(), true , false);
				    }
				} else {
				    //user requested a specific version, check disk cache
				    String skey = constructKeyForDiskQuery(
					    	liteProcessName + "-" + convertToSortableVersion(liteProcessVersion));
				    // For a specific version the disk key uses the padded form, e.g. 1.2 becomes
				    // 0001.0002.
				    flat = tryToLoadFlatLocally(skey);
					//go ask server since we dont know if this version is indeed the latest
					if (flat != null) { // if we have the a cached version locally
					   // Sending the stored deploy count with requestingFromDiskCache true lets a
					   // null server reply mean reuse the stored process, which is then loaded
					   // again and cached in memory.
					   factoryToReturn = fetchFromServerAndCache(liteProcessName, liteProcessVersion,  flat.getDeployCount(),
					  	 optionalInputs.getTestTag(), false , true);
				    } else { // dont have a local version
					// No local copy, so -1 is sent as the deploy count to request the full
					// process.
					factoryToReturn = fetchFromServerAndCache(liteProcessName, liteProcessVersion,  -1,
					  	 optionalInputs.getTestTag(), false , false);
				    }
				}
			}	
		    	
		    return factoryToReturn;
        } else {
		    throw new LiteIllegalArgumentException("errNullProcName");
		}
 	}
    @Override
    public ProcessVariables getProcessVariables(LiteProcInst liteProcInst) {
        // A new wrapper on each call; nothing is cached.
        return new AscfProcessVariablesImpl(liteProcInst);
    }

    @Override
    public LiteProcInst createLiteProcInst(
    	String liteProcessName, 
	    String liteProcessVersion,
	    LiteProcInstFactoryInput optionalInputs) {
		// Resolves the factory through the caching path, then creates the instance with the test
		// tag that getLiteProcInstFactory may have filled in from the host.
		LiteProcInstFactory fact = getLiteProcInstFactory(
		    liteProcessName, liteProcessVersion, optionalInputs);
		return fact.create(optionalInputs.getTestTag());
	}	

    /**
     * Returns null when loadObject finds nothing or throws any RuntimeException, including a
     * failed cast; the exception is logged and swallowed so callers fall back to the server.
     */
    private FlatLiteProcess tryToLoadFlatLocally(
    	String key) {
    	FlatLiteProcess flat = null;		
		try {					
		    flat = (FlatLiteProcess) loadObject(key);
		} catch (RuntimeException rte) {
				Logger.getLogger(this.getClass().getName()).log(LogLevel.SEVERE, LStr.make("errReadingFlatLiteBytes") );
				//in the case where deserialization of objects in procvars etc... fail
		}
		return flat;
    }
	
    /**
     * In seconds: isFresh multiplies it by 1000, so a factory stays fresh for 600000 ms after its
     * last server contact; subclasses may override it.
     */
    public long getCacheRefreshInterval() {
		return 600L;
	}
    
    @Override
    public abstract Map executeAifOperation(
    	String operation, 
	    Map inputMap, 
	    String service,
	    boolean waitForReply)
    	throws Exception;

	/**
	 * Drops every in-memory factory whose key starts with the name and a dash, the name's
	 * latest-version entry, and all stored keys under the name's disk prefix; a null or empty name
	 * throws.
	 */
	public void purgeCache(String liteProcessName) {
	
		if ((liteProcessName != null) && (liteProcessName.length() > 0)) {
			Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgPurgeCacheRequestReceived", liteProcessName) );
			//go through the map of factoryMap
			//remove the entries for that procname
			Collection<String> listToRemove = new ArrayList<String>();
			Set<String> my_set = m_FactoryMap.keySet();
			Iterator<String> iter = my_set.iterator();
			while(iter.hasNext()) {
				String value = iter.next();	
				if (value.startsWith(liteProcessName + "-") == true) {
					//to avoid ConcurrentModificationException
					listToRemove.add(value);
				}
			}
			// Removing through the key-set view also removes the mapped factories from
			// m_FactoryMap.
			my_set.removeAll(listToRemove);
			//remove it from the latest version map for this proc
			m_LatestVersionMap.remove(liteProcessName);
				//remove it from the disk map for all the version
			deleteObjectKeys( constructKeyForDiskQuery(liteProcessName + "-"));
		} else {
		    throw new LiteIllegalArgumentException("errNullProcName");
		}
	}

/**
 * Storage hooks with no-op defaults: nothing is saved, loadObject returns null and listObjectKeys
 * returns no keys, so unless a subclass overrides them every cache miss goes to the server.
 */
public void saveObject(String key, Serializable obj) {
	}
	
public Serializable loadObject(String key) {
		return null;
	}
	
public String[] listObjectKeys(String keyPrefix) {
		return EMPTY_STRING_ARRAY;
	}
	
public void deleteObjectKeys(String keyPrefix) {
		// do nothing
	}

@Override
public abstract CoreSession getCoreSession();

public abstract Object convertFromInternalToHost(
	Object internalObject);

public abstract Object convertHostToInternal(Object hostObject);

public abstract Object createHostDomainObject(
	LiteProcInst liteProcInst, String domainName);

public abstract Object createHostDomainObject(
	LiteProcInst liteProcInst, String domainName, 
	@SuppressWarnings("rawtypes") Class domainClass);

public abstract Object copyHostData(Object hostData);

private boolean isFresh(
    	LiteProcInstFactory factoryToReturn, String requestedTestTag) {
    	// Example: with the default 600 s interval, a last contact at 1000 ms stays fresh up to
    	// and including currentTime 601000.
    	long currentTime = System.currentTimeMillis();
    
	//fresh if the last contact with the server lies within the cache refresh interval
	if ((factoryToReturn.getLastServerContactTime() + (this.getCacheRefreshInterval() * 1000)) >=  currentTime  ) {
	    return true;
	} else {
		Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgFoundPotentialStaleProcessInCache", factoryToReturn.getLiteProcessInfo().getName(), factoryToReturn.getLiteProcessInfo().getVersion(), requestedTestTag) );
		return false;
	}    
    }    
    
	/**
	 * Ends each dash-separated token with NOT_ALLOWED_STRING: order-0001.0002 gives order,
	 * separator, 0001.0002, separator, while the prefix order- gives order plus separator, a
	 * prefix of every version key for that name; StringTokenizer drops empty tokens, so
	 * consecutive dashes collapse.
	 */
	private String constructKeyForDiskQuery(
    	String liteProcessName) {
		StringBuffer buf = new StringBuffer();
		StringTokenizer tok = new StringTokenizer(liteProcessName,"-");
		while(tok.hasMoreTokens()) {	
		    buf.append(tok.nextToken());
		    buf.append(NOT_ALLOWED_STRING);
		}
		return buf.toString();
    }
    //compute the key out of the 3 params, proc name, version name and test tag
    
    private String constructKeyForInMemoryQuery(
    	String liteProcessName, String liteProcessVersion, String testTag) {
    	String nameDashVersion = null; 
		String tTestTag = testTag;
	    if (testTag == null) tTestTag = "";
 	
    	// An explicit non-empty version, or a name with no latest entry, keys directly on that
    	// version; a null version then yields a key ending in null.
    	if ((liteProcessVersion == null || liteProcessVersion.equals("")) == false ||
	       m_LatestVersionMap.containsKey(liteProcessName) == false ) {  
	    nameDashVersion = liteProcessName + "-" + 
		    convertToSortableVersion(liteProcessVersion);
	} else {
	    //grab based upon test tag and GA tag
	    TreeMap<String, String> testTag2Version = m_LatestVersionMap.get(liteProcessName);
	    //grab based on version and test tag
	    //grab based on version* (indicating GA)
	    String version =convertToSortableVersion(testTag2Version.get(tTestTag));
	    // Both the tag-specific latest and the GA latest stored under "*" are looked up, and
	    // either may be null.
	    String versionForAll = convertToSortableVersion(testTag2Version.get("*"));
	    //chose whichever is latest version (since we convert them, tis safe to use string compare)
	    String latestVersion = choseLatestFrom2(version, versionForAll);
	    nameDashVersion = liteProcessName + "-" + latestVersion;
	}
	return nameDashVersion;
    }
    
    /**
     * Null-tolerant maximum by string order; on a tie version2 is returned, and two nulls give
     * null.
     */
    private String choseLatestFrom2(String version1, String version2) {
    	if (version1 == null && version2 == null) {
	    	return null;
    	} else if (version1 == null) {
	    	return version2;
    	} else if (version2 == null) {
	    	return version1;
    	} else {
		    //both non-null
	
	    	int comp = version1.compareTo(version2);
	    	if (comp > 0) {
				return version1;
	    	} else { //version2 wins
				return version2;
	    	}
        }
	} 
	
	/**
	 * Pads each dot-separated piece to four characters with leading zeros: 1.10 becomes 0001.0010
	 * and 1.2 becomes 0001.0002, which then compare correctly as strings; pieces already four
	 * characters long are kept, so converting again changes nothing.
	 */
	private String convertToSortableVersion(String shortVersion) {
    	if (shortVersion == null) return null;
	
	
	StringBuffer sortableVer = new StringBuffer();
	String[] pieces = shortVersion.split("\\.");
	int num = pieces.length;
	for (int i=0; i < num; i++) {
    	    //pad with zero to go upto 4 so that string comparison works
    	    appendWithMinWidth(sortableVer, pieces[i], 4, '0');
    	    if (i < num - 1) {
		sortableVer.append('.');
	    }
	}
	return sortableVer.toString();
    }
	 
    private void appendWithMinWidth(StringBuffer buf, String s,
    		int minWidth, char padChar) {
        // A negative gap is clamped to zero, so longer pieces are appended whole, not truncated.
        int numToPad = Math.max(minWidth - s.length(), 0);
		for (int i=0; i< numToPad; i++) {
    		buf.append(padChar);
		} 
		buf.append(s);
    }
	
    /**
     * Asks the server, then either builds and caches a factory from the returned process or, on a
     * null reply, reuses the stored or in-memory copy; it resets the factory's server contact
     * time, which is what isFresh measures.
     */
    private LiteProcInstFactory fetchFromServerAndCache(
	    	String liteProcessName, String liteProcessVersion, 
	    	int deployCount, String testTag, boolean requireLatestVersion, boolean requestingFromDiskCache) {
		FlatLiteProcess flat = null;
		LiteProcInstFactory lpfactory = null;
		
	    FlatLiteProcess flp = requestProcessFromServerViaAIF(liteProcessName,	liteProcessVersion, deployCount, testTag, requireLatestVersion);
	    	
	    	
		    	if (flp == null) {
	    			//server says the locally cached version is up to date
		    		Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgLocalCachedProcessUptodate", liteProcessName, liteProcessVersion, testTag)) ; 
					
					if (requestingFromDiskCache) {
						String skey = constructKeyForDiskQuery(
								liteProcessName + "-" + 
								convertToSortableVersion(liteProcessVersion));
						flat = tryToLoadFlatLocally(skey);
						lpfactory = new LiteProcInstFactory(this, flat);
						
						updateMemoryCache(liteProcessName, liteProcessVersion, testTag, flat, lpfactory);
						
						
					} else {
						// Depends on an in-memory entry for this name and version, as when a stale
						// cached factory is being revalidated.
						lpfactory = m_FactoryMap.get(constructKeyForInMemoryQuery(
						liteProcessName, liteProcessVersion, testTag));
					}
					
		    	} else {
		    		lpfactory = new LiteProcInstFactory(this, flp);
			    	//update the memory cache, and the disk cache -> also populate factory cache
			    	Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgLoadedProcessFirstTimeFromServer", liteProcessName, liteProcessVersion, testTag) ) ;
			     	updateMemoryCache(liteProcessName, liteProcessVersion, testTag, flp, lpfactory);   	
		    	}					
			    	
		   lpfactory.markLastContactWithServerTime();
		return lpfactory;	
	}
	    	    
	/**
	 * Runs the getFlatLiteProcess operation and waits for the reply (waitForReply true) with an
	 * empty service name; returns the reply's FlatLiteProcess entry, which may be null.
	 */
	private FlatLiteProcess requestProcessFromServerViaAIF(String liteProcessName,
			String liteProcessVersion, int deployCount, String testTag, boolean requireLatestVersion) {
		
		try {
			Map<String, Comparable> inputMap = new HashMap<String, Comparable>();  
			String op  = "mellano.bpm.ejb.aif.ProcMgr.getFlatLiteProcess";
			String service = "";
		
			inputMap.put("liteProcessName",liteProcessName); 
			inputMap.put("liteProcessVersion",liteProcessVersion);
			inputMap.put("requireLatest",requireLatestVersion);
			inputMap.put("deployCount",deployCount);
			inputMap.put("testTag",testTag);
		 
		    Map map = executeAifOperation(op, inputMap, service, true);
		     
		    FlatLiteProcess flp = (FlatLiteProcess)map.get("FlatLiteProcess");		
		    return flp;
		} catch (Exception e) {
			// Chainable exceptions are wrapped as they are; any other failure gets the
			// expAPMNotDeployed message key.
			if (e instanceof Chainable) {
				throw new BusProcLoadException(e);
			} else {
			throw new BusProcLoadException("expAPMNotDeployed", e);
			}	
			
		}
	
	}
	
	/**
	 * Registers the factory under its sortable version for each valid tester, and under "*" for
	 * GA, raises each tag's latest version in m_LatestVersionMap, and saves the process to disk
	 * under that version.
	 */
	private void updateMemoryCache(String liteProcessName, 
		String liteProcessVersion, String testTag, FlatLiteProcess flat, LiteProcInstFactory lpfactory) {
		// Replaces the requested version with the one the process reports, so a request for latest
		// is stored under the actual version.
		liteProcessVersion = lpfactory.getLiteProcessInfo().getSortableVersion();
		String[] validTesters = lpfactory.getLiteProcessInfo().getValidTesters();
		// Array equals compares references, so this GA branch runs only when getValidTesters
		// returns the ArrayUtil.emptyStringArrayCN instance itself.
		if (validTesters.equals(ArrayUtil.emptyStringArrayCN)) { //no testers explicitly specified - meaning this is general availability
			m_FactoryMap.put(constructKeyForInMemoryQuery(
					liteProcessName, lpfactory.getLiteProcessInfo().getSortableVersion(), "*") ,lpfactory);
		}
		for (String validTester: validTesters) { //create for each tester
			m_FactoryMap.put(constructKeyForInMemoryQuery(
					liteProcessName, lpfactory.getLiteProcessInfo().getSortableVersion(), validTester) ,lpfactory);
		}
		if (m_LatestVersionMap.containsKey(liteProcessName) == false ) {
			//no entry in the latest version, create this entry from scratch
			TreeMap<String, String> temp = new TreeMap<String, String>();
			if (validTesters.equals(ArrayUtil.emptyStringArrayCN)) { //no testers explicitly specified - meaning this is general availability
				temp.put("*", lpfactory.getLiteProcessInfo().getSortableVersion());
			}
			for (String s : validTesters) {
				temp.put(s, lpfactory.getLiteProcessInfo().getSortableVersion());
			}
			m_LatestVersionMap.put(liteProcessName, temp); 
		} else {
			//we have a current latest versions for this version, just take diff for testers
			TreeMap<String, String> temp = m_LatestVersionMap.get(liteProcessName);
			// Existing tag entries only move up: if stored 0001.0003 meets new 0001.0002,
			// choseLatestFrom2 keeps 0001.0003.
			if (validTesters.equals(ArrayUtil.emptyStringArrayCN)) { //no testers explicitly specified - meaning this is general availability
				String existingGAVersion = temp.get("*");
				temp.put("*", choseLatestFrom2(existingGAVersion, liteProcessVersion));
			}
			for (String s : validTesters) {
				String existingVersion = temp.get(s);
				temp.put(s, choseLatestFrom2(existingVersion, liteProcessVersion));
			}
			Logger.getLogger(this.getClass().getName()).log(LogLevel.DEBUG, LStr.make("msgLocalCachedProcessUptodatedFromServer", liteProcessName, liteProcessVersion, testTag) );
		}
		// The version is already sortable and converting it again leaves it unchanged, so this key
		// matches the keys built from raw versions when loading.
		saveObject(constructKeyForDiskQuery(liteProcessName + "-" + 
				convertToSortableVersion(liteProcessVersion)),flat);
	}
	
	/**
	 * Returns null by default; getLiteProcInstFactory copies this into requests that carry no test
	 * tag.
	 */
	@Override
	public String getTestTag() {
		//default
		//extensions should have hosts that implement this function
		return null;
	}
	

	/**
	 * Replaces the global FocusManager; the constructor runs it once per class.
	 */
	private void initializeFocusManager() {

		FocusManagerFactory.setFocusManager(new FocusManagerFactoryForLiteClient());
	}
  
	/**
	 * Maps the typed-map and serializable-root-context kinds to their focus classes; any other
	 * kind throws EpiIllegalArgumentException.
	 */
	private static class FocusManagerFactoryForLiteClient implements FocusManager {
		@Override
		public Focus createFocus(
			FocusKind pFocusKind,
			String pFocusType,
			String pathId)
		{
			FocusKind focusKind = pFocusKind;
			String focusType = pFocusType;
			Focus focus;
	
			// Switches on the kind's int value and passes the focus type and path id through
			// unchanged.
			switch (focusKind.value) {
				case FocusKind.typedMapEnumValCN: {
					focus = new TypedMapFocus(focusType, pathId);
				}
				break;
				case FocusKind.serializableRootContextEnumValCN: {
					focus = new SerializableRootContextFocus(focusType, pathId);
				}
				break;
				default: {
					String m = mellano.bpm.Msg.def.get(
						336, focusKind + "");
					throw new EpiIllegalArgumentException(m);
				}
			}
	
			return focus;
		}
	
		@Override
		public Focus valueOf(String im_FocusString)  // "M ... " or "S ..."
		{
			char firstChar = 0;
			Focus ret = null;
	
			// A null string leaves firstChar 0 and reaches the default branch, which throws; an
			// empty string makes charAt throw StringIndexOutOfBoundsException.
			if (im_FocusString != null) {
				firstChar = im_FocusString.charAt(0);
			}
	
			switch (firstChar) {
				// Strings starting with 'M' yield null rather than a focus; only strings starting
				// with 'S' are parsed.
				case 'M': {
					ret = null;
				}
				break;
				case 'S': {
					ret = SerializableRootContextFocus.fromString(im_FocusString);
				}
				break;
				default: {
					String m = mellano.bpm.Msg.def.get(
						457, im_FocusString);
					throw new EpiIllegalArgumentException(m);
				}
			}
			
			return ret;
		}
	} 		
}
