/*
 * Exposes a smart-card security API (card info, random numbers, user data slots, SM2/SM3/SM4
 * operations) by forwarding each call to one UCardApdu created in the constructor. Calls lock on
 * SafetyCard.class rather than on the instance, so every SafetyCard object in the process shares
 * one lock, except getChannelType, setPrintLog and getVersion, which take no lock. openChannel
 * must succeed before the guarded calls return data: it sets channelState to APDU_CHANNEL, and
 * closeChannel resets it to -1. The SM2, SM3, sm4ImportKey and sm4KeyCreate methods forward
 * without checking channelState. SM4 encryption and decryption add and strip 16-byte block padding
 * locally around the card call.
 */
package com.jallanex.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jallanex.security.card.UCardApdu;
import com.jallanex.security.util.HexCodec;
import com.jallanex.security.util.Logger;

public class SafetyCard {

    private Context context;
    private volatile UCardApdu cardApi;

    /**
     * Written into channelState only when cardApi.open() succeeds, and each guard compares against
     * it; before the first openChannel the field holds its default 0, which also fails the guards.
     */
    private static final int APDU_CHANNEL = 4;
    // APDU_CHANNEL once the channel is open, -1 otherwise
    private volatile int channelState;

    public SafetyCard(Context context) {

        // The lock is the shared class lock, so building a new SafetyCard waits for any call in
        // progress on another instance.
        synchronized (SafetyCard.class) {
            this.context = context;
            this.cardApi = new UCardApdu(context);
        }
    }

    /**
     * Called only from getCardInfo, already inside the class lock and after the channel guard. The
     * result is the card id, then the literal "03", then the version, for example id "A1B2" and
     * version "0102" give "A1B20301 02" without the space. If either card read returns null, the
     * whole result is null.
     */
    private String buildCardInfo() {

        String sn;
        String v;
        sn = cardApi.getCardId();

        Logger.log("get uCard card info : " + sn);
        v = cardApi.getVersion();

        if ((sn == null) || (v == null)) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(sn);
        buf.append("03");
        buf.append(v);
        Logger.log(" version ：" + v + sn);
        return buf.toString();
    }

    /**
     * Strips block padding whose last byte gives the pad length: a 16-byte block ending in 0x04
     * becomes 12 bytes. Only the last byte is read, so the pad bytes before it are not compared. A
     * null input is returned as null.
     */
    private byte[] removePadding(byte[] data) {
        Logger.log("delPadding : " + Logger.toHex(data));
        if (data == null) {
            return data;
        }

        byte padding = data[data.length - 1];
        byte[] outData = new byte[data.length - padding];
        System.arraycopy(data, 0, outData, 0, data.length - padding);

        return outData;
    }

    /**
     * Pads in PKCS#7 style, so the padded length is always a whole number of blocks and at least
     * one pad byte is added. With blockSizeC 16, 20 bytes get 12 bytes of value 12 (32 total). An
     * input that is already 32 bytes gets a full block of sixteen 16s (48 total).
     */
    private byte[] addPadding(byte[] data, int blockSizeC) {
        if (data == null) {
            return data;
        }
        int i;
        int padding = blockSizeC - (data.length % blockSizeC);
        byte[] outData = new byte[data.length + padding];
        System.arraycopy(data, 0, outData, 0, data.length);

        for (i = 0; i < padding; i++) {
            outData[data.length + i] = (byte) padding;
        }

        return outData;
    }

    /*
        关闭安全卡
     */
    public void closeChannel() {
        // The state is cleared before the card is closed, so a call waiting on the lock never sees
        // an open state for a closed card.
        synchronized (SafetyCard.class) {
            this.channelState = -1;
            if (cardApi != null) {
                cardApi.close();
            }
        }
    }

    public String exportUserData(int pos) {

        synchronized (SafetyCard.class) {
            // Returns null while the channel is not open, the same as a failed export from the
            // card.
            if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
                return null;
            }
            return cardApi.exportUserData(pos);
        }
    }

    /* 产生指定长度的随机数。
    @param len : 随机数长度
    @return 成功返回随机数的 16进制转换数字符串；失败，返回null*/
    public String genRandom(int len) {

        synchronized (SafetyCard.class) {
            if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
                return null;
            }
            return cardApi.genRandom(len);
        }
    }

    /*
        获取安全卡信息
        @return 成功：返回安全卡信息的16进制字符串转换格式.
       */
    public String getCardInfo() {

        synchronized (SafetyCard.class) {
            Logger.log("getCardInfo begin : " + this.channelState);
            int channelType = this.channelState;
            if ((channelType != APDU_CHANNEL) || (cardApi == null)) { //选中card后才会获取card信息
                return null;
            }

            return buildCardInfo();
        }
    }

    public String getChannelType() {

        // Reads the volatile state without the class lock; "0000" is returned whenever the channel
        // is not open.
        if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
            return "0000";
        }

        return cardApi.getChannelType();
    }

    /**
     * 获取SDK版本.
     *
     * @return 空字符串
     */
    public String getVersion() {
        return "";
    }

    /*
      导入用户数据
      @param pos 1-8,代表存储数据地址
      @param data 自定义数据，16进制字符串，最多256个字符
      @return 成功：true; 失败false
       */
    public boolean importUserData(int pos, String data) {

        synchronized (SafetyCard.class) {
            // Checks run in this order: slot range 1 to 8, data length up to 256 characters, then
            // channel state. So bad arguments are rejected even when the channel is closed.
            if ((pos > 8) || (pos < 1)) {
                return false;
            }
            if (data.length() > 256) {
                return false;
            }
            if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
                return false;
            }

            return cardApi.importUserData(pos, data);
        }
    }

    /*
    开启智能安全卡
    @return 成功，true；失败，false.
     */
    public boolean openChannel() {

        synchronized (SafetyCard.class) {
            // The state is reset first, so any failed path below leaves the channel marked closed
            // even if it had been open before.
            this.channelState = -1;
            Logger.log("openChannel : ");

            // Opening is refused outright when Logger reports no SIM, and the card is not touched.
            if (Logger.getSimCount(this.context) < 1) {
                Logger.log("there have no sim , so return !");
                return false;
            }
            if (cardApi != null) {
                Logger.log("mUCardAPDU openChannel uCard apdu : open dev");
                if (cardApi.open()) {
                    this.channelState = APDU_CHANNEL;
                    return true;
                }
                Logger.log("close u apdu card");
                // A failed open is followed by close so the card API is not left half-opened.
                cardApi.close();
            }

            return false;
        }
    }

    /**
     * 是否打印调试log。
     *
     * @param bPrintLog true：打印，false；不打印
     */
    public void setPrintLog(boolean bPrintLog) {

        // A static flag, so it switches logging for every user of Logger, not just this instance.
        Logger.enabled = bPrintLog;
    }

    /*
    sm2秘钥对产生
    @param pos 密钥地址
    @return 成功，true；失败，false.
     */
    public boolean sm2GenerateKeyPair(int pos) {


        synchronized (SafetyCard.class) {
            // No channel check here: the call reaches the card even before openChannel.
            return cardApi.sm2GenerateKeyPair(pos);
        }
    }

    /*
    获取sm2密钥对公钥
    @param pos 密钥地址
    @return 成功，返回当前公钥的16进制转换字符串；失败，null.
     */
    public String sm2GetPubKeyInfo(int pos) {


        synchronized (SafetyCard.class) {
            return cardApi.sm2GetPubKeyInfo(pos);
        }
    }

    /*
    导入sm2密钥对私钥
    @param pos 密钥地址
    @return 成功，true；失败，false.
     */
    public boolean sm2ImportPriKey(int pos, String data) {


        synchronized (SafetyCard.class) {
            return cardApi.sm2ImportPriKey(pos, data);
        }
    }

    /*
    导入sm2密钥对公钥
    @param pos 密钥地址
    @param data 16进制字符串
    @return 成功，true；失败，false.
     */
    public boolean sm2ImportPubKey(int pos, String data) {

        synchronized (SafetyCard.class) {
            return cardApi.sm2ImportPubKey(pos, data);
        }
    }

    /*
    sm2密钥对私钥解密
    @param pos 密钥地址
    @param data 16进制转换的字符串
    @return 成功，解密结果的16进制转换字符串；失败，null.
     */
    public String sm2PriKeyDecrypt(int pos, String data) {

        synchronized (SafetyCard.class) {
            return cardApi.sm2PriKeyDecrypt(pos, data);
        }
    }

    /*
    sm2密钥对私钥签名运算
    @param pos 密钥地址
    @param data 16进制转换的hash运算结果
    @return 成功，签名的16进制转换字符串；失败，null.
     */
    public String sm2PriKeySign(int pos, String data) {


        synchronized (SafetyCard.class) {
            return cardApi.sm2PriKeySign(pos, data);
        }
    }

    /*
    sm2密钥对公钥加密
    @param pos 密钥地址
    @param data 16进制转换的字符串
    @return 成功，返回非null；失败，null.
     */
    public String sm2PubKeyEncrypt(int pos, String data) {


        synchronized (SafetyCard.class) {
            return cardApi.sm2PubKeyEncrypt(pos, data);
        }
    }

    /*
    sm2密钥对公钥验签
    @param pos 密钥地址
    @param data hash运算后的数据，16进制转换为数字符串
    @param sdata 签名运算后的数据，16进制转换为数字符串
    @return 成功，true；失败false.
     */
    public boolean sm2PubKeyVerify(int pos, String data, String sdata) {


        synchronized (SafetyCard.class) {
            return cardApi.sm2PubKeyVerify(pos, data, sdata);
        }
    }

    /*
       sm3运算
       @param data 16进制转换的源数据
       @return 成功，运算结果的16进制转换字符串；失败，返回null
     */
    public String sm3Operation(String data) {

        synchronized (SafetyCard.class) {
            return cardApi.sm3Operation(data);
        }
    }

    /*
    sm4解密
    @param pos 表示对应的密钥地址
    @param mode 加解密模式
    @param data 16进制转换的字节码字符串，长度为32的整数倍。
    @param isPadding 原始数据是否已经进行了padding运算，从而在解密后，需要取消padding运算。
    @param iv 初始化向量 16进制转换后的字符串；若为空或长度不是32的整数倍，则取空字符串
    @return 成功返回解密后的16进制的字符串;失败，null
     */
    public String sm4Decrypt(int pos, int mode, String data, boolean isPadding, String iv) {

        synchronized (SafetyCard.class) {

            // 32 hex characters are one 16-byte block, so the ciphertext must be whole blocks; a
            // 48-character string is rejected here.
            if (data.length() % 32 != 0) {
                Log.e("SafetyCard", "sm4Decrypt data.length() % 32 != 0");
                return null;
            }

            // An empty or wrongly sized IV is replaced by an empty string, unlike sm4Encrypt,
            // which substitutes 32 zero characters.
            if (TextUtils.isEmpty(iv) || (iv.length() % 32 != 0)) {
                iv = "";
            }

            if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
                return null;
            }
            if (isPadding) {
                // The padded path decodes the card's hex result to bytes, strips the pad with
                // removePadding and re-encodes it. A null result from the card stays null only if
                // HexCodec passes null through.
                byte[] bytes = HexCodec.decode(cardApi.sm4Crypt(pos, data, iv, mode, 1));
                bytes = removePadding(bytes);
                return HexCodec.encode(bytes);
            }
            return cardApi.sm4Crypt(pos, data, iv, mode, 1);
        }
    }

    /*
    sm4加密
    @param pos 表示对应的密钥地址
    @param mode 加解密模式
    @param data 16进制转换的字节码字符串；不做padding时长度须为32的整数倍。
    @param isPadding 是否需要对数据进行padding运算
    @param iv 初始化向量 16进制转换后的字符串；若为空或长度不是32的整数倍，则取全0
    @return 成功返回加密后的16进制的字符串;失败，null
     */
    public String sm4Encrypt(int pos, int mode, String data, boolean isPadding, String iv) {

        synchronized (SafetyCard.class) {

            // With padding on, no length check is needed, since addPadding always yields whole
            // 16-byte blocks. For example, 20 hex characters (10 bytes) become 16 bytes, or 32
            // characters.
            if (isPadding) {
                byte[] needEncryData = Logger.fromHex(data);
                byte[] encryData = addPadding(needEncryData, 16);
                data = Logger.toHex(encryData);
            } else if (data.length() % 32 != 0) {
                Log.e("SafetyCard", "encryptSM4 data.length() % 32 != 0");
                return null;
            }

            if (TextUtils.isEmpty(iv) || (iv.length() % 32 != 0)) {
                // The default IV is 16 zero bytes written as 32 hex characters.
                iv = "00000000000000000000000000000000";
            }
            if ((this.channelState != APDU_CHANNEL) || (cardApi == null)) {
                return null;
            }
            // The final argument is 0 here and 1 in sm4Decrypt; that is the only difference
            // between the two cardApi.sm4Crypt calls.
            return cardApi.sm4Crypt(pos, data, iv, mode, 0);
        }
    }

    /*
    导入sm4密钥
    @param pos 表示对应的密钥地址
    @param data 16进制转换的字节码字符串。
    @return 成功，true；失败；false；
     */
    public boolean sm4ImportKey(int pos, String data) {

        synchronized (SafetyCard.class) {
            return cardApi.sm4ImportKey(pos, data);
        }
    }

    /*
    产生sm4密钥
    @param pos 密钥地址
    @return 成功，true；失败，false
    */
    public boolean sm4KeyCreate(int pos) {


        synchronized (SafetyCard.class) {
            // The first argument is passed as the fixed value 1; pos selects the key slot.
            return cardApi.createKey(1, pos);
        }
    }
}
