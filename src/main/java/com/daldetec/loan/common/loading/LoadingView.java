/*
 * Show and hide contract for a loading indicator, with NO_OP as the do-nothing fallback.
 */
package com.daldetec.loan.common.loading;

public interface LoadingView {
    LoadingView NO_OP = new LoadingView() {
        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    };

    void show();

    void hide();
}
