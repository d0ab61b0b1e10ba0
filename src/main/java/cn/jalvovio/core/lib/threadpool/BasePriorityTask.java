/*
 * Tasks compare by priority in reverse, so a PriorityBlockingQueue hands out higher values first;
 * the default priority is 100.
 */
package cn.jalvovio.core.lib.threadpool;

/**
 * 优先级任务基类，必须继承实现本类，否则压根用不了优先级的线程池
 */
public abstract class BasePriorityTask implements Runnable, Comparable<BasePriorityTask> {

    protected int priority = 100;

    @Override
    public int compareTo(BasePriorityTask another) {
        return priority < another.priority ? 1 : priority > another.priority ? -1
                : 0;
    }

}
