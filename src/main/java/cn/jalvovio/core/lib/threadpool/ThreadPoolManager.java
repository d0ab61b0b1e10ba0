/*
 * Process-wide registry that keeps executors under string names in three maps: ordinary pools,
 * scheduled pools and pool entity objects. Ordinary pools enter through newThreadPool,
 * addThreadPool, getThreadPool or execute, and the last two build a pool for an unknown name.
 * Scheduled pools must be created with newScheduledThreadPool before schedule and its siblings run
 * anything, since those return null for unknown names. The shutdown methods stop a pool and drop
 * its name, so a later lookup builds a fresh pool; only execute takes a lock on the shared
 * instance.
 */
package cn.jalvovio.core.lib.threadpool;

import android.text.TextUtils;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;
import cn.jalvovio.core.lib.threadpool.entity.DefaultThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.DownloadThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.NetThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.UploadThreadPool;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池配置管理器
 */
public class ThreadPoolManager {

    /**
     * Entity objects from getThreadPoolEntity, one per name; this class never links them to the
     * executors in threadPoolMap.
     */
    private HashMap<String, DefaultThreadPool> threadPoolHashMap;
    /**
     * Ordinary pools by name; the first pool stored under a name stays until shutdown, shutdownNow
     * or shutdownAll removes it.
     */
    private HashMap<String, ThreadPoolExecutor> threadPoolMap;
    private HashMap<String, ScheduledThreadPoolExecutor> scheduledThreadPoolExecutorHashMap;
    private static ThreadPoolManager threadPoolManager;

    private ThreadPoolManager() {
        threadPoolHashMap = new HashMap<>();
        threadPoolMap = new HashMap<>();
        scheduledThreadPoolExecutorHashMap = new HashMap<>();
    }

    /**
     * The first call creates the shared instance and every later call returns that same object, so
     * all callers share the three maps.
     */
    public static ThreadPoolManager getInstance() {
        if (threadPoolManager == null) {
            threadPoolManager = new ThreadPoolManager();
        }
        return threadPoolManager;
    }

    /**********************************************************
     *创建一个新线程池
     *********************************************************/
    public int newThreadPool(ThreadPoolParameters params) {
        // Returns -1 for null params, 0 when the name is already registered (nothing is built and
        // the existing pool is kept), and 1 once a pool is built and handed to addThreadPool.
        if (params != null) {
            if(hasThreadPool(params.name)){
                return 0;
            }
            // POLICY picks the rejection handler: 1 throws RejectedExecutionException, 2 runs the
            // task on the submitting thread, 3 drops it, 4 drops the queue head and retries, and
            // any other code falls back to AbortPolicy. DEFAULT_POLICY (0) passes params.handler
            // as is, and ThreadPoolExecutor throws NullPointerException for a null handler, so
            // that code needs a handler set. Keep-alive is always read as seconds here and
            // params.UNIT is not consulted.
            ThreadPoolExecutor threadPoolExecutor = params.POLICY == ThreadPoolParameters.DEFAULT_POLICY ? new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                    params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    params.mBlockingQueue, params.handler) :
                    params.POLICY == ThreadPoolParameters.ABORT_POLICY ? new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                            params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            params.mBlockingQueue, new ThreadPoolExecutor.AbortPolicy()) :
                            params.POLICY == ThreadPoolParameters.CALLER_RUNS_POLICY ? new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                                    params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                                    params.mBlockingQueue, new ThreadPoolExecutor.CallerRunsPolicy()) :
                                    params.POLICY == ThreadPoolParameters.DISCARD_POLICY ? new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                                            params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                                            params.mBlockingQueue, new ThreadPoolExecutor.DiscardPolicy()) :
                                            params.POLICY == ThreadPoolParameters.DISCARD_OLDEST_POLICY ? new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                                                    params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                                                    params.mBlockingQueue, new ThreadPoolExecutor.DiscardOldestPolicy()) :
                                                    new ThreadPoolExecutor(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE,
                                                            params.KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                                                            params.mBlockingQueue);
            addThreadPool(
                    params.name, threadPoolExecutor
            );
            return 1;
        }
        return -1;
    }

    /**
     * 将 ThreadPoolExecutor 对象置入缓存中 如果 对应key 存在直接返回
     * 对应key 不存在 则 增加入組 并 返回  put 进行
     * @param name key
     * @param newThreadPool val
     * @return ThreadPoolExecutor
     */
    public ThreadPoolExecutor addThreadPool(String name, ThreadPoolExecutor newThreadPool) {

        // First registration wins: when the name exists the stored pool is returned and the passed
        // one is neither stored nor shut down, so the caller still owns it. An empty name or a
        // null pool returns null.
        if (!TextUtils.isEmpty(name) && newThreadPool != null) {
            ThreadPoolExecutor threadPoolExecutor = null;
            if (!hasThreadPool(name)) {
                //则插入线程池，再返回线程池
                threadPoolExecutor = newThreadPool;
                threadPoolMap.put(name, newThreadPool);
            } else {
                //返回已有线程池
                threadPoolExecutor = threadPoolMap.get(name);
            }
            return threadPoolExecutor;
        }
        return null;
    }

    /**
     * 获取 ThreadPoolExecutor
     * @param name key
     * @return ThreadPoolExecutor
     */
    public ThreadPoolExecutor getThreadPool(String name) {
        ThreadPoolExecutor threadPoolExecutor;
        // An unknown name is first built by newThreadPool with default parameters (4 core threads,
        // 60 s keep-alive, a priority queue, CallerRunsPolicy), then read back from the map.
        if (!TextUtils.isEmpty(name) && hasThreadPool(name)) {
            threadPoolExecutor = threadPoolMap.get(name);
        } else {
            newThreadPool(new ThreadPoolParameters(name));
            threadPoolExecutor = threadPoolMap.get(name);
        }
        return threadPoolExecutor;
    }

    /**
     * 判断threadPoolMap中是否已经添加了ThreadPoolExecutor
     * @param name key
     * @return boolean
     */
    public boolean hasThreadPool(String name) {
        return threadPoolMap.containsKey(name);
    }

    /***********************************************************
     *线程池服务
     **********************************************************/
    /**
     * 给定任务name  实现获取 ThreadPoolExecutor
     *
     * @param name
     * @param r
     */
    public boolean execute(String name, Runnable r) {

        if (!TextUtils.isEmpty(name)) {

            ThreadPoolExecutor threadPool;
            // Lookup and insert happen under this object's lock so two execute calls with the same
            // new name create one pool; the task itself is submitted outside the lock.
            synchronized (this) {
                if (threadPoolMap.containsKey(name)) {
                    threadPool = threadPoolMap.get(name);
                } else {
                    // This path uses BaseThreadPoolExecutor with default params, whose handler is
                    // null, so AbortPolicy applies rather than the CallerRunsPolicy newThreadPool
                    // would give. The default unbounded PriorityBlockingQueue never refuses a
                    // task, so at most 4 threads run, further tasks wait, and the maximum of 6 is
                    // never reached.
                    threadPool = new BaseThreadPoolExecutor(
                            new ThreadPoolParameters(name)
                    );//已经有等待队列了，初始化线程池的时候，统一进行管理
                    threadPoolMap.put(name, threadPool);
                }
            }
            // Tasks that reach the default PriorityBlockingQueue must be Comparable, for example
            // BasePriorityTask subclasses, or queuing throws ClassCastException; the first 4 tasks
            // go straight to new core threads and skip the queue.
            threadPool.execute(r);

            return true;
        }
        return false;
    }

    /**
     * 移除某个线程池
     *
     * @param name
     */
    public void shutdown(String name) {
        // shutdown lets running and queued tasks finish but accepts no new ones; removing the name
        // means the next execute or getThreadPool with it builds a new pool.
        if (!TextUtils.isEmpty(name) && threadPoolMap.containsKey(name)) {
            threadPoolMap.get(name).shutdown();
            threadPoolMap.remove(name);
        }

    }

    /**
     * 销毁一个池子
     *
     * @param name
     */
    public void shutdownNow(String name) {
        if (!TextUtils.isEmpty(name) && threadPoolMap.containsKey(name)) {
            // shutdownNow interrupts running tasks and drops queued ones; the list of
            // never-started tasks it returns is ignored here.
            threadPoolMap.get(name).shutdownNow();
            threadPoolMap.remove(name);
        }

    }

    /**
     * 定时任务线程池
     *
     * @param name
     * @param corePoolSize
     * @return
     */
    public ScheduledThreadPoolExecutor newScheduledThreadPool(String name, int corePoolSize) {

        if (!TextUtils.isEmpty(name)) {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = null;
            // For an existing name the stored pool is returned and corePoolSize is ignored;
            // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so the cast
            // holds.
            if (!hasScheduledThreadPool(name)) {
                scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(corePoolSize);
                addScheduledThreadPool(
                        name, scheduledThreadPoolExecutor
                );
            } else {
                scheduledThreadPoolExecutor = scheduledThreadPoolExecutorHashMap.get(name);
            }
            return scheduledThreadPoolExecutor;
        }
        return null;
    }


    public ThreadPoolExecutor addScheduledThreadPool(String name, ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {

        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutor != null) {
            ScheduledThreadPoolExecutor threadPoolExecutor = null;
            if (!hasScheduledThreadPool(name)) {
                threadPoolExecutor = scheduledThreadPoolExecutor;
                scheduledThreadPoolExecutorHashMap.put(name, scheduledThreadPoolExecutor);
            } else {
                threadPoolExecutor = scheduledThreadPoolExecutorHashMap.get(name);
            }
            return threadPoolExecutor;
        }
        return null;
    }

    public ThreadPoolExecutor getScheduledThreadPool(String name) {
        ThreadPoolExecutor threadPoolExecutor = null;
        // Unlike getThreadPool, an unknown name returns null and no pool is created.
        if (!TextUtils.isEmpty(name) && hasScheduledThreadPool(name)) {
            threadPoolExecutor = scheduledThreadPoolExecutorHashMap.get(name);
            return threadPoolExecutor;
        }
        return null;
    }

    public boolean hasScheduledThreadPool(String name) {
        return scheduledThreadPoolExecutorHashMap.containsKey(name);
    }

    /**
     * 定时任务线程池
     *
     * @param name
     * @param s
     * @param delay            延迟多久执行命令（包括从池子中取出来的时间）
     * @param unit             时间单位
     * @return
     */
    public ScheduledFuture schedule(String name, Runnable s, long delay, TimeUnit unit) {

        // Returns null instead of throwing when the name has no scheduled pool, so callers must
        // create it with newScheduledThreadPool first.
        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutorHashMap.containsKey(name)) {
            ScheduledFuture future = null;

            future = scheduledThreadPoolExecutorHashMap.get(name).schedule(s, delay, unit);

            return future;
        }
        return null;
    }

    /**
     * 执行一个周期性任务
     * 创建并执行一个在给定初始延迟后首次启用的定期操作，后续操作具有给定的周期；也就是将在 initialDelay 后开始执行，然后在 initialDelay+period 后执行，接着在 initialDelay + 2 * period 后执行，依此类推。如果任务的任一执行遇到异常，就会取消后续执行。否则，只能通过执行程序的取消或终止方法来终止该任务。
     */
    public ScheduledFuture scheduleAtFixedRate(String name, Runnable s, long initialDelay,
                                               long period, TimeUnit unit) {

        // Returns null for an unregistered name, as schedule does.
        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutorHashMap.containsKey(name)) {
            ScheduledFuture future = null;

            future = scheduledThreadPoolExecutorHashMap.get(name).scheduleAtFixedRate(s, initialDelay, period, unit);

            return future;
        }
        return null;
    }

    /**
     * 创建并执行一个在给定初始延迟后首次启用的定期操作，随后，在每一次执行终止和下一次执行开始之间都存在给定的延迟。如果任务的任一执行遇到异常，就会取消后续执行。否则，只能通过执行程序的取消或终止方法来终止该任务。
     */
    public ScheduledFuture scheduleWithFixedDelay(String name, Runnable s, long initialDelay, long delay, TimeUnit unit) {

        // Null for an unregistered name; for example, initialDelay 2 and delay 3 in seconds with
        // runs lasting 1 second start at 2 s, 6 s and 10 s.
        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutorHashMap.containsKey(name)) {

            ScheduledFuture future = null;
            future = scheduledThreadPoolExecutorHashMap.get(name).scheduleWithFixedDelay(s, initialDelay, delay, unit);
            return future;
        }
        return null;
    }


    /**
     * 移除某个定时线程池
     *
     * @param name
     */
    public void shutdownScheduledThreadPool(String name) {
        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutorHashMap.containsKey(name)) {
            // With the executor's default settings, delayed tasks already scheduled still run
            // after shutdown while periodic ones stop; the name is then freed for a new pool.
            scheduledThreadPoolExecutorHashMap.get(name).shutdown();
            scheduledThreadPoolExecutorHashMap.remove(name);
        }
    }

    /**
     * 销毁一个定时池子
     *
     * @param name
     */
    public void shutdownNowScheduledThreadPool(String name) {
        if (!TextUtils.isEmpty(name) && scheduledThreadPoolExecutorHashMap.containsKey(name)) {
            // Interrupts running tasks and drops all scheduled ones before the name is removed.
            scheduledThreadPoolExecutorHashMap.get(name).shutdownNow();
            scheduledThreadPoolExecutorHashMap.remove(name);
        }

    }


    /**
     * 移除Map中存在的所有线程池管理
     */
    public void shutdownAll() {
        // Each pool is shut down during the loop and the map is cleared only afterwards, since
        // removing entries inside the keySet loop would throw ConcurrentModificationException.
        // Both maps use shutdown, not shutdownNow, so queued work still runs; threadPoolHashMap
        // entities are left in place.
        for (String scheduledTaskName : threadPoolMap.keySet()) {
            threadPoolMap.get(scheduledTaskName).shutdown();
        }
        threadPoolMap.clear();

        for (String scheduledTaskName : scheduledThreadPoolExecutorHashMap.keySet()) {
            scheduledThreadPoolExecutorHashMap.get(scheduledTaskName).shutdown();
        }
        scheduledThreadPoolExecutorHashMap.clear();
    }


    /***********************************************************
     *管理的线程池的实体
     **********************************************************/
    public DefaultThreadPool getThreadPoolEntity(String name) {

        // A cached entity for the name is reused; a key mapped to null is rebuilt.
        if (threadPoolHashMap.containsKey(name) && threadPoolHashMap.get(name) != null) {
            return threadPoolHashMap.get(name);
        }

        DefaultThreadPool entity;

        // Four fixed names map to dedicated entity types; any other name, null included, gets a
        // DefaultThreadPool built with that name, and the result is cached under the name.
        if ("DEFAULT_THREAD_POOL".equals(name)) {
            entity = new DefaultThreadPool();
        } else if ("NET_THREAD_POOL".equals(name)) {
            entity = new NetThreadPool();
        } else if ("DOWNLOAD_THREAD_POOL".equals(name)) {
            entity = new DownloadThreadPool();
        } else if ("UPLOAD_THREAD_POOL".equals(name)) {
            entity = new UploadThreadPool();
        } else {
            entity = new DefaultThreadPool(name);
        }

        threadPoolHashMap.put(name, entity);

        return entity;
    }

}
