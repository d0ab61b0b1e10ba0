/*
 * Gives callers a shared scheduled pool kept by the ThreadPoolManager singleton under the name
 * DEFAULT_SCHEDULED_THREAD_POOL with 4 core threads. The constructor makes sure the pool exists,
 * and each schedule method then passes the task and its timing to the manager under that name.
 * Because the name is the same for every instance, all instances feed the same pool.
 */
package cn.jalvovio.core.lib.threadpool.entity;

import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DefaultScheduledThreadPool {

    protected ThreadPoolManager threadPoolManager ;

    protected int THREAD_POOL_CORE_THREAD = 4 ;
    
    protected String THREAD_POOL_NAME = "DEFAULT_SCHEDULED_THREAD_POOL";

    protected DefaultScheduledThreadPool(){
        threadPoolManager = ThreadPoolManager.getInstance() ;
        newThreadPool();
    }

    protected  boolean newThreadPool(){
        // An existing pool is reused as it is, so a second instance never replaces it or changes
        // its thread count.
        if(!threadPoolManager.hasScheduledThreadPool(THREAD_POOL_NAME)){
            threadPoolManager.newScheduledThreadPool(THREAD_POOL_NAME,THREAD_POOL_CORE_THREAD);
            return threadPoolManager != null ;
        }
        return true ;
    }

    public ScheduledFuture schedule(BasePriorityTask task, long delay, TimeUnit unit){
        return threadPoolManager.schedule(THREAD_POOL_NAME,task,delay,unit);
    }

    public ScheduledFuture scheduleAtFixedRate(BasePriorityTask task, long initialDelay, long period, TimeUnit unit){
        return threadPoolManager.scheduleAtFixedRate(THREAD_POOL_NAME,task,initialDelay,period,unit);
    }

    public ScheduledFuture scheduleWithFixedDelay(BasePriorityTask task, long initialDelay, long delay, TimeUnit unit) {
        return threadPoolManager.scheduleWithFixedDelay(THREAD_POOL_NAME,task,initialDelay,delay,unit);
    }
}
