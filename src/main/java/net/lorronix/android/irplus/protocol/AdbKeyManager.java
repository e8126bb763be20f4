package net.lorronix.android.irplus.protocol;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The RSA key this app authenticates with on an ADB device: it signs the device's AUTH token and
 * gives the public key in the form the ADB protocol takes.
 */
public class AdbKeyManager {
    /** DER prefix of a SHA-1 DigestInfo: the token is signed as an already hashed value. */
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
            0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final int KEY_BITS = 2048;
    private static final int KEY_WORDS = KEY_BITS / 32;

    public KeyPair keyPair;
    private Base64Encoder encoder;

    private AdbKeyManager(Base64Encoder encoder, KeyPair keyPair) {
        this.encoder = encoder;
        this.keyPair = keyPair;
    }

    public static AdbKeyManager generateKeys(Base64Encoder encoder) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_BITS);
        return new AdbKeyManager(encoder, generator.generateKeyPair());
    }

    public static AdbKeyManager fromKeyPair(Base64Encoder encoder, KeyPair keyPair) {
        return new AdbKeyManager(encoder, keyPair);
    }

    public byte[] signToken(byte[] token) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
        cipher.update(SHA1_DIGEST_INFO);
        return cipher.doFinal(token);
    }

    /**
     * The public key as ADB stores it: base64 of {word count, -1/n[0] mod 2^32, n, R^2 mod n,
     * exponent}, little endian, followed by " name" and a terminating zero.
     */
    public byte[] getPublicKeyPayload() {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        BigInteger r32 = BigInteger.ZERO.setBit(32);
        BigInteger n = key.getModulus();
        BigInteger rr = BigInteger.ZERO.setBit(KEY_BITS * 2).mod(n);
        BigInteger n0inv = n.mod(r32).modInverse(r32).negate().mod(r32);

        ByteBuffer buffer = ByteBuffer.allocate(3 * 4 + 2 * KEY_BITS / 8 + 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(KEY_WORDS);
        buffer.putInt(n0inv.intValue());
        putWords(buffer, n);
        putWords(buffer, rr);
        buffer.putInt(key.getPublicExponent().intValue());
        return (encoder.encodeBase64(buffer.array()) + " irplus@android\u0000").getBytes();
    }

    private static void putWords(ByteBuffer buffer, BigInteger value) {
        BigInteger r32 = BigInteger.ZERO.setBit(32);
        for (int i = 0; i < KEY_WORDS; i++) {
            BigInteger[] parts = value.divideAndRemainder(r32);
            value = parts[0];
            buffer.putInt(parts[1].intValue());
        }
    }
}
