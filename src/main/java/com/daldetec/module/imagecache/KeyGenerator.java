/*
 * Maps a lookup string to the key a cache stores it under.
 */
package com.daldetec.module.imagecache;

/**
 * 请遵循单一职责原则，不同的Key生成规则实现，请继承此类。
 * 例如需要对Key进行MD5变换，或者截取指定长度等。
 */
public interface KeyGenerator {

    String toKey(String key) throws NullPointerException;

}
