// Stand-in for the PKI client's Android PKCS#7 signing support (cn.com.talvevo.mctk.process.
// PKCS7SignerAndroid), a vendor class no registry serves; as PKCS7Signer.
package cn.com.talvevo.mctk.process;

public class PKCS7SignerAndroid extends PKCS7Signer {
}
