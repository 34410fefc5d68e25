/* Stand-in for the older process engine (com.dalvatec.procmgr.forecast): the outcome of a forecast. */
package com.dalvatec.procmgr.forecast;

/**
 * The outcome of a forecast: status 0 and the forecast, or another status and the reason.
 */
public class ForecastStatus {

    private final int m_Status;
    private final String m_Message;

    ForecastStatus(int status, String message) {
        m_Status = status;
        m_Message = message;
    }

    public int getStatus() {
        return m_Status;
    }

    public String getMessage() {
        return m_Message;
    }
}
