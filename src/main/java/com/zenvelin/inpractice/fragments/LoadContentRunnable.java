package com.zenvelin.inpractice.fragments;

/**
 * Runs the delayed first load posted from onCreateView.
 */
class LoadContentRunnable implements Runnable {
    final CaptiveBrowserFragment2 fragment;

    LoadContentRunnable(CaptiveBrowserFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadContent();
    }
}
