/*
 * Builds a named executor pool through the ThreadPoolManager singleton and hands tasks to it. Pool
 * settings live in protected fields. The constructor stores the name and calls newThreadPool,
 * which copies the fields into a ThreadPoolParameters object and asks the manager to create the
 * pool, but only when the manager has none by that name. execute then forwards each task by name,
 * so instances that share a name share one pool.
 */
package cn.jalvovio.core.lib.threadpool.entity;

import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;
import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

public class DefaultThreadPool{
    public static final String THREAD_POOL_NAME="DEFAULT_THREAD_POOL" ;
    /**
     * 线程池核心线程数
     */
    protected int CORE_POOL_SIZE = 2;
    /**
     * 线程池最大线程数
     */
    protected int MAXIMUM_POOL_SIZE = 4;
    /**
     * 工作状态队列长度
     */
    protected int WORK_SIZE = 10;
    /**
     * 消息队列
     */
    protected BlockingQueue<Runnable> mBlockingQueue = new PriorityBlockingQueue<>();
    /**
     * 线程池拒绝策略
     */
    protected int POLICY = 2;
    /**
     * 线程池非核心线程等待时间
     */
    protected int KEEP_ALIVE_TIME = 300;
    /**
     * 线程池非核心线程等待时间单位
     */
    protected TimeUnit UNIT = TimeUnit.SECONDS;

    /**
     * 消息拒绝策略处理器
     */
    protected RejectedExecutionHandler handler;

    protected ThreadPoolManager threadPoolManager ;
    protected String thradPoolName ;

    /**
     * The first instance to use a name sets that pool's parameters; later instances with the same
     * name get the existing pool unchanged.
     */
    public DefaultThreadPool(String threadPoolName){
        this.thradPoolName = threadPoolName;
        threadPoolManager = ThreadPoolManager.getInstance() ;
        newThreadPool();
    }
    public DefaultThreadPool(){
        this(THREAD_POOL_NAME) ;
    }

    protected boolean newThreadPool(){
        if(!threadPoolManager.hasThreadPool(thradPoolName)){
            int result = threadPoolManager.newThreadPool(getThreadPoolParameters()) ;
            // 0 and 1 both mean the pool is usable
            return result == 0 || result == 1 ;
        }
        return true ;
    }

    /**
     * Called from the constructor before any subclass field initializers run, so a subclass that
     * needs other values must set them on the returned object.
     */
    protected ThreadPoolParameters getThreadPoolParameters(){
        ThreadPoolParameters parameters = new ThreadPoolParameters(thradPoolName) ;
        parameters.KEEP_ALIVE_TIME = KEEP_ALIVE_TIME ;
        parameters.MAXIMUM_POOL_SIZE = MAXIMUM_POOL_SIZE ;
        parameters.CORE_POOL_SIZE = CORE_POOL_SIZE ;
        parameters.WORK_SIZE = WORK_SIZE ;
        parameters.UNIT = UNIT ;
        parameters.handler = handler ;
        parameters.POLICY = POLICY ;
        // The queue reference is passed, not a copy of the queue.
        parameters.mBlockingQueue = mBlockingQueue ;
        return parameters ;
    }

    public void execute(BasePriorityTask task){
        threadPoolManager.execute(thradPoolName,task);
    }

}
