/*
 * Derives a 16-character key from characters 8 to 23 of HashUtil.hash's result, so that result
 * must be at least 24 characters long.
 */
package com.daldetec.module.imagecache;

import com.daldetec.maf.util.HashUtil;

public class DefaultKeyGenerator implements KeyGenerator {

    @Override
    public String toKey(String key) throws NullPointerException {
        String hex = HashUtil.hash(key);
        int gapRange = 8;
        int keyLength = 16;
        return hex.substring(gapRange, gapRange + keyLength);
    }

}
