package sun.misc;

import java.util.Base64;

/**
 * Stand-in for sun.misc.BASE64Encoder, which the JDK no longer ships and Android never had: base64 in
 * lines of 76 characters joined by "\n". It reaches the JVM through --patch-module jdk.unsupported.
 */
public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
    }
}
