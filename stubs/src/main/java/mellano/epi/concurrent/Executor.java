/* Stand-in for the platform library (mellano.epi.concurrent): runs tasks. */
package mellano.epi.concurrent;

public interface Executor {

    /** Runs the task, on whatever thread the executor chooses; may wait for room. */
    void execute(Runnable task) throws InterruptedException;
}
