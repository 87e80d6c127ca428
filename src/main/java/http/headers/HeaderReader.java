/*
 * Reads header lines from a source, adding each non-empty line to a builder and returning at the
 * first empty line. One bytesRemaining budget, starting at 256 * 1024 = 262144, is passed to every
 * read.
 */
package http.headers;

import java.io.EOFException;

import jb.v_2;

import zb.f_2;

/**
 * Reads header lines from the source, at most HEADER_LIMIT characters in total.
 */
public final class HeaderReader {
    public static final int HEADER_LIMIT = 256 * 1024;

    private final f_2 source;
    /**
     * The budget is shared by every readLine call on this instance, so a 20-character line leaves
     * 262124 for the rest.
     */
    private long bytesRemaining;

    public HeaderReader(f_2 source) {
        this.source = source;
        bytesRemaining = HEADER_LIMIT;
    }

    public final v_2 readHeaders() throws EOFException {
        v_2.a_2 result = new v_2.a_2();
        while (true) {
            String line = readLine();
            if (line.length() == 0) {
                return result.d();
            }
            result.b(line);
        }
    }

    public final String readLine() throws EOFException {
        String line = source.V(bytesRemaining);
        bytesRemaining -= line.length();
        return line;
    }
}
