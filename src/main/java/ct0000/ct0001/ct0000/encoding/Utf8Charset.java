/*
 * Exposes one shared UTF-8 Charset looked up once at class load.
 */
package ct0000.ct0001.ct0000.encoding;

import java.nio.charset.Charset;

public final class Utf8Charset {
    public static final Charset charset = Charset.forName("UTF-8");
}
