/*
 * Defines the signature algorithm names used in this package, plus two lookup tables filled once
 * in the static block. One table maps each name to its ASN.1 object identifier and the other maps
 * back. The same twelve name and OID pairs are put into both tables, one in each direction.
 */
package cn.com.talvevo.ida.util.pki;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.util.Hashtable;

public class PKIConstant {

	public static final String MD2_WITH_RSA = "MD2withRSAEncryption";
	public static final String MD5_WITH_RSA = "MD5withRSAEncryption";
	public static final String SHA1_WITH_RSA = "SHA1withRSAEncryption";
	public static final String SHA256_WITH_RSA = "SHA256withRSAEncryption";
	public static final String SHA384_WITH_RSA = "SHA384withRSAEncryption";
	public static final String SHA512_WITH_RSA = "SHA512withRSAEncryption";
	public static final String SM3_WITH_SM2 = "SM3withSM2Encryption";
	public static final String SHA1_WITH_ECDSA = "SHA1withECDSA";
	public static final String SHA224_WITH_ECDSA = "SHA224withECDSA";
	public static final String SHA256_WITH_ECDSA = "SHA256withECDSA";
	public static final String SHA1_WITH_DSA = "SHA1withDSA";
	public static final String SHA224_WITH_RSA = "SHA224withRSAEncryption";
	
	/**
	 * Lookups need the exact, case-sensitive string, so "SHA1withRSAEncryption" finds its OID
	 * while "SHA1withRSA" returns null. The RSA names end in Encryption, and the ECDSA and DSA
	 * names do not.
	 */
	public static final Hashtable sigAlgName2OID = new Hashtable();
	/**
	 * Keys are ASN1ObjectIdentifier instances, which compare by their dotted value, so an
	 * identifier parsed elsewhere finds the same entry.
	 */
	public static final Hashtable oid2SigAlgName = new Hashtable();
	
	static {
		// Most identifiers come from this project's PKCSObjectIdentifiers; the SHA-224 and SHA-256
		// ECDSA ones come from BouncyCastle's X9ObjectIdentifiers.
		ASN1ObjectIdentifier oid_sha1 = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		sigAlgName2OID.put(SHA1_WITH_RSA, oid_sha1);
		ASN1ObjectIdentifier oid_md2 = PKCSObjectIdentifiers.md2WithRSAEncryption;
		sigAlgName2OID.put(MD2_WITH_RSA, oid_md2);
		ASN1ObjectIdentifier oid_md5 = PKCSObjectIdentifiers.md5WithRSAEncryption;
		sigAlgName2OID.put(MD5_WITH_RSA, oid_md5);
		ASN1ObjectIdentifier oid_sha1_ec = PKCSObjectIdentifiers.sha1WithECEncryption;
		sigAlgName2OID.put(SHA1_WITH_ECDSA, oid_sha1_ec);
		ASN1ObjectIdentifier oid_sha1_dsa = PKCSObjectIdentifiers.sha1WithDSA;
		sigAlgName2OID.put(SHA1_WITH_DSA, oid_sha1_dsa);
		
		ASN1ObjectIdentifier oid_sha224_rsa = PKCSObjectIdentifiers.sha224WithRSAEncryption;
		sigAlgName2OID.put(SHA224_WITH_RSA, oid_sha224_rsa);
		ASN1ObjectIdentifier oid_sha256_rsa = PKCSObjectIdentifiers.sha256WithRSAEncryption;
		sigAlgName2OID.put(SHA256_WITH_RSA, oid_sha256_rsa);
		ASN1ObjectIdentifier oid_sha384_rsa = PKCSObjectIdentifiers.sha384WithRSAEncryption;
		sigAlgName2OID.put(SHA384_WITH_RSA, oid_sha384_rsa);
		ASN1ObjectIdentifier oid_sha512_rsa = PKCSObjectIdentifiers.sha512WithRSAEncryption;
		sigAlgName2OID.put(SHA512_WITH_RSA, oid_sha512_rsa);
		
		
		ASN1ObjectIdentifier oid_sha224_ecdsa = X9ObjectIdentifiers.ecdsa_with_SHA224;
		sigAlgName2OID.put(SHA224_WITH_ECDSA, oid_sha224_ecdsa);
		
		ASN1ObjectIdentifier oid_sha256_ecdsa = X9ObjectIdentifiers.ecdsa_with_SHA256;
		sigAlgName2OID.put(SHA256_WITH_ECDSA, oid_sha256_ecdsa);
		
		ASN1ObjectIdentifier oid_sm3_sm2 = PKCSObjectIdentifiers.sm2_with_sm3;
		sigAlgName2OID.put(SM3_WITH_SM2, oid_sm3_sm2);
		
		// Each put here reverses one above, so a new name must go into both tables or its reverse
		// lookup returns null.
		oid2SigAlgName.put(oid_sha1, SHA1_WITH_RSA);
		oid2SigAlgName.put(oid_md2, MD2_WITH_RSA);
		oid2SigAlgName.put(oid_md5, MD5_WITH_RSA);
		oid2SigAlgName.put(oid_sha1_ec, SHA1_WITH_ECDSA);
		oid2SigAlgName.put(oid_sha1_dsa, SHA1_WITH_DSA);
		
		oid2SigAlgName.put(oid_sha224_rsa, SHA224_WITH_RSA);
		oid2SigAlgName.put(oid_sha256_rsa, SHA256_WITH_RSA);
		oid2SigAlgName.put(oid_sha384_rsa, SHA384_WITH_RSA);
		oid2SigAlgName.put(oid_sha512_rsa, SHA512_WITH_RSA);
		
		oid2SigAlgName.put(oid_sha224_ecdsa, SHA224_WITH_ECDSA);
		oid2SigAlgName.put(oid_sha256_ecdsa, SHA256_WITH_ECDSA);
		oid2SigAlgName.put(oid_sm3_sm2, SM3_WITH_SM2);
	}
	
}
