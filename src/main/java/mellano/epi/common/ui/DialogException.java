package mellano.epi.common.ui;

import mellano.epi.error.ApplicationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * DialogException capable of carrying an internal exception and
 * a user localized message that will be displayed in catching dialogs
 *
 */
public class DialogException extends ApplicationException
{
  static final long serialVersionUID = 1;
  /**
   * The default code 0x10 is replaced by every constructor shown.
   */
  private int       code          = 0x10;
  protected String  localizedMsg  = null;
  private Throwable throwable     = null;

    /**
     * Creates a dialog exception holding a localized message
     * @param message Localized message
     * @param code The code
     */
    public DialogException(String message, int code)
  {
    super(message);
    this.code = code;
    this.localizedMsg = message;
    this.throwable = null;
  }

  /**
   * Creates a dialog exception holding a cause exception (throwable)
   * @param cause The cause exception to wrap
   * @param code The code
   */
  public DialogException(Throwable cause, int code)
  {
    // Fails if the cause is null, since its message is read first.
    super(cause.getMessage(), cause);
    this.code = code;
    this.throwable = cause;
  }

  /**
   * Creates a dialog exception holding a localized message as well as a cause
   * exception.
   * @param message The message to show with this dialog exception
   * @param cause The cause exception to wrap
   * @param code The code
   */
  public DialogException(String message, Throwable cause, int code)
  {
    super(message, cause);
    this.code = code;
    this.localizedMsg = message;
    this.throwable = cause;
  }

  /**
   * Prints the stack trace of the internal exception to a string
   * @return String of containing the formmated stack trace
   */
  public String getStackTraceString()
  {
    String retValue = null;
    if (throwable != null)
    {
      StringWriter strWriter = new StringWriter();
      throwable.printStackTrace(new PrintWriter(strWriter));
      retValue = strWriter.getBuffer().toString();
    }
    return retValue;
  }

  /**
   * Returns the error code assigned to this exception
   * @return The error code of this exception
   */
  public int getCode()
  {
    return code;
  }

  /**
   * Overrides the base implementation. Returns the localized message assigned
   * with this exception or if not provided, the cause exception's message.
   * @return A localized and localizable error message
   */
  public String getLocalizedMessage()
  {
    Throwable cause = getCause();
    if (localizedMsg != null)
    {
      // The cause's message is added on a new line when it has one.
      if (cause != null)
      {
        return localizedMsg +
               (cause.getLocalizedMessage() != null ? ("\n" + cause.getLocalizedMessage()) : "");
      }
      return localizedMsg;
    }
    if (cause != null)
    {
      // With no localized message, the cause's text starts with a newline, or is empty when the
      // cause has no message.
      return cause.getLocalizedMessage() != null ? ("\n" + cause.getLocalizedMessage()) : "";
    }
    return getMessage();
  }

    /**
     * Sets the error code of this exception
     * @param code The new error code to assign to this exception
     */
    public void setCode(int code)
  {
    this.code = code;
  }

    /**
     * A mechanism allowing localizing the internal exception in case of
     * serialization: We only keep the remote message
     */
    private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Only the code and the combined message are written; the cause and the base class fields are
    // dropped.
    out.writeInt(code);
    out.writeObject(getLocalizedMessage());
  }

    /**
     * A mechanism allowing localizing the internal exception in case of
     * serialization: We only keep the remote message
     */
    private void readObject(ObjectInputStream in) throws IOException,
                                                         ClassNotFoundException
  {
    code = in.readInt();
    // After deserializing, the message read back becomes localizedMsg; the cause is gone, so
    // getStackTraceString returns null.
    localizedMsg = (String) in.readObject();
  }

}
