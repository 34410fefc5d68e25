/* Stand-in for the integration framework (com.mellano.aif.consumer): how an operation is to be called. */
package com.mellano.aif.consumer;

import com.mellano.aif.mapping.DatamapInfo;

import java.io.Serializable;

/**
 * How an operation is to be called: the service that provides it, the caller's application
 * information and the data mapping.
 */
public class OperationInfo implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_ServiceName;
    private ApplicationInfo m_ApplicationInfo;
    private DatamapInfo m_DatamapInfo;

    public OperationInfo() {
    }

    public OperationInfo(String serviceName, ApplicationInfo applicationInfo) {
        m_ServiceName = serviceName;
        m_ApplicationInfo = applicationInfo;
    }

    public String getServiceName() {
        return m_ServiceName;
    }

    public void setServiceName(String serviceName) {
        m_ServiceName = serviceName;
    }

    public ApplicationInfo getApplicationInfo() {
        return m_ApplicationInfo;
    }

    public DatamapInfo getDatamapInfo() {
        return m_DatamapInfo;
    }

    public void setDatamapInfo(DatamapInfo datamapInfo) {
        m_DatamapInfo = datamapInfo;
    }
}
