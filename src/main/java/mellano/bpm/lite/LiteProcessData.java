/*
 * Holds a root lite process instance and optional user input as serialized byte arrays, turning
 * them back into objects on demand. The instance is serialized once in the constructor with
 * LiteObjectOutputStream, and its host and process name are kept alongside. Reading it back uses
 * LiteObjectInputStream with that host and sets the factory's thread-local host around readObject,
 * so embedded factories can resolve. Class incompatibilities surface as ClassMismatchException,
 * other failures as UnrecoverableIOException.
 */
package mellano.bpm.lite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.Serializable;

/**
 * Holds a serialized root process instance and serialized user input.
 */

class LiteProcessData
{
    /**
     * Null when built with a null root instance; getRootProcInst then returns null.
     */
    private byte[] m_rootProcInstData;
    private byte[] m_serializableUiData;
    /**
     * Stays "" for a null root; used only in class-mismatch messages.
     */
    private String m_procName = "";
    private LiteProcessHost m_liteHost;

    public LiteProcessData(LiteProcInst rootProcInst) throws Exception
    {
        try
        {
            // A null root leaves every field at its default and stores nothing.
            if (rootProcInst != null)
            {
                m_liteHost = rootProcInst.getLiteProcessHost();
                m_procName = rootProcInst.getLiteProcessInfo().getName();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                LiteObjectOutputStream oos = new LiteObjectOutputStream(bos);
                oos.writeObject(rootProcInst);
                oos.close();
                m_rootProcInstData = bos.toByteArray();
            }
        }
        catch (Exception e)
        {
            // Any serialization failure is wrapped, so callers see UnrecoverableIOException rather
            // than the raw exception.
            throw new UnrecoverableIOException("expSerializationFailed",e);
        }
    }

    public LiteProcInst getRootProcInst()
            throws UnrecoverableIOException, ClassMismatchException
    {
        if (m_rootProcInstData != null)
        {
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(
                    m_rootProcInstData);
                LiteObjectInputStream ois = new LiteObjectInputStream(
                    m_liteHost, bis);
                // Set before readObject because LiteProcInstFactory.readResolve reads it during
                // that call; the finally clears it even when reading fails.
                LiteProcInstFactory.setLiteProcHostTls(m_liteHost);
                try
                {
                    LiteProcInst rootProcInst = (LiteProcInst)ois.readObject();
                    return rootProcInst;
                }
                finally
                {
                    LiteProcInstFactory.setLiteProcHostTls(null);
                }
            }
            catch (InvalidClassException ice)
            {
                // InvalidClassException, such as a serialVersionUID mismatch, is reported with the
                // process name; it has to be caught before the general Exception.
                throw new ClassMismatchException(
                    LStr.make("expClassMismatch",m_procName), ice);
            }
            catch (Exception e)
            {
                // Every other failure, including a failed cast, becomes UnrecoverableIOException.
                throw new UnrecoverableIOException("exprDeserializationFailed", e);
            }
        }
        return null;
    }

    public Serializable getUserInput()
    {
        if (m_serializableUiData != null)
        {
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(
                    m_serializableUiData);
                LiteObjectInputStream ois = new LiteObjectInputStream(
                    m_liteHost, bis);
                // The stored bytes are read afresh on each call, so every call returns a new copy
                // of the input.
                Serializable serial = (Serializable)ois.readObject();
                return serial;
            }
            catch (InvalidClassException ice)
            {
                throw new ClassMismatchException(LStr.make("expClassMismatch",
                    m_procName), ice);
            }
            catch (Exception e)
            {
                throw new UnrecoverableIOException("exprDeserializationFailed",
                    e);
            }
        }
        return null;
    }

    public void setUserInput(Serializable userInputObj)
    {
        try
        {
            // Null input is ignored, so any earlier stored input is kept.
            if (userInputObj != null)
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                LiteObjectOutputStream oos = new LiteObjectOutputStream(bos);
                oos.writeObject(userInputObj);
                oos.close();
                m_serializableUiData = bos.toByteArray();
            }
        }
        catch (Exception e)
        {
            throw new UnrecoverableIOException("expSerializationFailed",e);
        }
    }

}
