// Stand-in for the PKI toolkit's software SM4 (cn.com.talvevo.ida.util.pki.cipher.softsm.SM4), a
// vendor class no registry serves. The key is set into a Sm4_Context for one direction; ECB and
// CBC run on Bouncy Castle's SM4Engine, with PKCS#7 padding when the context asks for it.
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SM4 {

    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    public void sm4_setkey_enc(Sm4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_ENCRYPT);
    }

    public void sm4_setkey_dec(Sm4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_DECRYPT);
    }

    public byte[] sm4_crypt_ecb(Sm4_Context ctx, byte[] input) throws Exception {
        return crypt(ctx, new SM4Engine(), new KeyParameter(ctx.key), input);
    }

    public byte[] sm4_crypt_cbc(Sm4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != 16) {
            throw new Exception("SM4 iv must be 16 bytes");
        }
        return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()),
                new ParametersWithIV(new KeyParameter(ctx.key), iv), input);
    }

    private static void setKey(Sm4_Context ctx, byte[] key, int mode) throws Exception {
        if (ctx == null || key == null || key.length != 16) {
            throw new Exception("SM4 key must be 16 bytes");
        }
        ctx.key = key.clone();
        ctx.mode = mode;
    }

    private static byte[] crypt(Sm4_Context ctx, BlockCipher cipher, CipherParameters parameters, byte[] input)
            throws Exception {
        if (input == null) {
            throw new Exception("SM4 input is null");
        }
        BufferedBlockCipher buffered = ctx.isPadding
                ? new PaddedBufferedBlockCipher(cipher, new PKCS7Padding())
                : new DefaultBufferedBlockCipher(cipher);
        buffered.init(ctx.mode == SM4_ENCRYPT, parameters);
        byte[] output = new byte[buffered.getOutputSize(input.length)];
        int length = buffered.processBytes(input, 0, input.length, output, 0);
        length += buffered.doFinal(output, length);
        if (length == output.length) {
            return output;
        }
        byte[] result = new byte[length];
        System.arraycopy(output, 0, result, 0, length);
        return result;
    }
}
