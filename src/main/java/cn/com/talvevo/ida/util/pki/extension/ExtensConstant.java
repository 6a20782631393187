/*
 * Builds two fixed lookup tables that translate between certificate and CRL extension object
 * identifiers and short readable names, in both directions. The static initializer runs once, when
 * the class is initialized. It fills oidAndName, which maps the dotted OID string to the name, and
 * nameAndOid, which maps the name back to that string. Both tables are package-private, so only
 * classes in this package can use them. There are no methods: readers call get on a table
 * directly.
 */
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

import java.util.Hashtable;

/**
 * <p/>
 * ExtensConstant.java
 * </p>
 * <p/>
 * 证书/CRL扩展项常量
 * </p>
 */
public class ExtensConstant {

	/** 存放证书/CRL扩展项oid与扩展项名 */
	final static Hashtable oidAndName = new Hashtable();

	/** 存放证书/CRL扩展项名与扩展项oid */
	final static Hashtable nameAndOid = new Hashtable();

	/**
	 * Each name constant below is stored twice: as a value in oidAndName and as a key in
	 * nameAndOid. Its text is exactly what a caller gets back or must pass in, so changing a
	 * string here changes the lookup key that callers in this package need.
	 */
	final static String JIT_IDENTIFY_CODE = "JIT_IdentifyCode";

	final static String JIT_INSURANCE_NUMBER = "JIT_InsuranceNumber";

	final static String JIT_ICREGISTRATION_NUMBER = "JIT_ICRegistrationNumber";

	final static String JIT_ORGANIZATION_CODE = "JIT_OrganizationCode";

	final static String JIT_TAXATION_NUMBER = "JIT_TaxationNumber";

	final static String JIT_STATION_CODE = "JIT_StationCode";

	final static String JIT_CASTE_CODE = "JIT_CasteCode";

	/**
	 * Names from here to the end of the list pair with the standard-looking fields of
	 * X509Extensions. Names before it pair with the JIT_ fields of that class.
	 */
	final static String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";

	final static String KEY_USAGE = "KeyUsage";

	final static String PRIVATEKEY_USAGE_PERIOD = "PrivateKeyUsagePeriod";

	final static String SUBJECT_ALTERNATIVE_NAME = "SubjectAlternativeName";

	final static String ISSUER_ALTERNATIVE_NAME = "IssuerAlternativeName";

	final static String BASIC_CONSTRAINTS = "BasicConstraints";

	final static String CRL_NUMBER = "CRLNumber";

	final static String REASON_CODE = "ReasonCode";

	final static String INSTRUCTION_CODE = "InstructionCode";

	final static String INVALIDITY_DATE = "InvalidityDate";

	final static String DELTA_CRL_INDICATOR = "DeltaCRLIndicator";

	final static String ISSUING_DISTRIBUTION_POINT = "IssuingDistributionPoint";

	final static String CERTIFICATE_ISSUER = "CertificateIssuer";

	final static String NAME_CONSTRAINTS = "NameConstraints";

	final static String CRL_DISTRIBUTION_POINTS = "CRLDistributionPoints";

	final static String CERTIFICATE_POLICIES = "CertificatePolicies";

	final static String POLICY_MAPPINGS = "PolicyMappings";

	final static String AUTHORITY_KEY_IDENTIFIER = "AuthorityKeyIdentifier";

	final static String POLICY_CONSTRAINTS = "PolicyConstraints";

	final static String EXTENDED_KEY_USAGE = "ExtendedKeyUsage";

	final static String INHIBIT_ANY_POLICY = "InhibitAnyPolicy";

	/**
	 * The constant name keeps the spelling DIRECTRY. Its string value, SubjectDirectoryAttributes,
	 * is the text that actually goes into both tables.
	 */
	final static String SUBJECT_DIRECTRY_ATTRIBUTES = "SubjectDirectoryAttributes";

	/**
	 * Paired with X509Extensions.AuthorityInformationAccess. The constant name and the field name
	 * differ in spelling.
	 */
	final static String AUTHORITY_INFO_ACCESS = "AuthorityInfoAccess";

	final static String NETSCAPE_CERT_TYPE = "NetscapeCertType";

	static {
		// One local variable is reused for every entry. Each block first reads an identifier from
		// X509Extensions and then stores only its getId() string, so the tables never hold
		// ASN1ObjectIdentifier objects.
		ASN1ObjectIdentifier oid;

		// Keys are the dotted strings from getId(), not ASN1ObjectIdentifier objects. A lookup in
		// oidAndName must pass that string form or it finds nothing.
		oid = X509Extensions.JIT_IdentifyCode;
		// Hashtable rejects null keys and values. If an X509Extensions field were null,
		// oid.getId() would throw here and class initialization would fail with
		// ExceptionInInitializerError. Every later use of the class would then fail as well.
		oidAndName.put(oid.getId(), JIT_IDENTIFY_CODE);

		oid = X509Extensions.JIT_InsuranceNumber;
		oidAndName.put(oid.getId(), JIT_INSURANCE_NUMBER);

		oid = X509Extensions.JIT_ICRegistrationNumber;
		oidAndName.put(oid.getId(), JIT_ICREGISTRATION_NUMBER);

		oid = X509Extensions.JIT_OrganizationCode;
		oidAndName.put(oid.getId(), JIT_ORGANIZATION_CODE);

		oid = X509Extensions.JIT_TaxationNumber;
		oidAndName.put(oid.getId(), JIT_TAXATION_NUMBER);

		oid = X509Extensions.JIT_StationCode;
		oidAndName.put(oid.getId(), JIT_STATION_CODE);

		oid = X509Extensions.JIT_CasteCode;
		oidAndName.put(oid.getId(), JIT_CASTE_CODE);

		// If two X509Extensions fields had the same identifier, the later put would overwrite the
		// earlier name in oidAndName. The reverse table would still list both names.
		oid = X509Extensions.SubjectKeyIdentifier;
		oidAndName.put(oid.getId(), SUBJECT_KEY_IDENTIFIER);

		oid = X509Extensions.KeyUsage;
		oidAndName.put(oid.getId(), KEY_USAGE);

		oid = X509Extensions.PrivateKeyUsagePeriod;
		oidAndName.put(oid.getId(), PRIVATEKEY_USAGE_PERIOD);

		oid = X509Extensions.SubjectAlternativeName;
		oidAndName.put(oid.getId(), SUBJECT_ALTERNATIVE_NAME);

		oid = X509Extensions.IssuerAlternativeName;
		oidAndName.put(oid.getId(), ISSUER_ALTERNATIVE_NAME);

		oid = X509Extensions.BasicConstraints;
		oidAndName.put(oid.getId(), BASIC_CONSTRAINTS);

		oid = X509Extensions.CRLNumber;
		oidAndName.put(oid.getId(), CRL_NUMBER);

		oid = X509Extensions.ReasonCode;
		oidAndName.put(oid.getId(), REASON_CODE);

		oid = X509Extensions.InstructionCode;
		oidAndName.put(oid.getId(), INSTRUCTION_CODE);

		oid = X509Extensions.InvalidityDate;
		oidAndName.put(oid.getId(), INVALIDITY_DATE);

		oid = X509Extensions.DeltaCRLIndicator;
		oidAndName.put(oid.getId(), DELTA_CRL_INDICATOR);

		oid = X509Extensions.IssuingDistributionPoint;
		oidAndName.put(oid.getId(), ISSUING_DISTRIBUTION_POINT);

		oid = X509Extensions.CertificateIssuer;
		oidAndName.put(oid.getId(), CERTIFICATE_ISSUER);

		oid = X509Extensions.NameConstraints;
		oidAndName.put(oid.getId(), NAME_CONSTRAINTS);

		oid = X509Extensions.CRLDistributionPoints;
		oidAndName.put(oid.getId(), CRL_DISTRIBUTION_POINTS);

		oid = X509Extensions.CertificatePolicies;
		oidAndName.put(oid.getId(), CERTIFICATE_POLICIES);

		oid = X509Extensions.PolicyMappings;
		oidAndName.put(oid.getId(), POLICY_MAPPINGS);

		oid = X509Extensions.AuthorityKeyIdentifier;
		oidAndName.put(oid.getId(), AUTHORITY_KEY_IDENTIFIER);

		oid = X509Extensions.PolicyConstraints;
		oidAndName.put(oid.getId(), POLICY_CONSTRAINTS);

		oid = X509Extensions.ExtendedKeyUsage;
		oidAndName.put(oid.getId(), EXTENDED_KEY_USAGE);

		oid = X509Extensions.InhibitAnyPolicy;
		oidAndName.put(oid.getId(), INHIBIT_ANY_POLICY);

		oid = X509Extensions.SubjectDirectoryAttributes;
		oidAndName.put(oid.getId(), SUBJECT_DIRECTRY_ATTRIBUTES);

		oid = X509Extensions.AuthorityInformationAccess;
		oidAndName.put(oid.getId(), AUTHORITY_INFO_ACCESS);

		oid = X509Extensions.NetscapeCertType;
		// This completes oidAndName with 29 puts. Adding a new extension needs a matching put in
		// the nameAndOid half below. Without it, the name cannot be turned back into an OID.
		oidAndName.put(oid.getId(), NETSCAPE_CERT_TYPE);

		// The second half repeats the same 29 identifiers in the same order with key and value
		// swapped. All 29 name strings are distinct, so nameAndOid ends with exactly 29 entries.
		oid = X509Extensions.JIT_IdentifyCode;
		// Round trip example: nameAndOid.get("JIT_IdentifyCode") gives the dotted id of
		// X509Extensions.JIT_IdentifyCode. Passing that string to oidAndName.get returns
		// "JIT_IdentifyCode" again. This holds as long as no other field shares the identifier.
		nameAndOid.put(JIT_IDENTIFY_CODE, oid.getId());

		oid = X509Extensions.JIT_InsuranceNumber;
		nameAndOid.put(JIT_INSURANCE_NUMBER, oid.getId());

		oid = X509Extensions.JIT_ICRegistrationNumber;
		nameAndOid.put(JIT_ICREGISTRATION_NUMBER, oid.getId());

		oid = X509Extensions.JIT_OrganizationCode;
		nameAndOid.put(JIT_ORGANIZATION_CODE, oid.getId());

		oid = X509Extensions.JIT_TaxationNumber;
		nameAndOid.put(JIT_TAXATION_NUMBER, oid.getId());

		oid = X509Extensions.JIT_StationCode;
		nameAndOid.put(JIT_STATION_CODE, oid.getId());

		oid = X509Extensions.JIT_CasteCode;
		nameAndOid.put(JIT_CASTE_CODE, oid.getId());

		oid = X509Extensions.SubjectKeyIdentifier;
		nameAndOid.put(SUBJECT_KEY_IDENTIFIER, oid.getId());

		oid = X509Extensions.KeyUsage;
		// Lookups are case-sensitive. "KeyUsage" finds an entry, but "keyUsage" or "KEY_USAGE"
		// returns null.
		nameAndOid.put(KEY_USAGE, oid.getId());

		oid = X509Extensions.PrivateKeyUsagePeriod;
		nameAndOid.put(PRIVATEKEY_USAGE_PERIOD, oid.getId());

		oid = X509Extensions.SubjectAlternativeName;
		nameAndOid.put(SUBJECT_ALTERNATIVE_NAME, oid.getId());

		oid = X509Extensions.IssuerAlternativeName;
		nameAndOid.put(ISSUER_ALTERNATIVE_NAME, oid.getId());

		oid = X509Extensions.BasicConstraints;
		nameAndOid.put(BASIC_CONSTRAINTS, oid.getId());

		oid = X509Extensions.CRLNumber;
		nameAndOid.put(CRL_NUMBER, oid.getId());

		oid = X509Extensions.ReasonCode;
		nameAndOid.put(REASON_CODE, oid.getId());

		oid = X509Extensions.InstructionCode;
		nameAndOid.put(INSTRUCTION_CODE, oid.getId());

		oid = X509Extensions.InvalidityDate;
		nameAndOid.put(INVALIDITY_DATE, oid.getId());

		oid = X509Extensions.DeltaCRLIndicator;
		nameAndOid.put(DELTA_CRL_INDICATOR, oid.getId());

		oid = X509Extensions.IssuingDistributionPoint;
		nameAndOid.put(ISSUING_DISTRIBUTION_POINT, oid.getId());

		oid = X509Extensions.CertificateIssuer;
		nameAndOid.put(CERTIFICATE_ISSUER, oid.getId());

		oid = X509Extensions.NameConstraints;
		nameAndOid.put(NAME_CONSTRAINTS, oid.getId());

		oid = X509Extensions.CRLDistributionPoints;
		nameAndOid.put(CRL_DISTRIBUTION_POINTS, oid.getId());

		oid = X509Extensions.CertificatePolicies;
		nameAndOid.put(CERTIFICATE_POLICIES, oid.getId());

		oid = X509Extensions.PolicyMappings;
		nameAndOid.put(POLICY_MAPPINGS, oid.getId());

		oid = X509Extensions.AuthorityKeyIdentifier;
		nameAndOid.put(AUTHORITY_KEY_IDENTIFIER, oid.getId());

		oid = X509Extensions.PolicyConstraints;
		nameAndOid.put(POLICY_CONSTRAINTS, oid.getId());

		oid = X509Extensions.ExtendedKeyUsage;
		nameAndOid.put(EXTENDED_KEY_USAGE, oid.getId());

		oid = X509Extensions.InhibitAnyPolicy;
		nameAndOid.put(INHIBIT_ANY_POLICY, oid.getId());

		oid = X509Extensions.SubjectDirectoryAttributes;
		nameAndOid.put(SUBJECT_DIRECTRY_ATTRIBUTES, oid.getId());

		oid = X509Extensions.AuthorityInformationAccess;
		nameAndOid.put(AUTHORITY_INFO_ACCESS, oid.getId());

		oid = X509Extensions.NetscapeCertType;
		// This is the last entry. The two tables are final references, but their contents are not
		// locked. Any class in the package could still put or remove entries after initialization.
		nameAndOid.put(NETSCAPE_CERT_TYPE, oid.getId());
	}
}
