// Stand-in for the outside Decoder library's CharacterDecoder: only the member FileUtils calls.
package Decoder;

public abstract class CharacterDecoder {

    public abstract byte[] decodeBuffer(String encoded);
}
