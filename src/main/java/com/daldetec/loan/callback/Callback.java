/*
 * Declares an empty callback interface that has no methods to implement.
 */
package com.daldetec.loan.callback;

public interface Callback {

}
