/*
 * Contract for a store that counts, pages out, processes and deletes keyed items in batches.
 */
package com.daldetec.module.analytics;

import java.util.Collection;
import java.util.Map;

public interface BatchHandler<K, V> {

    int count();

    Map<K, V> load(int pageSize);

    void handle(Collection<V> batchList);

    int remove(Collection<K> batchList);

}
