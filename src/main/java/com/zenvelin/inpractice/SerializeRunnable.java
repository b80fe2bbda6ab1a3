/*
 * Writes one Serializable object to internal storage on whatever thread runs it.
 * saveObjectInBackground starts a new thread for each run.
 */
package com.zenvelin.inpractice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class SerializeRunnable implements Runnable {
    final Context context;
    final String fileName;
    final Serializable object;

    SerializeRunnable(Context context, String fileName, Serializable object) {
        this.context = context;
        this.fileName = fileName;
        this.object = object;
    }

    @Override
    public void run() {
        try {
            // Upper-casing the name matches loadObject and deleteFile. An existing file is
            // overwritten, and any failure, including a non-serializable field, is only printed.
            File file = new File(this.context.getFilesDir(), this.fileName.toUpperCase());
            try (FileOutputStream fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(this.object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
