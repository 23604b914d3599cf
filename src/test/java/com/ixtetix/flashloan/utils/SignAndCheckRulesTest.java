package com.ixtetix.flashloan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixtetix.flashloan.net.NetConstantParams;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 接口签名、加解密、输入校验与离线缓存的规则。 */
@RunWith(RobolectricTestRunner.class)
public class SignAndCheckRulesTest {

    @Test
    public void md5AndAesMatchTheServerSideVectors() throws Exception {
        assertEquals("e544a3e46639a45cc2e07b36c68862d2", MD5Util.md5("1500000000sd2017flashloan!"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.md5("中文"));
        String plain = "{\"did\":7,\"key\":\"abcdefgh12345678\"}";
        String cipher = "PDS8+Oqt7xgmRbKC8YZ8vej8THi1tjuQ1b4Oj+Uz+nYYrUBkPVJ/aFs8x6fUsZ1k";
        assertEquals(cipher, AESUtil.getInstance().encrypt(NetConstantParams.DEFAULT_KEY, plain));
        assertEquals(plain, AESUtil.getInstance().decrypt(NetConstantParams.DEFAULT_KEY, cipher));
    }

    @Test
    public void signedQueryUsesTheRegisteredKeyDeviceAndUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String before = NetConstantParams.buildAuthQuery(context);
        assertTrue(before, before.endsWith("&auth_did=0&auth_uid=0"));
        assertSigned(before, NetConstantParams.DEFAULT_KEY);

        SPUtil.putString(context, "key", "abcdefgh12345678", 1);
        SPUtil.putInt(context, "did", 7, 1);
        SPUtil.put(context, "uid", 42, 2);
        String after = NetConstantParams.buildAuthQuery(context);
        assertTrue(after, after.endsWith("&auth_did=7&auth_uid=42"));
        assertSigned(after, "abcdefgh12345678");
    }

    private static void assertSigned(String query, String key) throws Exception {
        String sig = query.substring(0, query.indexOf('&'));
        String tms = query.split("&auth_tms=")[1].split("&")[0];
        assertEquals(MD5Util.md5(tms + key).substring(8, 24), sig);
    }

    @Test
    public void idCardNumbersAreCheckedByDateAndCheckDigit() {
        IdcardValidator validator = new IdcardValidator();
        assertTrue(validator.isValidIdcard("11010519491231002X"));
        assertTrue(validator.isValid("11010519491231002x"));
        assertTrue(validator.isValid("440308199901010012"));
        assertFalse(validator.isValid("440308199901010013"));   // 校验码不符
        assertFalse(validator.isValid("110105205001010019"));   // 出生日期在将来
        assertFalse(validator.isValid("440308199902300011"));   // 2 月 30 日
        assertFalse(validator.isValid("44030819990101001"));
    }

    @Test
    public void phoneNumbersAndFieldRegexes() {
        assertTrue(CheckPhone.isMobileNumber("13812345678"));
        assertTrue(CheckPhone.isMobileNO("19912345678"));
        assertFalse(CheckPhone.isMobileNumber("12812345678"));
        assertFalse(CheckPhone.isMobileNumber("1381234567"));
        assertTrue(CheckPhone.matches("", "任意"));
        assertFalse(CheckPhone.matches("\\d{6}", "12345"));
    }

    @Test
    public void offlineCacheKeepsListsAndEventsUntilRemovedOrCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACache.get(context).put("Institution_1", "[{\"id\":3}]");
        JSONArray events = new JSONArray().put("start");
        ACache.get(context).put("StatisticsPoint", events);

        assertEquals("[{\"id\":3}]", ACache.get(context).getAsString("Institution_1"));
        assertEquals("start", ACache.get(context).getAsJSONArray("StatisticsPoint").getString(0));
        assertTrue(ACache.get(context).remove("StatisticsPoint"));
        assertNull(ACache.get(context).getAsJSONArray("StatisticsPoint"));
        ACache.get(context).clear();
        assertNull(ACache.get(context).getAsString("Institution_1"));
    }
}
