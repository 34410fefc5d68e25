/* Stand-in for the CRM client API (com.dalvatec.cbo): a user's session with the CRM. */
package com.dalvatec.cbo;

import mellano.core.CoreSession;
import mellano.core.CoreSessionCloseListener;
import mellano.epi.util.LocalizedStringMap;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * A session with the CRM, made by {@link Application#createSession()} and logged in with
 * predefinedLogin(). It is a core session: it keeps data under keys and tells its close listeners
 * when it logs out. Its items are the login name (<code>user.login_name</code>) and the
 * authorization switch (<code>Misc.DisableAuthorization</code>, a Boolean).
 * <p>
 * The stand-in holds no licences: isLicenseValid refuses every key.
 */
public class Session implements CoreSession {

    static final String LOGIN_NAME_ITEM = "user.login_name";
    static final String DISABLE_AUTHORIZATION_ITEM = "Misc.DisableAuthorization";
    static final String MESSAGES_BUNDLE = "com.dalvatec.cbo.Messages";

    /** The date format of toDateString and of dates read by fromString. */
    static final String DATE_PICTURE = "MM/dd/yyyy HH:mm:ss";

    private final Application m_App;
    private final String m_SessionId;
    private final Map m_Items = new HashMap();
    private final Map m_Data = new HashMap();
    private final List m_CloseListeners = new ArrayList();
    private final List m_Contexts = new ArrayList();
    private FormContext m_GtContext;
    private boolean m_LoggedIn;

    Session(Application app, String sessionId) {
        m_App = app;
        m_SessionId = sessionId;
        m_Items.put(DISABLE_AUTHORIZATION_ITEM, Boolean.FALSE);
    }

    public Application getApp() {
        return m_App;
    }

    public String getSessionId() {
        return m_SessionId;
    }

    /**
     * Logs in as the application's predefined user: the environment item
     * <code>predefined_login_name</code>, by default the user running the JVM.
     */
    public void predefinedLogin() {
        if (m_LoggedIn) {
            throw new CboError(this, "Session", "CBO_ALREADY_LOGGED_IN", new String[] { m_SessionId });
        }
        m_Items.put(LOGIN_NAME_ITEM, m_App.getEnvConfigItem("predefined_login_name", System.getProperty("user.name")));
        m_LoggedIn = true;
        Application.register(this);
    }

    /** Ends the login; the close listeners are told once. */
    public void logout() {
        if (!m_LoggedIn) {
            return;
        }
        m_LoggedIn = false;
        Application.unregister(this);
        List listeners = new ArrayList(m_CloseListeners);
        m_CloseListeners.clear();
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((CoreSessionCloseListener) i.next()).onSessionClose(this);
        }
    }

    /** Releases the session's contexts, logging out first if still logged in. */
    public void release() {
        logout();
        for (Iterator i = new ArrayList(m_Contexts).iterator(); i.hasNext();) {
            ((BoContext) i.next()).release();
        }
        m_Data.clear();
        m_App.forget(this);
    }

    boolean isLoggedIn() {
        return m_LoggedIn;
    }

    public Object getItem(String name) {
        return m_Items.get(name);
    }

    public void setItem(String name, Object value) {
        m_Items.put(name, value);
    }

    public Object getData(String key) {
        return m_Data.get(key);
    }

    public void putData(String key, Object value) {
        m_Data.put(key, value);
    }

    public void registerSessionCloseListener(CoreSessionCloseListener listener) {
        m_CloseListeners.add(listener);
    }

    public BoContext createBoContext() {
        BoContext ctx = new BoContext(this);
        m_Contexts.add(ctx);
        return ctx;
    }

    public FormContext createFormContext() {
        FormContext ctx = new FormContext(this);
        m_Contexts.add(ctx);
        return ctx;
    }

    /** The context of the session's global transaction, or null when none has been made. */
    public BoContext findBoContextInGT_() {
        return m_GtContext;
    }

    /** The context of the session's global transaction, made on first use. */
    public BoContext getBoContextInGT() {
        if (m_GtContext == null) {
            m_GtContext = createFormContext();
        }
        return m_GtContext;
    }

    void contextReleased(BoContext ctx) {
        m_Contexts.remove(ctx);
        if (ctx == m_GtContext) {
            m_GtContext = null;
        }
    }

    /** Makes an object of the API by class name; the data dictionary (<code>*.DdDataDict</code>) is the one there is. */
    public Object createObj(String className) {
        if (className != null && className.endsWith(".DdDataDict")) {
            return new DdDataDict(this);
        }
        throw new CboError(this, "Session", "CBO_UNKNOWN_OBJECT_CLASS", new String[] { String.valueOf(className) });
    }

    /** The names of the tables the data dictionary knows. */
    public Vector getTableNames() {
        return new DdDataDict(this).getTableNames();
    }

    /** The text of a message key in the default locale, or the key itself when there is none. */
    public String findString(String key) {
        return formatMessage(this, key, null);
    }

    public String formatMessage(String key, String[] args) {
        return formatMessage(this, key, args);
    }

    /**
     * The text of <code>key</code> from the bundle com.dalvatec.cbo.Messages with its arguments
     * filled in; without a text, "key: arg1, arg2".
     */
    static String formatMessage(Session session, String key, String[] args) {
        return LocalizedStringMap.format(MESSAGES_BUNDLE, Locale.getDefault(), key, args);
    }

    /** The stand-in holds no licences, so no key is valid. */
    public boolean isLicenseValid(String licenseKey) {
        return false;
    }

    /**
     * Authorization of operations: with <code>Misc.DisableAuthorization</code> on, every operation
     * is allowed; otherwise a logged in session is allowed and any other is not.
     */
    public boolean isOpObjidAuthorized(int objType, String objName, Object arg1, Object arg2) {
        if (Boolean.TRUE.equals(m_Items.get(DISABLE_AUTHORIZATION_ITEM))) {
            return true;
        }
        return m_LoggedIn;
    }

    public Calendar getCurrentDate() {
        return new GregorianCalendar();
    }

    public String toDateString(Calendar cal) {
        return toDateString(cal, DATE_PICTURE);
    }

    /** Formats with a SimpleDateFormat picture. */
    public String toDateString(Calendar cal, String picture) {
        SimpleDateFormat fmt = new SimpleDateFormat(picture);
        fmt.setTimeZone(cal.getTimeZone());
        return fmt.format(cal.getTime());
    }

    /**
     * Parses text as a value of the given type code: 2 integer, 3 float, 4 double, 5 string, 6 date
     * (as toDateString writes it), 7 currency, 8 decimal.
     */
    public Object fromString(String text, int type) {
        try {
            switch (type) {
                case 2:
                    return Integer.valueOf(text.trim());
                case 3:
                    return Float.valueOf(text.trim());
                case 4:
                    return Double.valueOf(text.trim());
                case 5:
                    return text;
                case 6:
                    SimpleDateFormat fmt = new SimpleDateFormat(DATE_PICTURE);
                    fmt.setLenient(false);
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(fmt.parse(text.trim()));
                    return cal;
                case 7:
                    return new com.dalvatec.xvobase.ClfyCurrency(new BigDecimal(text.trim()));
                case 8:
                    return new BigDecimal(text.trim());
                default:
                    break;
            }
        }
        catch (NumberFormatException e) {
            // reported below
        }
        catch (ParseException e) {
            // reported below
        }
        catch (NullPointerException e) {
            // reported below
        }
        throw new CboError(this, "Session", "CBO_BAD_VALUE", new String[] { String.valueOf(text), String.valueOf(type) });
    }

    /**
     * The SQL literal of a value of the given type code (see fromString): numbers as they are,
     * strings and dates quoted, null as NULL.
     */
    public String toSQLString(Object value, int flags, int type) {
        if (value == null) {
            return "NULL";
        }
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 8:
                return CboDb.toDecimal(value).toPlainString();
            case 7:
                return ((com.dalvatec.xvobase.ClfyCurrency) value).getAmount().toPlainString();
            case 6:
                Calendar cal;
                if (value instanceof Calendar) {
                    cal = (Calendar) value;
                }
                else {
                    cal = new GregorianCalendar();
                    cal.setTime((java.util.Date) value);
                }
                return "'" + toDateString(cal, "yyyy-MM-dd HH:mm:ss") + "'";
            default:
                return "'" + value.toString().replace("'", "''") + "'";
        }
    }
}
