/*
 * Runnable that refills the CalculatorsFragment list from its current view, reaching the fragment
 * through the receiver's fragment field.
 */
package com.zenvelin.inpractice.fragments;

class RefreshViewRunnable implements Runnable {
    final CalculatorsReceiver receiver;

    RefreshViewRunnable(CalculatorsReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.fragment.populateList(receiver.fragment.getView());
    }
}
