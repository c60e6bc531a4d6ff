/*
 * Writes bytes into a file opened for reading and writing, starting at a given offset, so a
 * download can append to an existing partial file.
 */
package com.cylalix.miaozhao.network;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable {
    
    private static final long serialVersionUID = 7444665263446772433L;
    private RandomAccessFile  file;
    
    public FileAccess(String pathWithName, long begin) throws IOException {
        file = new RandomAccessFile(pathWithName, "rw");
        file.seek(begin);
    }
    
    public void close() throws IOException {
        file.close();
    }
    
    /**
     * Returns len on success and -1 when the write throws, reporting the error only through its
     * stack trace. Synchronized, so concurrent calls never interleave their writes.
     */
    public synchronized int write(byte[] bytes, int off, int len) {
        int written = -1;
        try {
            file.write(bytes, off, len);
            written = len;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return written;
    }
}
