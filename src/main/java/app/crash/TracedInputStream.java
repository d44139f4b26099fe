/*
 * Wraps a response stream to count the bytes consumed and, on close, writes that count and the end
 * time into the shared HttpInformationEntry.
 */
package app.crash;

import android.support.annotation.NonNull;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * 监控读取respones的流，主要增加流的关闭动作
 */
public class TracedInputStream extends InputStream {
    public InputStream stream;
    public HttpInformationEntry entry;
    /**
     * Counts bytes returned by the read methods plus those skipped. It is an int, so counts past
     * Integer.MAX_VALUE wrap.
     */
    public int bytesRead;

    public TracedInputStream(InputStream input, HttpInformationEntry entry) {
        this.stream = input;
        this.entry = entry;
        this.bytesRead = 0;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
        // Runs only after the wrapped close returns, so if close throws, the entry keeps its
        // earlier length and end time.
        entry.setRemainingPkgEnd(StatUtils.getCurrentTime());
        entry.setResponseLength(bytesRead);
    }

    @Override
    public synchronized void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        int byt = stream.read();
        // A return of -1 marks end of stream and is not counted.
        if (byt >= 0) {
            bytesRead++;
        }
        return byt;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = stream.skip(byteCount);
        bytesRead += skipped;
        return skipped;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = stream.read(buffer, offset, length);
        // Results of zero and -1 add nothing; for example, reads of 1024 and 300 bytes leave
        // bytesRead at 1324.
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int count = stream.read(buffer);
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }
}
