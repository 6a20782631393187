/*
 * Writes and reads a password-protected DER container that holds an SM2 private key and its
 * certificate. genSM2FileFromJIT hashes the password with SM3 to get an SM4 key and IV, encrypts
 * the private scalar with SM4-CBC, and packs it with the certificate. parseSMFile accepts a path,
 * a stream or bytes (raw DER or Base64), reads the same layout by position and reverses the
 * encryption. Results go into the static cert and prvKey fields, read through getCert and
 * getPrvKey, so a parse must come first and every caller shares the latest result.
 */
package cn.com.talvevo.ida.util.pki.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import org.bouncycastle.crypto.digests.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class SMFileTool {
	/**
	 * Static results of the most recent parseSMFile call; each new parse overwrites them for all
	 * callers.
	 */
	private static X509Cert cert;
	private static JKey prvKey;

	/**
	 * Emits SEQUENCE { INTEGER 1, SEQUENCE { gm_PKCS7_data, gm_SM4, OCTET STRING encrypted key },
	 * SEQUENCE { gm_PKCS7_data, OCTET STRING certificate DER } }, which parseSMFile(byte[]) reads
	 * back by element position.
	 */
	public static byte[] genSM2FileFromJIT(String pwd,X509Cert cert,JKey prvkey) throws PKIException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		
		BigInteger d;
		
		ASN1EncodableVector v1 = new ASN1EncodableVector();
		try {
			// The private scalar d is what gets encrypted; any failure extracting it is reported
			// as PKIException 8243.
			d = Util.getPrivKeyD(prvkey);
		} catch (Exception e) {
			throw new PKIException("8243", "产生SM2文件失败, parse private key error.");
		} 

		byte[] sm2_passwd = null;
		try {
			sm2_passwd = pwd.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new PKIException("8243", "产生SM2文件失败, get pass utf8 error.");
		} 
		// Derivation: SM3(UTF-8 password || 00 00 00 01) gives 32 bytes; bytes 0-15 become the CBC
		// IV and bytes 16-31 the SM4 key. parseSMFile repeats it exactly, so changing either side
		// makes existing files unreadable.
		byte[] counter = new byte[4];
		counter[3]=1;

		SM3Digest digest = new SM3Digest();
		digest.update(sm2_passwd, 0, sm2_passwd.length);
		digest.update(counter, 0, 4);
		byte[] out = new byte[32];
		digest.doFinal(out, 0);

		byte[] sm4_key = new byte[16];
		byte[] sm4_enc_IV = new byte[16];
		System.arraycopy(out, 0, sm4_enc_IV, 0, 16);
		System.arraycopy(out, 16, sm4_key, 0, 16);

		Sm4_Context ctx = new Sm4_Context();
		SM4 sm4 = new SM4();
		// Padding is on, so the ciphertext fills whole 16-byte blocks; decryption uses the same
		// setting.
		ctx.isPadding = true;

		try {
			sm4.sm4_setkey_enc(ctx, sm4_key);
			byte[] prvKey_encsm4 = sm4.sm4_crypt_cbc(ctx, sm4_enc_IV, Util.byteconvert32(d));
			DEROctetString enc_d = new DEROctetString(prvKey_encsm4);

			ASN1ObjectIdentifier data = PKCSObjectIdentifiers.gm_PKCS7_data;

			v1.add(data);
			v1.add(PKCSObjectIdentifiers.gm_SM4);
			v1.add(enc_d);

			v.add(new DERSequence(v1));
		} catch (Exception e) {
			throw new PKIException("8243", "产生SM2文件失败,encrypt private key error.");
		}
		
		//add cert
		ASN1EncodableVector v2 = new ASN1EncodableVector();
		byte [] certContent = cert.getEncoded();
		DEROctetString certOct = new DEROctetString(certContent);
		v2.add(PKCSObjectIdentifiers.gm_PKCS7_data);
		v2.add(certOct);
		v.add(new DERSequence(v2));
		
		DERSequence vseq = new DERSequence(v);
		
		return Parser.writeDERObj2Bytes(vseq);
	}

	public static X509Cert getCert() {
		return cert;
	}

	/**
	 * Null until a parse has decrypted a key; a later parse that fails during decryption leaves
	 * the earlier key here.
	 */
	public static JKey getPrvKey() {
		return prvKey;
	}

	public static void main(String[] args) throws PKIException {
		parseSMFile("d:/1.p12","123456");
	}

	/**
	 * 解析SM2文件，返回私钥和证书
	 * @param fileName
	 * @param sm2Pwd
	 * @throws PKIException
	 */
	public static void parseSMFile(String fileName, String sm2Pwd) throws PKIException {
		// Any read failure, including a missing path, becomes PKIException 8241 before parsing
		// starts.
		byte[] fileContent = null;

		try {
			fileContent = readfile(fileName);
		} catch (Exception e) {
			throw new PKIException("8241", "读取SM2文件失败");
		}
		parseSMFile(fileContent, sm2Pwd);

	}


	public static byte[] readfile(String fileName) throws Exception {
		byte[] retByte = null;
		RandomAccessFile inRandomAccessFile = null;
		inRandomAccessFile = new RandomAccessFile(fileName, "r");
		retByte = new byte[(int) inRandomAccessFile.length()];
		inRandomAccessFile.read(retByte);
		inRandomAccessFile.close();
		return retByte;
	}

	/**
	 * 解析SM2文件，返回私钥和证书
	 * @param is
	 * @param sm2Pwd
	 * @throws PKIException
	 */
	public static void parseSMFile(InputStream is, String sm2Pwd) throws PKIException {
		byte[] fileContent = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the stream in 4096-byte chunks until end of stream; closing the stream is
			// left to the caller.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			fileContent = bos.toByteArray();
		} catch (Exception e) {
			throw new PKIException("8241", "读取SM2文件失败");
		}
		parseSMFile(fileContent, sm2Pwd);

	}

	/**
	 * 解析SM2文件，返回私钥和证书
	 * @param pkcs12
	 * @param sm2Pwd
	 * @throws PKIException
	 */
	public static void parseSMFile(byte[] pkcs12, String sm2Pwd) throws PKIException {
		// Base64 text is accepted as well as raw DER: when Parser detects Base64 it is normalised
		// and decoded first.
		boolean isB64 = Parser.isBase64Encode(pkcs12);
		if (isB64) {
			pkcs12 = Base64.decode(Parser.convertBase64(pkcs12));
		}
		ASN1Primitive asn1Obj;
		asn1Obj = Parser.writeBytes2DERObj(pkcs12);
		
		if(asn1Obj == null)
			throw new PKIException("8242", "解析SM2文件失败, convert der object error.");
		
		DERSequence asn1ObjSeq = (DERSequence) asn1Obj;
		
		// Read by position: element 1 is the key sequence, whose element 2 is the encrypted
		// scalar; element 2 is the certificate sequence, whose element 1 is the certificate DER.
		DERSequence prvKeyEncSeq = (DERSequence)asn1ObjSeq.getObjectAt(1);
		
		if(prvKeyEncSeq == null)
			throw new PKIException("8242", "解析SM2文件失败, get private key object error.");
	
		
		DEROctetString tmpprvKeyEnc = (DEROctetString)prvKeyEncSeq.getObjectAt(2);
		
		byte[] prvKeyEnc = tmpprvKeyEnc.getOctets();
		
		DERSequence certSeq = (DERSequence)asn1ObjSeq.getObjectAt(2);
		
		if(certSeq == null)
			throw new PKIException("8242", "解析SM2文件失败, get cert object error.");
	
		
		DEROctetString certInfo = (DEROctetString)certSeq.getObjectAt(1);
	
		if(certInfo == null)
			throw new PKIException("8242", "解析SM2文件失败, get certinfo object error.");
	
		// cert is set before the password is used, so a wrong password still replaces cert while
		// prvKey keeps its earlier value.
		cert = new X509Cert(certInfo.getOctets());
		
		byte[] sm2_passwd = null;
		try {
			sm2_passwd = sm2Pwd.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new PKIException("8242", "解析SM2文件失败, convert pass to utf8 error.");
		}

		//由口令派生SM4密钥和IV
		byte[] counter = new byte[4];
		counter[3]=1;

		SM3Digest digest = new SM3Digest();
		digest.update(sm2_passwd, 0, sm2_passwd.length);
		digest.update(counter, 0, 4);
		byte[] out = new byte[32];
		digest.doFinal(out, 0);

		byte[] sm4_enc_IV = new byte[16];
		byte[] sm4_key = new byte[16];
		System.arraycopy(out, 0, sm4_enc_IV, 0, 16);
		System.arraycopy(out, 16, sm4_key, 0, 16);

		Sm4_Context ctx = new Sm4_Context();
		SM4 sm4 = new SM4();
		ctx.isPadding = true;

		// Any failure decrypting or rebuilding the key becomes PKIException 8242.
		try {
			sm4.sm4_setkey_dec(ctx, sm4_key);
			prvKey =Util.getPrvKey(sm4.sm4_crypt_cbc(ctx, sm4_enc_IV, prvKeyEnc));
		} catch (Exception e) {
			throw new PKIException("8242", "解析SM2文件失败, decrypt private key error.");
		}
	}
}
