/*
 * Wraps one parsed X.509 certificate and exposes its fields, extensions and signature check. Bytes
 * from the byte-array or stream constructor first pass through parseCertData, which turns Base64
 * or PEM text into DER. initCert then parses that DER into the BouncyCastle structure held in
 * cert, which every accessor reads. The extension getters share one path: getExtensionByteData
 * finds the extension's octets, ByteToDERObject parses them, the result is cast and wrapped in a
 * typed extension object, and isExtensionCritical copies the critical flag. Issuer, subject and
 * hex serial strings are computed on first use and cached, and verify hands the DER TBS part and
 * signature bits to a Session.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.extension.AuthorityInformationAccessExt;
import cn.com.talvevo.ida.util.pki.extension.AuthorityKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.BasicConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.CRLDistributionPointsExt;
import cn.com.talvevo.ida.util.pki.extension.CertificatePoliciesExt;
import cn.com.talvevo.ida.util.pki.extension.ExtendedKeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.ICRegistrationNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IdentifyCodeExt;
import cn.com.talvevo.ida.util.pki.extension.InsuranceNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IssuerAlternativeNamesExt;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.NameConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.OrganizationCodeExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyMappingsExt;
import cn.com.talvevo.ida.util.pki.extension.SelfDefExtension;
import cn.com.talvevo.ida.util.pki.extension.SubjectAltNameExt;
import cn.com.talvevo.ida.util.pki.extension.SubjectKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.TaxationNumberExt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Constructors and the private initCert are the only code that assigns cert, so the lazily cached
 * strings stay consistent with it for the life of the object.
 */
public class X509Cert
{
    /**
     * Cache for getStringSerialNumber; null until the first call fills it.
     */
    private String serialNumber;
    /**
     * Cache for getSubject; null until the first call fills it from cert.
     */
    private String subject;

    /**
     * PEM begin marker; its 27 characters match the 27-byte prefix that parseCertData compares
     * against, so the two must change together.
     */
    private final String head = "-----BEGIN CERTIFICATE-----";
    /**
     * PEM end marker; parseCertData keeps only the text before its first occurrence after the last
     * begin marker.
     */
    private final String end = "-----END CERTIFICATE-----";

    /**
     * Mutable holder used as an out parameter, so getSelfDefExtensionData can return the parsed
     * object and also record a type label for getSelfDefExtension.
     */
    private class DERObjectType
    {
        /**
         * Label such as "Integer" or "User Defined"; stays null until SetType is called.
         */
        private String Type = null;

        public String GetType()
        {
            return Type;
        }

        public void SetType(String type)
        {
            Type = type;
        }
    }

    /**
     * Parsed certificate that every accessor reads; set by initCert or handed in directly by the
     * structure constructor, which does no parsing or checks.
     */
    private X509CertificateStructure cert = null;
    /**
     * Cache for getIssuer, filled on first use.
     */
    private String issuer = null;

    /**
     * 由证书数据（DER、BASE64或PEM格式）构造证书对象
     */
    public X509Cert(byte[] b) throws PKIException
    {
        // Base64 or PEM input is normalised to DER first; anything else passes through unchanged,
        // and initCert then parses it.
        b = parseCertData(b);
        initCert(b);
    }

    /** 将字节数组转化成ASN1的结构 */
    private ASN1Primitive ByteToDERObject(byte[] byte_val) throws Exception
    {
        // Null yields null so callers can pass getExtensionByteData's result straight through when
        // the extension is absent.
        if (null == byte_val)
            return null;
        ByteArrayInputStream ByteInputStream = new ByteArrayInputStream(
                byte_val);
        ASN1InputStream derInputStream = new ASN1InputStream(ByteInputStream);
        try
        {
            // Reads only the first ASN.1 object; any bytes after it are ignored.
            return derInputStream.readObject();
        } catch (Exception e)
        {
            throw e;
        }
    }

    /** 获得扩展域的字节数组值 */
    private byte[] getExtensionByteData(ASN1ObjectIdentifier DERObjectIdentifier) throws Exception
    {
        // Extensions are optional in the TBS part, so a certificate without any yields null here
        // rather than an error.
        org.bouncycastle.asn1.x509.X509Extensions exts = cert.getTBSCertificate().getExtensions();
        if (exts == null)
            return null;
        X509Extension e = exts.getExtension(DERObjectIdentifier);
        if (e == null)
            return null;
        // getValue is the extnValue OCTET STRING; its octets are the DER encoding of the
        // extension's own value, which callers parse again.
        byte[] value = e.getValue().getOctets();
        return value;
    }

    /** 获得扩展域的内容 */
    private ASN1Primitive getExtensionData(ASN1ObjectIdentifier DERObjectIdentifier) throws Exception
    {
        // Null when the extension is absent; otherwise the parsed inner value, whose concrete type
        // depends on the certificate's encoding, so the getters' casts can throw.
        return ByteToDERObject(getExtensionByteData(DERObjectIdentifier));

    }

    /** 获取自定义扩展域内容，并根据首字节标签记录其类型 */
    private ASN1Primitive getSelfDefExtensionData(ASN1ObjectIdentifier DERObjectIdentifier,
            DERObjectType type) throws Exception
    {
        ASN1Primitive derObject;
        // The raw octets are fetched before parsing so their first byte can be inspected.
        byte[] value = getExtensionByteData(DERObjectIdentifier);
        if (null == value)
            return null;

        // The first byte is the DER tag of the inner value: 0x13 PrintableString, 0x01 BOOLEAN,
        // 0x02 INTEGER, 0x0C UTF8String, 0x16 IA5String. For example, octets 0x02 0x01 0x05 are
        // labelled Integer and parsed. An empty octet array makes this index throw, and
        // getSelfDefExtension wraps that as a PKIException.
        switch (value[0])
        {
        case 0x13:
            type.SetType("Printable String");
            derObject = ByteToDERObject(value);
            break;

        case 0x01:
            type.SetType("Boolean");
            derObject = ByteToDERObject(value);
            break;

        case 0x02:
            type.SetType("Integer");
            derObject = ByteToDERObject(value);
            break;

        case 0x0C:
            type.SetType("UTF-8 String");
            derObject = ByteToDERObject(value);
            break;

        case 0x16:
            type.SetType("IA5 String");
            derObject = ByteToDERObject(value);
            break;
        // Any other tag, including constructed types such as SEQUENCE, is not parsed: the raw
        // octets are wrapped as an OCTET STRING and labelled User Defined.
        default:
            type.SetType("User Defined");
            derObject = new DEROctetString(value);
            break;

        }
        return derObject;
    }

    /** 初始化证书结构 */
    private void initCert(byte[] b) throws PKIException
    {
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            // The first object is cast to a sequence, so non-sequence input fails here; the catch
            // blocks turn that and any parse error into PKIException 8161.
            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(bais)
                    .readObject();
            cert = new X509CertificateStructure((ASN1Sequence) seq);
        } catch (Exception e)
        {
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25", e);
        } catch (Throwable e)
        {
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25");
        }
    }

    /** 判断扩展域是否为关键扩展 */
    private boolean isExtensionCritical(ASN1ObjectIdentifier DERObjectIdentifier) throws Exception
    {
        // Unlike getExtensionByteData, this throws when the extension is missing. The getters only
        // call it after finding the extension's data, so these throws do not fire from them.
        org.bouncycastle.asn1.x509.X509Extensions exts = cert.getTBSCertificate().getExtensions();
        if (null == exts)
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25, no extensions.");
        X509Extension e = exts.getExtension(DERObjectIdentifier);
        if (null == e)
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25, no such extension.");

        return e.isCritical();
    }

    /**
     * 解析证书数据（包括BASE64解码和PEM头尾的去除）
     *
     */
    private byte[] parseCertData(byte[] certData) throws PKIException
    {
        byte[] b = certData;
        try
        {
            // Copies the first 27 bytes, the length of the PEM begin marker; input shorter than
            // that throws here and is reported as PKIException 8161.
            byte data[] = new byte[27];
            System.arraycopy(certData, 0, data, 0, 27);

            // Base64 detection comes first, so bare Base64 is decoded before any PEM check; input
            // that is neither is assumed to be DER and returned unchanged.
            if (Parser.isBase64Encode(certData))
            {
                b = Base64.decode(Parser.convertBase64(certData));
            } else if (Arrays.equals(data, head.getBytes()))
            {
                // Bytes are turned into text with the platform default charset.
                String b64Cert = new String(certData);
                b64Cert = b64Cert.trim();
                // 进行解码
                String[] tmp = b64Cert.split(head);
                // Keeps only the part before the end marker, so with two concatenated PEM blocks
                // only the last certificate is decoded.
                b64Cert = tmp[tmp.length - 1].split(end)[0];
                b64Cert = Parser.convertBase64(b64Cert.getBytes());
                b = Base64.decode(b64Cert);
            }
            return b;
        } catch (Exception e)
        {
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25", e);
        } catch (Throwable e)
        {
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25");
        }

    }

    /**
     * 校验证书有效期
     *
     * @param date
     *            时间
     * @return 有效为真
     * @throws PKIException
     *
     */
    public boolean checkValidity(Date date) throws PKIException
    {
        // Both bounds are inclusive: a date equal to notBefore or notAfter counts as valid. date
        // must not be null.
        if (date.before(this.getNotBefore()))
            return false;
        if (date.after(this.getNotAfter()))
            return false;
        return true;
    }

    /**
     * 获得授权信息访问机构
     *
     */
    public AuthorityInformationAccessExt getAuthorityInfoAccess() throws PKIException
    {
        ASN1Sequence aias = null;
        ASN1ObjectIdentifier oid = X509Extensions.AuthorityInfoAccess;
        AuthorityInformationAccessExt aiaExt = null;
        try {
            // A value that is not a sequence makes this cast throw, and it is wrapped as a
            // PKIException like any parse error.
            aias = (ASN1Sequence) getExtensionData(oid);

            if (null == aias)
                return null;

            aiaExt = new AuthorityInformationAccessExt(aias);
            // The critical flag is read after the extension object is built; the null check above
            // guarantees that isExtensionCritical finds the extension.
            aiaExt.setCritical(this.isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8524",
                    "\u6784\u9020CRL\u5206\u5e03\u70b9\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }

        return aiaExt;
    }

    /**
     * 获得颁发者公钥标识符
     *
     */
    public AuthorityKeyIdentifierExt getAuthorityKeyIdentifier() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.AuthorityKeyIdentifier;

        ASN1Sequence seq = null;
        AuthorityKeyIdentifierExt AuthorityKeyIdExt = null;

        try {
            // Returns null rather than throwing when the certificate has no authority key
            // identifier.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            AuthorityKeyIdExt = new AuthorityKeyIdentifierExt(seq);
            AuthorityKeyIdExt.setCritical(this.isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8517",
                    "\u6784\u9020\u4e3b\u9898\u5bc6\u94a5\u6807\u8bc6\u7b26\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return AuthorityKeyIdExt;
    }

    /**
     * 获得基本限制扩展域
     *
     */
    public BasicConstraintsExt getBasicConstraints() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.BasicConstraints;
        ASN1Sequence seq = null;
        BasicConstraintsExt bConstraintsExt = null;
        try {
            // An absent extension gives null; a present one of another ASN.1 type fails the cast
            // and becomes PKIException 8519.
            seq = (ASN1Sequence) getExtensionData(oid);

            if (seq == null)
                return null;
            bConstraintsExt = new BasicConstraintsExt((ASN1Sequence) seq);
            bConstraintsExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8519",
                    "\u6784\u9020\u57fa\u672c\u9650\u5236\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return bConstraintsExt;
    }

    /**
     * 获得CRL分布点扩展域
     *
     */
    public CRLDistributionPointsExt getCRLDistributionPoints() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.CRLDistributionPoints;

        ASN1Sequence seq = null;
        CRLDistributionPointsExt CRLDistributionPointsExt = null;

        try {
            // The distribution points value must parse as a SEQUENCE; anything else is reported as
            // 8524.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            CRLDistributionPointsExt = new CRLDistributionPointsExt(
                    (ASN1Sequence) seq);
            CRLDistributionPointsExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8524",
                    "\u6784\u9020CRL\u5206\u5e03\u70b9\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return CRLDistributionPointsExt;
    }

    /** 获得证书结构对象 */
    public X509CertificateStructure getCertStructure()
    {
        // Returns the held structure itself, the same object every accessor reads; no copy is
        // made.
        return cert;
    }

    /**
     * 获取证书策略扩展域
     *
     * @return 证书可以支持的策略
     */
    public CertificatePoliciesExt getCertificatePolicies() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.CertificatePolicies;
        ASN1Sequence cpsi = null;
        CertificatePoliciesExt certPoliciesExt;
        try {
            // Policies are expected as a SEQUENCE; a different encoding fails the cast and is
            // wrapped as 8518.
            cpsi = (ASN1Sequence) getExtensionData(oid);

            if (null == cpsi)
                return null;
            certPoliciesExt = new CertificatePoliciesExt((ASN1Sequence) cpsi);
            certPoliciesExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8518",
                    "\u6784\u9020\u8bc1\u4e66\u7b56\u7565\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return certPoliciesExt;
    }

    /** 获得证书的编码结果 */
    public byte[] getEncoded() throws PKIException
    {
        try
        {
            // Serialises the parsed structure through Parser rather than returning the input
            // bytes; any failure becomes PKIException 8162.
            return Parser.writeDERObj2Bytes(cert);
        } catch (Exception e)
        {
            throw new PKIException("8162",
                    "\u83b7\u5f97\u8bc1\u4e66\u7f16\u7801\u5931\u8d25", e);
        }
    }

    /**
     * 获得证书的增强密钥用法扩展域
     *
     * @return 增强密钥用法对象
     * @throws PKIException
     */
    public ExtendedKeyUsageExt getExtendedKeyUsage() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.ExtendedKeyUsage;
        ASN1Sequence seq = null;
        ExtendedKeyUsageExt extKeyExt;
        try {
            // Null for an absent extension; a non-sequence value becomes PKIException 8522.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            extKeyExt = new ExtendedKeyUsageExt((ASN1Sequence) seq);
            extKeyExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8522",
                    "\u6784\u9020\u589e\u5f3a\u5bc6\u94a5\u7528\u6cd5\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extKeyExt;
    }

    /**
     * 获得企业工商注册号扩展域
     *
     * @return 该扩展域的内容
     * @throws PKIException
     */
    public ICRegistrationNumberExt getICRegistrationNumber() throws PKIException
    {
        ICRegistrationNumberExt extIC;
        ASN1ObjectIdentifier oid = X509Extensions.JIT_ICRegistrationNumber;
        DERPrintableString seq;
        try {
            // The value must parse as a PrintableString; a UTF8String or another string type fails
            // this cast.
            seq = (DERPrintableString) getExtensionData(oid);
            if (seq == null)
                return null;
            extIC = new ICRegistrationNumberExt((DERPrintableString) seq);
            extIC.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8512",
                    "\u6784\u9020\u4f01\u4e1a\u5de5\u5546\u6ce8\u518c\u53f7\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extIC;
    }

    /**
     * 获得个人身份标识码扩展域
     *
     * @return 个人身份标识码扩展域的内容
     * @throws PKIException
     */
    public IdentifyCodeExt getIdentifyCode() throws PKIException
    {
        IdentifyCodeExt extIC;
        ASN1ObjectIdentifier oid = X509Extensions.JIT_IdentifyCode;
        ASN1Set set;
        ASN1Primitive obj = null;

        try {
            // The identify code may be encoded either as a SET or as a single value.
            obj = getExtensionData(oid);
            if (null == obj)
                return null;
            // A SET value is parsed a second time from the extension bytes and used as is.
            if (obj instanceof ASN1Set)
                set = (ASN1Set) getExtensionData(oid);
            else
            {
                // A single value is wrapped into a one-element SET, so IdentifyCodeExt always
                // receives a set; a lone PrintableString, for example, becomes a SET holding just
                // that string.
                ASN1EncodableVector vector = new ASN1EncodableVector();
                vector.add(obj);
                set = new DERSet(vector);
            }
            if (set == null)
                return null;
            extIC = new IdentifyCodeExt(set);
            extIC.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8515",
                    "\u6784\u9020\u4e2a\u4eba\u8eab\u4efd\u6807\u8bc6\u7801\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extIC;
    }

    /**
     * 获得个人社会保险号扩展域
     *
     * @return 个人社会保险号扩展域内容
     * @throws PKIException
     */
    public InsuranceNumberExt getInsuranceNumber() throws PKIException
    {
        InsuranceNumberExt extIC;
        ASN1ObjectIdentifier oid = X509Extensions.JIT_InsuranceNumber;
        DERPrintableString seq;
        try {
            // Same PrintableString requirement as the other number extensions; a mismatch becomes
            // 8511.
            seq = (DERPrintableString) getExtensionData(oid);
            if (seq == null)
                return null;
            extIC = new InsuranceNumberExt((DERPrintableString) seq);
            extIC.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8511",
                    "\u6784\u9020\u4e2a\u4eba\u793e\u4f1a\u4fdd\u9669\u53f7\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extIC;
    }

    /**
     * 获得颁发者信息
     *
     * @return issuer
     */
    public String getIssuer()
    {
        // The first call formats the issuer name and trims it, and later calls return the same
        // cached string.
        if (issuer == null)
        {
            issuer = cert.getIssuer().toString().trim();
        }
        return issuer;
    }

    /**
     * 获得颁发者替换名扩展域
     *
     * @return 颁发者替换名扩展域对象
     * @throws PKIException
     */
    public IssuerAlternativeNamesExt getIssuerAlternativeNames() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.IssuerAlternativeName;

        ASN1Sequence gns = null;
        IssuerAlternativeNamesExt issuerAltNamesExt = null;

        try {
            // Alternative names must parse as a SEQUENCE; otherwise 8526 is thrown.
            gns = (ASN1Sequence) getExtensionData(oid);
            if (gns == null)
                return null;
            issuerAltNamesExt = new IssuerAlternativeNamesExt(gns);
            issuerAltNamesExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8526",
                    "\u6784\u9020\u9881\u53d1\u8005\u5907\u7528\u540d\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return issuerAltNamesExt;
    }

    /** 获得颁发者唯一id */
    public byte[] getIssuerUniqueId()
    {
        // The issuer unique identifier is optional in the TBS part, and null is returned when it
        // is absent.
        ASN1BitString bs = cert.getTBSCertificate().getIssuerUniqueId();
        if (bs != null)
        {
            // getBytes returns the bit string's octets; unused pad bits in the last byte are not
            // reported separately.
            return bs.getBytes();
        }
        return null;
    }

    /**
     * 获得密钥用法扩展域
     *
     * @return 密钥用法扩展域内容
     * @throws PKIException
     */
    public KeyUsageExt getKeyUsage() throws PKIException
    {
        KeyUsageExt keyusageExt = null;
        ASN1ObjectIdentifier oid = X509Extensions.KeyUsage;
        try {
            // Key usage is encoded as a BIT STRING rather than a sequence, hence this cast.
            DERBitString seq = (DERBitString) getExtensionData(oid);
            if (seq == null)
                return null;
            keyusageExt = new KeyUsageExt(seq);
            keyusageExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8510",
                    "\u6784\u9020\u5bc6\u94a5\u7528\u6cd5\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return keyusageExt;
    }

    /**
     * 获得名称限制扩展域
     *
     */
    public NameConstraintsExt getNameConstraints() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.NameConstraints;
        ASN1Sequence seq = null;
        NameConstraintsExt nConstraintExt = null;

        try {
            // A non-sequence value fails the cast and is reported as 8523.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            nConstraintExt = new NameConstraintsExt((ASN1Sequence) seq);
            nConstraintExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8523",
                    "\u6784\u9020\u540d\u79f0\u9650\u5236\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return nConstraintExt;
    }

    /** 获得证书的失效时间 */
    public Date getNotAfter()
    {
        // notAfter as a Date; checkValidity uses it as the inclusive upper bound.
        return cert.getEndDate().getDate();
    }

    /** 获得证书的生效时间 */
    public Date getNotBefore()
    {
        // notBefore as a Date; checkValidity uses it as the inclusive lower bound.
        return cert.getStartDate().getDate();
    }

    /**
     * 获得企业组织机构代码扩展域
     *
     * @return 企业组织机构代码扩展域的内容
     * @throws PKIException
     */
    public OrganizationCodeExt getOrganizationCode() throws PKIException
    {
        OrganizationCodeExt extIC;
        ASN1ObjectIdentifier oid = X509Extensions.JIT_OrganizationCode;
        DERPrintableString seq;
        try {
            // Requires a PrintableString value; any other type becomes 8513.
            seq = (DERPrintableString) getExtensionData(oid);
            if (seq == null)
                return null;
            extIC = new OrganizationCodeExt((DERPrintableString) seq);
            extIC.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8513",
                    "\u6784\u9020\u4f01\u4e1a\u7ec4\u7ec7\u673a\u6784\u4ee3\u7801\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extIC;
    }

    /**
     * 获得策略限制扩展域
     *
     */
    public PolicyConstraintsExt getPolicyConstraints() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.PolicyConstraints;
        ASN1Sequence seq = null;
        PolicyConstraintsExt pConstraintsExt = null;
        try {
            // Null when absent; a value that is not a sequence becomes 8520.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            pConstraintsExt = new PolicyConstraintsExt((ASN1Sequence) seq);
            pConstraintsExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8520",
                    "\u6784\u9020\u7b56\u7565\u9650\u5236\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return pConstraintsExt;
    }

    /**
     * 获得策略映射扩展域
     *
     */
    public PolicyMappingsExt getPolicyMappings() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.PolicyMappings;
        ASN1Sequence seq = null;
        PolicyMappingsExt pMappingsExt = null;

        try {
            // Null when absent; a value that is not a sequence becomes 8521.
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            pMappingsExt = new PolicyMappingsExt((ASN1Sequence) seq);
            pMappingsExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8521",
                    "\u6784\u9020\u7b56\u7565\u6620\u5c04\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return pMappingsExt;
    }

    /**
     * 获得这个证书所带的公钥
     *
     * @return 公钥
     */
    public JKey getPublicKey() throws PKIException
    {
        SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
        JKey pubKey = null;

        try
        {
            // Parser converts the SubjectPublicKeyInfo into a key; any failure is reported with
            // code 5.
            pubKey = Parser.SPKI2Key(spki);
        } catch (Exception e)
        {
            throw new PKIException("5",
                    "\u4e3b\u9898\u516c\u94a5\u4fe1\u606f\u8f6c\u6362\u4e3a\u516c\u94a5\u5931\u8d25", e);
        }
        return pubKey;
    }

    /**
     * 获得自定义扩展域
     *
     * @return 自定义扩展域对象
     * @throws PKIException
     */
    public SelfDefExtension getSelfDefExtension(String oid) throws PKIException
    {
        SelfDefExtension extSelfDef;
        ASN1ObjectIdentifier doid;
        ASN1Primitive der;

        // A fresh holder on each call, filled by getSelfDefExtensionData with the type label
        // passed to SelfDefExtension.
        DERObjectType type = new DERObjectType();
        try {
            // The string must be a dotted OID; a malformed one throws here and is wrapped as
            // PKIException 8516.
            doid = new ASN1ObjectIdentifier(oid);
            der = getSelfDefExtensionData(doid, type);
            if (null == der)
                return null;

            extSelfDef = new SelfDefExtension(der, type.GetType());
            // Builds the same identifier again for the critical lookup; it equals the one used
            // above.
            doid = new ASN1ObjectIdentifier(oid);
            extSelfDef.setCritical(isExtensionCritical(doid));

        } catch (Exception e) {
            throw new PKIException("8516",
                    "\u6784\u9020\u81ea\u5b9a\u4e49\u6269\u5c55\u57df\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extSelfDef;
    }

    /** 获得证书的序列号 */
    public BigInteger getSerialNumber()
    {
        // Serial as a BigInteger, with sign and magnitude and no formatting.
        return cert.getSerialNumber().getValue();
    }

    /** 获得证书的签名 */
    public byte[] getSignature()
    {
        // Raw signature octets from the BIT STRING, which verify passes to Session.verifySign.
        return cert.getSignature().getBytes();
    }

    /** 获得签名的算法名称 */
    public String getSignatureAlgName()
    {
        ASN1ObjectIdentifier oid = cert.getSignatureAlgorithm()
                .getAlgorithm();
        // Shared lookup table from signature OID to algorithm name.
        Hashtable table = PKIConstant.oid2SigAlgName;
        if (!table.containsKey(oid))
        {
            // OIDs missing from the table fall back to their dotted string form, so callers still
            // get a string.
            return getSignatureAlgOID();
        }
        return (String) table.get(oid);
    }

    /** 获得签名的算法OID */
    public String getSignatureAlgOID()
    {
        return cert.getSignatureAlgorithm().getAlgorithm().getId();
    }

    /** 获得证书的序列号（十六进制大写字符串） */
    public String getStringSerialNumber()
    {
        if (serialNumber == null)
        {
            // Hex without leading zeros, upper case: serial 255 gives "FF" and 4096 gives "1000";
            // a negative serial keeps its minus sign.
            serialNumber = cert.getSerialNumber().getValue().toString(16)
                    .toUpperCase();
        }
        return serialNumber;
    }

    /** 获得证书的主题信息 */
    public String getSubject()
    {
        if (subject == null)
        {
            // Same lazy caching as getIssuer, applied to the subject name.
            subject = cert.getSubject().toString().trim();
        }
        return subject;
    }

    /**
     * 获得主题替换名扩展域
     *
     * @return 主题名替换名扩展域对象
     * @throws PKIException
     */
    public SubjectAltNameExt getSubjectAltName() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.SubjectAlternativeName;
        ASN1Sequence seq = null;
        SubjectAltNameExt subjectAltNameExt = null;
        try {
            seq = (ASN1Sequence) getExtensionData(oid);
            if (seq == null)
                return null;
            subjectAltNameExt = new SubjectAltNameExt((ASN1Sequence) seq);
            subjectAltNameExt.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8525",
                    "\u6784\u9020\u4e3b\u9898\u66ff\u6362\u540d\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return subjectAltNameExt;
    }

    /**
     * 获得使用者公钥标识符
     *
     */
    public SubjectKeyIdentifierExt getSubjectKeyIdentifier() throws PKIException
    {
        ASN1ObjectIdentifier oid = X509Extensions.SubjectKeyIdentifier;

        DEROctetString seq = null;
        SubjectKeyIdentifierExt subjectKeyIderExt = null;

        try
        {
            // The key identifier is a bare OCTET STRING, so the parsed value is cast to
            // DEROctetString.
            seq = (DEROctetString) getExtensionData(oid);
            if (seq == null)
                return null;
            subjectKeyIderExt = new SubjectKeyIdentifierExt(seq);
            subjectKeyIderExt.setCritical(this.isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8517",
                    "\u6784\u9020\u4e3b\u9898\u5bc6\u94a5\u6807\u8bc6\u7b26\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return subjectKeyIderExt;
    }

    /** 获得证书的主题唯一id */
    public byte[] getSubjectUniqueId()
    {
        // Optional field; null when the certificate carries no subject unique identifier.
        ASN1BitString bs = cert.getTBSCertificate().getSubjectUniqueId();
        if (bs != null)
        {
            return bs.getBytes();
        }
        return null;
    }

    /** 获得证书的TBS证书部分 */
    public byte[] getTBSCertificate() throws PKIException
    {
        TBSCertificateStructure tbsCert = cert.getTBSCertificate();
        try
        {
            // Encodes only the TBS part, the bytes the issuer signed; verify checks the signature
            // against this encoding.
            return Parser.writeDERObj2Bytes(tbsCert.toASN1Primitive());
        } catch (Exception e)
        {
            throw new PKIException("8159",
                    "TBS\u8bc1\u4e66\u8f6cbyte[]\u6570\u7ec4\u5931\u8d25", e);
        }
    }

    /**
     * 获得企业税号扩展域
     *
     * @return 企业税号扩展域内容
     * @throws PKIException
     */
    public TaxationNumberExt getTaxationNumber() throws PKIException
    {
        TaxationNumberExt extIC;
        ASN1ObjectIdentifier oid = X509Extensions.JIT_TaxationNumber;
        DERPrintableString seq;
        try {
            // Requires a PrintableString value; any other type becomes 8514.
            seq = (DERPrintableString) getExtensionData(oid);
            if (seq == null)
                return null;
            extIC = new TaxationNumberExt((DERPrintableString) seq);
            extIC.setCritical(isExtensionCritical(oid));
        } catch (Exception e) {
            throw new PKIException("8514",
                    "\u6784\u9020\u4f01\u4e1a\u7a0e\u53f7\u6269\u5c55\u57df\u5bf9\u8c61\u5931\u8d25", e);
        }
        return extIC;

    }

    /** 获得证书的版本 */
    public int getVersion()
    {
        // BouncyCastle reports the encoded version plus one, so a v3 certificate gives 3 and one
        // without a version field gives 1.
        return cert.getVersion();
    }

    /** 获取颁发者的X500名称 */
    public X509Name getX509NameIssuer()
    {
        // Converts the issuer name into the older X509Name type.
        return X509Name.getInstance(cert.getIssuer());
    }

    /** 获取使用者的X500名称 */
    public X509Name getX509NameSubject()
    {
        return X509Name.getInstance(cert.getSubject());
    }

    /** 证书验签功能 */
    public boolean verify(JKey pubKey, Session lsession) throws PKIException
    {
        Mechanism mechanism = null;
        // The algorithm comes from the certificate's outer signature algorithm field.
        ASN1ObjectIdentifier oid = cert.getSignatureAlgorithm().getAlgorithm();
        // Each recognised OID maps to a mechanism name passed to Session; SHA-1 with RSA accepts
        // two OIDs.
        if (oid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption))
        {
            mechanism = new Mechanism("MD2withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption))
        {
            mechanism = new Mechanism("MD5withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)
                || oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1))
        {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
            mechanism = new Mechanism("SHA1withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mechanism = new Mechanism("SHA1withDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption)) {
            mechanism = new Mechanism("SHA224withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption)) {
            mechanism = new Mechanism("SHA384withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption)) {
            mechanism = new Mechanism("SHA512withRSAEncryption");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA224)) {
            mechanism = new Mechanism("SHA224withECDSA");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA256)) {
            mechanism = new Mechanism("SHA256withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sm2_with_sm3)) {
            mechanism = new Mechanism("SM3withSM2Encryption");
        } else {
            // An unrecognised OID fails before any encoding or verification work is done.
            throw new PKIException("8150",
                    "\u4e0d\u652f\u6301\u7684\u7b7e\u540d\u7b97\u6cd5:" + oid.getId());
        }

        // The TBS bytes come from re-encoding the parsed structure, so verification only matches
        // if that encoding equals what the issuer signed.
        byte[] tbsCert = getTBSCertificate();
        byte[] signature = getSignature();
        try
        {
            // A false result means the signature did not match, while errors raised by the session
            // are wrapped as PKIException 6.
            return lsession.verifySign(mechanism, pubKey, tbsCert, signature);
        } catch (Exception e)
        {
            throw new PKIException("6",
                    "\u9a8c\u8bc1\u7b7e\u540d\u64cd\u4f5c\u5931\u8d25", e);
        }
    }

    /**
     * Reads the whole stream into memory and closes it, then follows the same parse path as the
     * byte-array constructor.
     */
    public X509Cert(InputStream X509_stream) throws PKIException
    {
        byte[] b = null;
        try
        {
            int tempInt = X509_stream.available();
            // available is only a size hint; the buffer grows as needed and starts at no fewer
            // than 32 bytes.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.max(tempInt, 32));
            byte[] temp = new byte[4096];
            int add_Len;
            // Copies in 4096-byte chunks until the end of the stream.
            while ((add_Len = X509_stream.read(temp)) != -1)
            {
                bout.write(temp, 0, add_Len);
            }
            b = bout.toByteArray();
        } catch (IOException e)
        {
            throw new PKIException("8161",
                    "\u89e3\u6790\u8bc1\u4e66\u65f6\u521d\u59cb\u5316\u8bc1\u4e66\u5931\u8d25", e);
        } finally
        {
            try
            {
                // The stream is closed even when reading fails; a failure to close is ignored so
                // it does not replace the read result.
                X509_stream.close();
            } catch (IOException e)
            {
            }
        }
        b = this.parseCertData(b);
        initCert(b);
    }

    /**
     * Wraps an already parsed structure without copying or validating it.
     */
    public X509Cert(X509CertificateStructure x509Cert)
    {
        this.cert = x509Cert;
    }

    /** 空的主函数，不执行任何操作 */
    public static void main(String args[])
    {

    }

}
