package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines ending in LF or CRLF from a stream. Only CharsetUtil.CHARSET is accepted.
 */
class LineReader implements Closeable {
    private final static byte CR = (byte) '\r';
    private final static byte LF = (byte) '\n';

    private final Charset charset;

    /*
     * Buffered data is stored in {@code buf}. As long as no exception occurs, 0 <= pos <= end
     * and the data in the range [pos; end) is buffered for reading. At end of input, if there is
     * an unterminated line, we set end == -1, otherwise end == pos. If the underlying
     * {@code InputStream} throws an {@code IOException}, end may remain as either pos or -1.
     */
    private byte[] buf;
    private int pos;
    private int end;

    private final InputStream in;

    public LineReader(InputStream in, Charset cs) {
        this(in, 8192, cs);
    }

    public LineReader(InputStream in, int capacity, Charset cs) {
        if (in == null || cs == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!(cs.equals(CharsetUtil.CHARSET))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = cs;
        buf = new byte[capacity];
    }

    private void fillBuffer() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input.
     * @throws IOException for underlying {@code InputStream} errors.
     */
    public String readLine() throws IOException {
        // Locking on the stream makes readLine and close serialize with each other.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            // Though it's an error to read after an exception, we will let {@code fillBuffer()}
            // throw again if that happens; thus we need to handle end == -1 as well as end == pos.
            if (pos >= end) {
                fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == LF) {
                    // CR is stripped only when it directly precedes LF in this buffer. "ab\r\n"
                    // gives "ab", while "a\rb\n" keeps the inner CR.
                    int lineEnd = (i != pos && buf[i - 1] == CR) ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Drops a CR that ended the previous fill when LF opens the next one, so a
                    // CRLF split across reads still ends the line cleanly.
                    int length = (count > 0 && buf[count - 1] == CR) ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            // A line with no LF before end of input is never returned. The EOFException from
            // fillBuffer discards the bytes collected in out.
            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == LF) {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * Check if EOF is hit
     *
     * @return TRUE if EOF is hit
     */
    public boolean isEof() {
        return end == -1;
    }

    /**
     * Closes this reader. This implementation closes the underlying source.
     *
     * @throws IOException when there is an IO error
     */
    @Override
    public void close() throws IOException {
        synchronized (in) {
            // A null buf marks the reader as closed, so a second close does nothing and readLine
            // then throws.
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }
}
