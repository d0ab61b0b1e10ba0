/*
 * ThreadPoolExecutor subclass that adds no behaviour of its own: each constructor forwards to the
 * superclass, and one of them unpacks a ThreadPoolParameters bundle into sizes, keep-alive time
 * with its unit, work queue and rejection handler. Task flow, rejection and shutdown are therefore
 * those of ThreadPoolExecutor.
 */
package cn.jalvovio.core.lib.threadpool;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池扩展类
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Rejection is chosen from handler alone and the POLICY code is never read, so a bundle from
     * ThreadPoolParameters(name) gets AbortPolicy even though its POLICY is CALLER_RUNS_POLICY.
     * The bundle's own queue object becomes this pool's work queue, so one bundle should feed one
     * pool.
     */
    public BaseThreadPoolExecutor(ThreadPoolParameters params) {
        // 未指定拒绝策略时使用 ThreadPoolExecutor 的默认策略
        super(params.CORE_POOL_SIZE, params.MAXIMUM_POOL_SIZE, params.KEEP_ALIVE_TIME, params.UNIT, params.mBlockingQueue,
                params.handler != null ? params.handler : new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 1.corePoolSize 池中所保存的线程数,包括空闲线程。
     * maximumPoolSize - 池中允许的最大线程数。
     * keepAliveTime -当线程数大于核心时，此为终止前多余的空闲线程等待新任务的最长时间。
     * unit - keepAliveTime 参数的时间单位。
     * workQueue - 执行前用于保持任务的队列。此队列仅保持由 execute 方法提交的 Runnable 任务。
     * <p>
     * 2.根据corePoolSize和maximumPoolSize参数，其过程如下:
     * 如果运行的线程小于corePoolSize，则Executor始终首选添加新的线程，而不进行排队。
     * 如果运行的线程等于或多于corePoolSize，则Executor始终首选将请求加入队列，而不添加新的线程。
     * 如果无法将请求加入队列，则创建新的线程，除非创建此线程超出maximumPoolSize，在这种情况下，任务将被拒绝。
     */
    public BaseThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    /**
     * Overloads without a thread factory or handler let ThreadPoolExecutor fill in
     * Executors.defaultThreadFactory and AbortPolicy.
     */
    public BaseThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public BaseThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public BaseThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

}
