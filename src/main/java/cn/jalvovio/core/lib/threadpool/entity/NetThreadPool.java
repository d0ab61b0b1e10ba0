package cn.jalvovio.core.lib.threadpool.entity;

/**
 * Registered under its own name, separate from the default pool.
 */
public class NetThreadPool extends DefaultThreadPool{
    public static final String THREAD_POOL_NAME="NET_THREAD_POOL" ;
    /**
     * 线程池核心线程数
     */
    protected int CORE_POOL_SIZE = 6;
    public NetThreadPool(){
        super(THREAD_POOL_NAME) ;
    }
}
