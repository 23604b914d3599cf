/*
 * Lets a context, such as an activity, hand out its own loading view.
 */
package com.daldetec.loan.common.loading;

public interface LoadingViewProvider {
    LoadingView getLoadingView();
}
