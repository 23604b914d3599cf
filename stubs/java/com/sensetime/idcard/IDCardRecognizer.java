/*
 * Stand-in for SenseTime's com.sensetime.idcard.IDCardRecognizer (served by no registry): the scan modes.
 */
package com.sensetime.idcard;

public class IDCardRecognizer {
    public enum Mode {
        FRONT, BACK
    }
}
