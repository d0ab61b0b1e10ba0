/*
 * Mutable bundle of pool settings read by ThreadPoolManager and BaseThreadPoolExecutor: public
 * fields carry defaults, and each constructor overrides some of them. Constructors that take a
 * WORK_SIZE replace the unbounded priority queue with a bounded array queue of that size. Those
 * that take a handler set POLICY to DEFAULT_POLICY so the manager uses that handler.
 */
package cn.jalvovio.core.lib.threadpool.bean;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

public class ThreadPoolParameters {

    /**
     * Codes for POLICY, mapped to rejection handlers in ThreadPoolManager.newThreadPool.
     */
    public final static int DEFAULT_POLICY = 0;
    public final static int ABORT_POLICY = 1;
    public final static int CALLER_RUNS_POLICY = 2;
    public final static int DISCARD_POLICY = 3;
    public final static int DISCARD_OLDEST_POLICY = 4;

    /**
     * 池中所保存的线程数，包括空闲线程。
     */
    public int CORE_POOL_SIZE = 4;
    /**
     * 池中允许的最大线程数
     */
    public int MAXIMUM_POOL_SIZE = 6;

    /**
     * 当线程数大于核心数时，这是在终止之前多余的空闲线程等待新任务的最长时间。
     */
    public int KEEP_ALIVE_TIME = 60;

    /**
     * 任务队列的容量，指定时使用该容量的有界队列
     */
    public int WORK_SIZE = 10;

    /**
     * 任务执行前保存任务的队列，仅保存由 execute 方法提交的 Runnable 任务
     */
    public BlockingQueue<Runnable> mBlockingQueue = new PriorityBlockingQueue<>();

    /**
     * 参数keepAliveTime的时间单位。
     */
    public TimeUnit UNIT = TimeUnit.SECONDS;

    /**
     * The default code 2 (CALLER_RUNS_POLICY) takes effect only through newThreadPool;
     * BaseThreadPoolExecutor reads handler instead.
     */
    public int POLICY = CALLER_RUNS_POLICY;

    public RejectedExecutionHandler handler;
    public String name;

    /**
     * Keeps every default: 4 core and 6 maximum threads, 60 s keep-alive, and an unbounded
     * PriorityBlockingQueue whose queued tasks must be Comparable.
     */
    public ThreadPoolParameters(String name) {
        this.name = name;
    }

    /**
     * Leaves MAXIMUM_POOL_SIZE at 6, so a core size above it, such as 8, makes the
     * ThreadPoolExecutor constructor throw IllegalArgumentException.
     */
    public ThreadPoolParameters(String name, int KEEP_ALIVE_TIME, int CORE_POOL_SIZE, int POLICY) {
        this.name = name;
        this.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME;
        this.CORE_POOL_SIZE = CORE_POOL_SIZE;
        this.POLICY = POLICY;
    }

    public ThreadPoolParameters(String name, int CORE_POOL_SIZE, int MAXIMUM_POOL_SIZE,
                                int KEEP_ALIVE_TIME, int WORK_SIZE, int POLICY) {
        this.name = name;
        this.CORE_POOL_SIZE = CORE_POOL_SIZE;
        this.MAXIMUM_POOL_SIZE = MAXIMUM_POOL_SIZE;
        this.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME;
        this.WORK_SIZE = WORK_SIZE;
        // The queue is sized here from the argument; changing WORK_SIZE later does not resize it,
        // and a size below 1 makes ArrayBlockingQueue throw IllegalArgumentException. With 4 core
        // threads, 6 maximum and 10 slots, 4 tasks start threads, the next 10 queue, 2 more start
        // extra threads, and the 17th concurrent task is rejected.
        this.mBlockingQueue = new ArrayBlockingQueue<>(WORK_SIZE);
        this.POLICY = POLICY;
    }

    /**
     * Leaves MAXIMUM_POOL_SIZE at 6 and keeps the unbounded priority queue; only the handler
     * decides rejection.
     */
    public ThreadPoolParameters(String name, int KEEP_ALIVE_TIME, int CORE_POOL_SIZE, RejectedExecutionHandler handler) {
        this.name = name;
        this.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME;
        this.CORE_POOL_SIZE = CORE_POOL_SIZE;
        this.POLICY = DEFAULT_POLICY;
        this.handler = handler;
    }

    public ThreadPoolParameters(String name, int CORE_POOL_SIZE, int MAXIMUM_POOL_SIZE,
                                int KEEP_ALIVE_TIME, int WORK_SIZE, RejectedExecutionHandler handler) {
        this.name = name;
        this.CORE_POOL_SIZE = CORE_POOL_SIZE;
        this.MAXIMUM_POOL_SIZE = MAXIMUM_POOL_SIZE;
        this.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME;
        this.WORK_SIZE = WORK_SIZE;
        this.mBlockingQueue = new ArrayBlockingQueue<>(WORK_SIZE);
        this.POLICY = DEFAULT_POLICY;
        this.handler = handler;
    }
}
