package com.galsanex.treefinancetools.pdfviewer.util;

/**
 * PDF 文件名
 */
public class FileUtil {

    /**
     * url 的最后一段, 去掉查询串和锚点, 如 http://h/a/contract.pdf?x=1 -> contract.pdf
     */
    public static String extractFileNameFromURL(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
