package com.daldetec.loan.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;
import java.util.List;

/**
 * 汉字转拼音: 把文字切成词元, 汉字给出拼音 (多音字取第一个读音)
 */
public class PinyinDictionary {

    public static class PinyinToken {
        /** 拉丁字母、数字等原样保留的文字 */
        public static final int LATIN = 1;
        /** 有拼音的汉字 */
        public static final int PINYIN = 2;
        /** 其余字符 */
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        PinyinToken(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static final PinyinDictionary instance = new PinyinDictionary();

    public static PinyinDictionary getInstance() {
        return instance;
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinDictionary() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public List<PinyinToken> tokenize(String input) {
        List<PinyinToken> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] readings = null;
            try {
                readings = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception ignored) {
            }
            if (readings != null && readings.length > 0) {
                flush(tokens, latin);
                tokens.add(new PinyinToken(PinyinToken.PINYIN, String.valueOf(c), readings[0].replace("u:", "v")));
            } else if (c < 128) {
                latin.append(c);
            } else {
                flush(tokens, latin);
                tokens.add(new PinyinToken(PinyinToken.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        flush(tokens, latin);
        return tokens;
    }

    private static void flush(List<PinyinToken> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new PinyinToken(PinyinToken.LATIN, latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }
}
