package mellano.bpm;

import java.util.Date;

/**
 * Interface of the <code>StepInst</code> expiration scanner, which makes
 * a step available when its wait date is reached. An implementation of
 * <code>WaitScanner</code> may optionally be registered using the
 * <code>WaitScannerFactory</code>.
 */
public interface WaitScanner {

    /**
     * Enable or disable the WaitScanner scan.
     *
     * @param bFlag <code>true</code> enables the scan, <code>false</code> disables it.
     */
    public void enableScan(boolean bFlag);

    /**
     * Return whether the scan is enabled.
     *
     * @return whether the scan is enabled
     */
    public boolean isScanEnabled();

    /**
     * <font color='red'><b>This is an extension point. You are not advised to call or override
     * this method.</b></font>
     * <br/>
     * <p/>
     * Hook method call before starting scanning steps.
     */
    public void onStartScan();

    /**
     * <b>This is an extension point. You are not advised to call or override
     * this method.</b>
     * <br/>
     * Return whether the given StepInst may be made available.
     *
     * @param stepInst - StepInst in question
     * @return whether the StepInst may be made available.
     */
    public boolean canMakeAvailable(StepInst stepInst);

    /**
     * <b>This is an extension point. You are not advised to call or override this method.</b>
     * <br>Recalculate the wait date of a step that may not be made available now.
     * Return the new date which the step should wait.
     */
    public Date recalculateWaitDate(StepInst stepInst);

    /**
     * Return if only one scanner is running i.e. when the scanner was configure to be
     * running as a global scanner.
     *
     * @return <code>true</code> when configured to run as the only and global scanner.
     */
    public boolean isOnlyOneScanner();
}
