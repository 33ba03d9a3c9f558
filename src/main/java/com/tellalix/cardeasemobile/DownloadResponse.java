package com.tellalix.cardeasemobile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The configuration download, kept in a cache file until it has been parsed. */
class DownloadResponse extends ResponseReader {

    public final Context context;
    public File file;

    public DownloadResponse(Context context) {
        this.context = context;
    }

    @Override
    public void read(InputStream in) throws IOException {
        file = File.createTempFile("response", ".xml", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Deletes the cache file. */
    public void close() {
        if (file != null) {
            file.delete();
        }
    }
}
