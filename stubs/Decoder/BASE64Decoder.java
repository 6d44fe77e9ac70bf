// Stand-in for the outside Decoder library's BASE64Decoder: hands on to java.util.Base64's MIME decoder.
package Decoder;

import java.util.Base64;

public class BASE64Decoder extends CharacterDecoder {

    @Override
    public byte[] decodeBuffer(String encoded) {
        return Base64.getMimeDecoder().decode(encoded);
    }
}
