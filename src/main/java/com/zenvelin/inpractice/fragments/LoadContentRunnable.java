/*
 * Runnable that calls loadContent on its BrowserFragment when run, so the load can be posted for
 * later.
 */
package com.zenvelin.inpractice.fragments;

class LoadContentRunnable implements Runnable {
    final BrowserFragment fragment;

    LoadContentRunnable(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadContent();
    }
}
