/*
 * Pins DesUtils and Md5Utils to fixed outputs on the plain JVM, with no Robolectric runner. The
 * DES ciphertext of the URL-encoded login JSON must equal the stored upper-case hex, and that hex
 * must decrypt back. MD5 gives upper-case hex, both for a plain input and for the request sign.
 */
package cn.com.daltalix.oxygen.util;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.Test;

/** The API's encoding: DES (key and IV "YOUR_KEY") of the URL-encoded JSON, signed with MD5. */
public class ProtocolEncodingTest {

    private static final String JSON = "{\"email\":\"a@b.co\",\"password\":\"secret1\",\"mobile_type\":0,\"lang\":\"EN\"}";
    private static final String PARAMS = "A9F4E9E1945EE955DB27493EB90C4DF9C4B178E5928C0380EFC4BB2FCDF2B47787167BCE2BD599F5CFAB3520D71DA186257F29C42CE7A2D4186D3A607B66A5522C596D9E374BD96A601C0F1CC773C0FFFA9D11F9E9A812F35847764363ABDBB81B5D510932DCE4DF2363A3D9977C453AE43DCD6B16BA3C75";

    @Test
    public void desEncryptsToUpperHexAndDecryptsBack() throws Exception {
        // Encryption works on the URL-encoded string, and decryption gives that encoded string
        // back, not the JSON.
        String encoded = URLEncoder.encode(JSON, "utf-8");
        assertEquals(PARAMS, DesUtils.encrypt(encoded, "YOUR_KEY"));
        assertEquals(encoded, DesUtils.decrypt(PARAMS, "YOUR_KEY"));
        // decrypt also accepts the same hex in lower case.
        assertEquals(encoded, DesUtils.decrypt(PARAMS.toLowerCase(), "YOUR_KEY"));
    }

    @Test
    public void md5IsTheUpperHexDigestOfItsInput() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5("abc"));
        // The sign input is secret, "method", the method name, "params", the params hex and the
        // secret again, joined with no separators.
        assertEquals("490E55F168BF06BBD13933D549F32828",
                Md5Utils.md5("YOUR_SIGN_SECRETmethodjumper.user.loginparams" + PARAMS + "YOUR_SIGN_SECRET"));
    }
}
