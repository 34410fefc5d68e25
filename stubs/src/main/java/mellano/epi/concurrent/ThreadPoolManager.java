/* Stand-in for the platform library (mellano.epi.concurrent): the server's named thread pools. */
package mellano.epi.concurrent;

import mellano.epi.error.EpiIllegalArgumentException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's named thread pools. Setting <code>ThreadPools</code>: "name:threads,..." (e.g.
 * "steps:4,alarms:2"). The pool "default" (8 threads unless configured) always exists and serves
 * a null pool name. Each pool holds up to {@link #queueLengthCN} waiting tasks; submitting to a
 * full pool waits.
 */
public class ThreadPoolManager {

    public static final String threadPoolsCN = "ThreadPools";
    public static final String defaultPoolCN = "default";
    public static final int queueLengthCN = 10000;

    private final Map m_Pools = new HashMap();

    public ThreadPoolManager(Map settings) {
        Object conf = settings.get(threadPoolsCN);
        if (conf != null && conf.toString().trim().length() > 0) {
            String[] pools = conf.toString().split(",");
            for (int i = 0; i < pools.length; i++) {
                String[] p = pools[i].trim().split(":");
                try {
                    addPool(p[0].trim(), Integer.parseInt(p[1].trim()));
                }
                catch (RuntimeException e) {
                    throw new EpiIllegalArgumentException(Msg.def.get(Msg.expBadPoolConfCN, pools[i]), e);
                }
            }
        }
        if (!m_Pools.containsKey(defaultPoolCN)) {
            addPool(defaultPoolCN, 8);
        }
    }

    /** Makes these the pools in use. */
    public void register() {
        ThreadPoolFactory.set(this);
    }

    /** Fails unless a pool of this name exists. */
    public void validateThreadPool(String name) {
        pool(name);
    }

    /** Runs the task on a thread of the named pool (the default one for null), waiting while the pool is full. */
    public void submit(String name, final Runnable task) throws InterruptedException {
        final Pool pool = pool(name);
        pool.room.acquire();
        try {
            pool.executor.execute(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    }
                    finally {
                        pool.room.release();
                    }
                }
            });
        }
        catch (RuntimeException e) {
            pool.room.release();
            throw e;
        }
    }

    private synchronized Pool pool(String name) {
        Pool pool = (Pool)m_Pools.get((name == null) ? defaultPoolCN : name);
        if (pool == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(Msg.expNoSuchPoolCN, name));
        }
        return pool;
    }

    private synchronized void addPool(final String name, int threads) {
        if (threads <= 0) {
            throw new IllegalArgumentException(String.valueOf(threads));
        }
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor ex = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "pool-" + name + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        ex.allowCoreThreadTimeOut(true);
        m_Pools.put(name, new Pool(ex, new Semaphore(threads + queueLengthCN)));
    }

    private static class Pool {
        final ThreadPoolExecutor executor;
        final Semaphore room;

        Pool(ThreadPoolExecutor executor, Semaphore room) {
            this.executor = executor;
            this.room = room;
        }
    }
}
