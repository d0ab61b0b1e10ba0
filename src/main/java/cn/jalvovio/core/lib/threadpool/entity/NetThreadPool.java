package cn.jalvovio.core.lib.threadpool.entity;

import cn.jalvovio.core.lib.threadpool.bean.ThreadPoolParameters;

/**
 * Registered under its own name, separate from the default pool.
 */
public class NetThreadPool extends DefaultThreadPool{
    public static final String THREAD_POOL_NAME="NET_THREAD_POOL" ;
    public NetThreadPool(){
        super(THREAD_POOL_NAME) ;
    }

    /**
     * 线程池核心线程数 6. The parent's constructor builds the pool before this class's fields are
     * set, so the size is given here; the maximum is raised with it, as it may not be below the core.
     */
    @Override
    protected ThreadPoolParameters getThreadPoolParameters(){
        ThreadPoolParameters parameters = super.getThreadPoolParameters() ;
        parameters.CORE_POOL_SIZE = 6 ;
        parameters.MAXIMUM_POOL_SIZE = 6 ;
        return parameters ;
    }
}
