/*
 * Converts elliptic-curve keys and signatures between raw byte values and DER structures built
 * with BouncyCastle. A private key becomes a SEQUENCE of version, optional curve OID and bit
 * string; a public key becomes a SubjectPublicKeyInfo; and an R-then-S signature becomes a
 * SEQUENCE of two INTEGERs. sm2_softKey2HardCustomKey reads the private-key SEQUENCE that
 * customData2SoftECPrivKey produces and rewrites it as a layout of ASCII markers, decimal lengths
 * and hex text. All methods are static and share no state.
 */
package cn.com.talvevo.ida.util.pki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.encoders.Hex;

/**
 * 针对椭圆曲线密码算法数据的解析类
 *
 */
public class ECDSAParser {

	/**
	 * 将ECC私钥转换为标准的加密机私钥
	 * @param key 私钥值
	 * @param oid 曲线oid
	 * @return byte[] 国密私钥
	 * @throws PKIException 作为异常上抛
	 */
	public static byte[] customData2SoftECPrivKey(byte[] key, byte[] oid) throws PKIException, IOException {

		//ECC加密私钥
		DERBitString ECCPrivateKey = new DERBitString(key);
		//版本号
		ASN1Integer version = new ASN1Integer(1);

		byte[] encEccPrivKey = null;		

		// sm2_softKey2HardCustomKey relies on the order version, optional OID, key. It treats a
		// two-element sequence as having no OID and otherwise reads the OID from position 1.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		if(oid != null) {
			DEROctetString octet_oid = new DEROctetString(oid);
			v.add(octet_oid);
		}
		v.add(ECCPrivateKey);

		DERSequence ds = new DERSequence(v);
		encEccPrivKey = ds.getEncoded(ASN1Encoding.DER);

		return encEccPrivKey;
	}

	/**
	 * 将ECC公钥转换为标准公钥
	 * @param key 公钥值
	 * @param params 曲线参数
	 * @return byte[] 公钥二进制数据
	 * @throws PKIException 作为异常上抛
	 */
	public static byte[] customData2SoftPublicKey(byte[] key, byte[] params) throws PKIException, IOException {
		// The key is expected as the bare X and Y coordinates; a 64-byte key gives a 65-byte point
		// once the 0x04 marker is prepended.
		byte[] subjectPubKey = new byte[key.length+1];
		//加入非压缩格式标记符 0x04
		subjectPubKey[0] = 0x04;
		System.arraycopy(key, 0, subjectPubKey, 1, key.length);
		// The curve parameter here is a fixed OID; the three-argument overload lets the caller
		// choose it.
		AlgorithmIdentifier aI = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				new ASN1ObjectIdentifier("1.2.156.10197.1.301"));
		SubjectPublicKeyInfo subjpubkeyinfo = new SubjectPublicKeyInfo(aI, subjectPubKey);
		byte[] encSubPubKeyInfo = subjpubkeyinfo.getEncoded(ASN1Encoding.DER);
		return encSubPubKeyInfo;
	}

	/**
	 * 将R和S拼接而成的ECC签名值编码为DER格式的(R,S)序列
	 * @param band ECC签名值
	 * @return byte[] DER编码的签名数据
	 * @throws PKIException 作为异常上抛
	 */
	public static byte[] customData2SoftSignData(byte[] band) throws PKIException, IOException {
		// The input is split into two equal halves, R first; a 64-byte value gives R from bytes 0
		// to 31 and S from bytes 32 to 63.
		int length = band.length;
		byte[] R = new byte[length/2];
		byte[] S = new byte[length/2];
		System.arraycopy(band, 0, R, 0, length/2);
		System.arraycopy(band, length/2, S, 0, length/2);

		// R and S are unsigned values.
		BigInteger R_n = new BigInteger(1, R);
		BigInteger S_n = new BigInteger(1, S);

		// DER integers are signed, so a half whose top bit is set gains a leading zero byte; a
		// 32-byte R starting with 0x80 is encoded with 33 content bytes.
		ASN1Integer ecc_R = new ASN1Integer(R_n);
		ASN1Integer ecc_S = new ASN1Integer(S_n);
		//将R,S封装为（R，S）
		ASN1EncodableVector evc = new ASN1EncodableVector();
		evc.add(ecc_R);
		evc.add(ecc_S);
		DERSequence ds = new DERSequence(evc);
		//对R,S的ASN1解构获得DER编码
		byte[] signatureValue = ds.getEncoded(ASN1Encoding.DER);

		return signatureValue;
	}

	/**
	 * sm2 软算法私钥到加密机自定义格式的转换
	 * @param mechParamContent DER编码的软算法私钥
	 * @return 加密机自定义格式的私钥
	 * @throws PKIException
	 */
	public static byte[] sm2_softKey2HardCustomKey(byte[] mechParamContent) throws PKIException {
		ByteArrayInputStream bIn = new ByteArrayInputStream(mechParamContent);
		ASN1InputStream ASNIn = new ASN1InputStream(bIn);
		ASN1Primitive berObject = null;

		// A decoding failure is rethrown as PKIException with code 8137, keeping the cause.
		try {
			berObject = ASNIn.readObject();
		} catch (Exception e) {
			throw new PKIException("8137", "使用byte构造DER对象失败", e);
		}
		ASN1Sequence ds = ASN1Sequence.getInstance(berObject);
		byte[] eccOID = null;//椭圆曲线OID
		byte[] eccPriv = null;//私钥

		byte[] eccPrivkeyObtained = null;//处理得到的私钥数据

		// Two elements means version and key only. Any other size is read as version, then the OID
		// octet string at index 1 and the key bit string at index 2.
		if(2 == ds.size()) {
			DERBitString derBitStringPriv = (DERBitString)ds.getObjectAt(1);
			eccPriv = derBitStringPriv.getBytes();
		}else {
			DEROctetString derOctetStringOID = (DEROctetString)ds.getObjectAt(1);
			eccOID = derOctetStringOID.getOctets();
			DERBitString derBitStringPriv = (DERBitString)ds.getObjectAt(2);
			eccPriv = derBitStringPriv.getBytes();
		}
		//私钥和OID都再进行一次hex转换
		eccPrivkeyObtained = Hex.encode(eccPriv);

		if(eccOID != null)	{
			eccOID = Hex.encode(eccOID);
		}

		// Each field has a fixed width, and shorter digit strings leave trailing zero bytes. The
		// one-byte marker sits in two bytes, and each length is decimal ASCII in five bytes. A
		// 32-byte key becomes 64 hex bytes, so without an OID the result is 7 + 64 = 71 bytes.
		// Adding a 10-byte OID, which is 20 hex bytes, gives 12 + 20 + 64 = 96.
		int length = 0;
		byte[] rv_5 = null; 

		if(eccOID != null) {
			//含曲线OID时标记为"2"
			byte[] isHold = "2".getBytes();
			/**
			 * 在Custom_ECC_PrivateKey中：
			 * isHold[2]     LVK_Index[5]   OID[?]      length[5]       eccPriv[?]
			 */
			length = 12 + eccOID.length + eccPrivkeyObtained.length;
			rv_5 = new byte[length];
			System.arraycopy(isHold, 0, rv_5, 0, isHold.length);

			// This is the decimal length of the hex OID text, placed in the five bytes from offset
			// 2. It must fit in five digits, because the OID text starts at offset 7.
			byte[] LVK_Index = Integer.toString(eccOID.length).getBytes();

			System.arraycopy(LVK_Index, 0, rv_5, 2, LVK_Index.length);

			System.arraycopy(eccOID, 0, rv_5, 7, eccOID.length);

			byte[] LVK_4 = Integer.toString(eccPrivkeyObtained.length).getBytes();

			// The key length field follows the OID text and takes five bytes, so the key text
			// begins at 12 plus the OID text length.
			System.arraycopy(LVK_4, 0, rv_5, 7 + eccOID.length, LVK_4.length);

			System.arraycopy(eccPrivkeyObtained, 0, rv_5, 12 + eccOID.length, eccPrivkeyObtained.length);
		} else 	{
			//不含曲线OID时标记为"1"
			byte[] isHold = "1".getBytes();

			/**
			 * isHold[2]     length[5]       eccPriv[?]
			 */
			length = 7 + eccPrivkeyObtained.length;
			rv_5 = new byte[length];

			System.arraycopy(isHold, 0, rv_5, 0, isHold.length);

			// Without an OID, the key length goes to offset 2 and the key text to offset 7.
			byte[] ecc_4 = Integer.toString(eccPrivkeyObtained.length).getBytes();
			System.arraycopy(ecc_4, 0, rv_5, 2, ecc_4.length);

			System.arraycopy(eccPrivkeyObtained, 0, rv_5, 7, eccPrivkeyObtained.length);
		}

		return rv_5;
	}
	
	/**
	 * sm2软算法公钥到加密机格式的转换
	 * @param mechParamContent DER编码的公钥信息
	 * @return 始终返回null
	 * @throws PKIException -- 作为异常上抛
	 */
	public static byte[] softKey2HardCustomKey(byte[] mechParamContent) throws PKIException{
		ByteArrayInputStream bIn = new ByteArrayInputStream(mechParamContent);
		ASN1InputStream ASNIn = new ASN1InputStream(bIn);
		ASN1Primitive berObject = null;
		try {
			berObject = ASNIn.readObject();
		} catch (Exception e) {
			throw new PKIException("8137", "使用byte构造DER对象失败", e);
		}

		// The cast requires the decoded object to be a SEQUENCE; anything else fails with
		// ClassCastException rather than PKIException.
		SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence)berObject);
		ASN1BitString derBitString = info.getPublicKeyData();
		byte[] pubkey = derBitString.getBytes();
		//去掉1个字节的非压缩标记
		byte[] keyvaluet = new byte[pubkey.length-1];
		System.arraycopy(pubkey, 1, keyvaluet, 0, pubkey.length - 1);
		
		Hex.encode(keyvaluet);
		
		return null;
	}

	/**
	 * 将ECC公钥转换为标准公钥
	 * @param key 公钥值
	 * @param params 曲线参数
	 * @param oid 曲线oid
	 * @return byte[] 公钥二进制数据
	 * @throws PKIException 作为异常上抛
	 */
	public static byte[] customData2SoftPublicKey(byte[] key, byte[] params, ASN1ObjectIdentifier oid) throws PKIException, IOException {
		// Builds the same structure as the two-argument overload, except that the curve OID in the
		// algorithm parameters comes from the caller.
		byte[] subjectPubKey = new byte[key.length+1];
		//加入非压缩格式标记符 0x04
		subjectPubKey[0] = 0x04;
		System.arraycopy(key, 0, subjectPubKey, 1, key.length);
		AlgorithmIdentifier aI = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				oid);
		SubjectPublicKeyInfo subjpubkeyinfo = new SubjectPublicKeyInfo(aI, subjectPubKey);
		byte[] encSubPubKeyInfo = subjpubkeyinfo.getEncoded(ASN1Encoding.DER);
		return encSubPubKeyInfo;
	}
}
