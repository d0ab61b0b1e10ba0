/*
 * Creates the manager's pool named DOWNLOAD_THREAD_POOL through the parent constructor, or reuses
 * it if it already exists, and keeps the parent's execute path.
 */
package cn.jalvovio.core.lib.threadpool.entity;

public class DownloadThreadPool extends DefaultThreadPool{
    public static final String THREAD_POOL_NAME="DOWNLOAD_THREAD_POOL" ;
    /**
     * 线程池核心线程数
     */
    protected int CORE_POOL_SIZE = 2;
    /**
     * 线程池最大线程数
     */
    protected int MAXIMUM_POOL_SIZE = 4;
    public DownloadThreadPool(){
        super(THREAD_POOL_NAME) ;
    }
}
