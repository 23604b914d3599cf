/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.ixtetix.flashloan.view;

public interface OnCusProgressBarListener {
}
