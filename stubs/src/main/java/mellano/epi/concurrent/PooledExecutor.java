/* Stand-in for the platform library (mellano.epi.concurrent): an executor running tasks on a pool of daemon threads. */
package mellano.epi.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each task at once on a pooled daemon thread (a new one when all are busy; idle threads end
 * after a minute), so tasks never keep the program from exiting.
 */
public class PooledExecutor implements Executor {

    private static final AtomicInteger s_PoolCount = new AtomicInteger();

    private final ExecutorService m_Pool;

    public PooledExecutor() {
        final int poolNo = s_PoolCount.incrementAndGet();
        final AtomicInteger threadCount = new AtomicInteger();
        m_Pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "pooled-executor-" + poolNo + "-" + threadCount.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
    }

    public void execute(Runnable task) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        m_Pool.execute(task);
    }
}
