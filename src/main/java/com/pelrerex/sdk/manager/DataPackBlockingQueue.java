/*
 * Both collections are concurrent, so a sending thread and the receiving thread can register,
 * offer and peek at the same time.
 */
package com.pelrerex.sdk.manager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按包序号匹配请求与应答：addSendPack 登记等待应答的序号，offer 只收下已登记序号的应答，
 * peek 取走该序号的应答（没有时返回 null）。
 */
public class DataPackBlockingQueue<T> {
    private final Set<Short> waiting = ConcurrentHashMap.newKeySet();
    private final Map<Short, T> responses = new ConcurrentHashMap<>();

    public void addSendPack(short senquence) {
        // Drops any reply left over from an earlier use of this sequence number, so a stale reply
        // is never returned for the new request.
        responses.remove(senquence);
        waiting.add(senquence);
    }

    public boolean offer(T pack, short senquence) {
        if (!waiting.contains(senquence)) {
            return false;
        }
        // A second reply for the same number that arrives before peek replaces the first.
        responses.put(senquence, pack);
        return true;
    }

    public T peek(short senquence) {
        T pack = responses.remove(senquence);
        if (pack != null) {
            waiting.remove(senquence);
        }
        return pack;
    }
}
