/*
 * Serializable holder for a process in byte form, together with its deploy count. The no-argument
 * constructor leaves both fields unset until the setters are called. toString reports the count
 * and the byte length.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class FlatLiteProcess implements Serializable {
    static final long serialVersionUID = 1L;

    private byte[] m_bytes;
    private int deployCount;

    private static final int BLOCK_SIZE = 4096;

    public FlatLiteProcess(byte[] bytes,int deployCount) {
        m_bytes = bytes;
        this.deployCount = deployCount;
    }

    public FlatLiteProcess() {
    }

    public byte[] getBytes() {
        return m_bytes;
    }

    public void setBytes(byte[] bytes) {
        m_bytes = bytes;
    }

    public int getDeployCount() {
        return deployCount;
    }

    public void setDeployCount(int count) {
        deployCount=count;
    }

    public String toString() {
        return "FlatLiteProcess::DeployCount["+deployCount+"]::ByteCount["+m_bytes.length+"]";
    }
	
}
