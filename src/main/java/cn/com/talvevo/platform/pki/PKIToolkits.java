/*
 * Declares the Java side of the JNI library SignServerExJNI: native methods whose names cover
 * signing and verification, digests, envelopes, symmetric and asymmetric encryption, time-stamp
 * data, Base64 and random numbers, plus string constants naming digest and cipher algorithms.
 * initialize builds the shared instance, loads the library and runs the native init before
 * publishing it, and getInstance hands that instance out. Apart from init and initCert, every
 * native returns void and can only deliver output through its HandleResult argument. Many
 * operations come as a one-shot call plus Init, Update and Final variants, where only Update and
 * Final take a long context handle.
 */
package cn.com.talvevo.platform.pki;

import cn.com.talvevo.ida.util.pki.PKIException;

public class PKIToolkits {
	/**
	 * System.loadLibrary maps this name to a platform file name, for example libSignServerExJNI.so
	 * on Linux or SignServerExJNI.dll on Windows, and searches java.library.path for it.
	 */
	private static final String LIB_NAME = "SignServerExJNI";
	/**
	 * Shared instance; stays null until initialize() succeeds, and each later successful call to
	 * initialize replaces it with a new one.
	 */
	private static PKIToolkits  toolKit  = null;
	/**
	 * String values for the hashAlg and digestType parameters of the native methods.
	 */
	public static final String DIGEST_MD5  = "MD5";
	public static final String DIGEST_SHA1 = "SHA1";
	public static final String DIGEST_SM3  = "SM3";
	public static final String DIGEST_SHA256  = "SHA256";
	
	//对称加解密相关
	public static final String SYMMETRICARITHMETICTYPE_RC2_CBC       = "RC2-CBC";
	public static final String SYMMETRICARITHMETICTYPE_RC4       = "RC4";
	
	/**
	 * The mode is part of each name, so the ECB and CBC forms of one cipher are separate values
	 * for the String cipher parameters below.
	 */
	public static final String SYMMETRICARITHMETICTYPE_DES_CBC       = "DES-CBC";
	public static final String SYMMETRICARITHMETICTYPE_DES_ECB       = "DES-ECB";
	public static final String SYMMETRICARITHMETICTYPE_DES_EDE3      = "DES-EDE3"; 
	public static final String SYMMETRICARITHMETICTYPE_DES_EDE3_CBC  = "DES-EDE3-CBC"; 
	
	public static final String SYMMETRICARITHMETICTYPE_AES_128_ECB    = "AES-128-ECB";
	public static final String SYMMETRICARITHMETICTYPE_AES_128_CBC    = "AES-128-CBC"; 
	
	public static final String SYMMETRICARITHMETICTYPE_SM4_ECB     = "SM4-ECB";
    public static final String SYMMETRICARITHMETICTYPE_SM4_CBC     = "SM4-CBC";
    
	/**
	 * Check result.isSuccess() or errorCode before reading resultData, since a void native has no
	 * other channel for reporting failure.
	 */
	public native void p1Sign(byte[] keyContainer, String hashAlg, int flag, byte[] data, HandleResult result);
	/**
	 * Init takes no handle, while Update and Final take a long context handle, the kind
	 * HandleResult.handle is documented to hold, so they can only follow an Init.
	 */
	public native void p1SignInit(byte[] keyContainer, String hashAlg, int flag, HandleResult result);  
	public native void p1SignUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void p1SignFinal(long ctxHandle, HandleResult result);
	/**
	 * The one-shot form takes the data and signature together; p1VerifyInit takes the signature up
	 * front, while p1VerifyInitZ takes the original data and flag instead.
	 */
	public native void p1Verify(byte[] cert, String hashAlg, byte[] originalData, int flag, byte[] signature, HandleResult result);
    public native void p1VerifyInit(byte[] cert, String hashAlg, byte[] signature, HandleResult result);
    public native void p1VerifyInitZ(byte[] cert, String hashAlg, byte[] originalData, int flag, HandleResult result);
     
	public native void p1VerifyUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void p1VerifyFinal(long ctxHandle, HandleResult result);
	/**
	 * Protected, and called by loadLibrary only after the library has loaded; its long result is
	 * not kept.
	 */
	protected native long init();
	public native void digest(String digestType, byte[] data, HandleResult result);
	public native void digestInit(String digestType, HandleResult result);
	public native void digestUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void digestFinal(long ctxHandle, HandleResult result);
	
	/**
	 * One of only two natives that return a value instead of writing into a HandleResult.
	 */
	public native long initCert(byte[] keyContainer, byte[] rootCas, int passwordlen);
	public native void p7Sign(byte[] cert, byte[] privateKey, String hashAlg, int flag, byte[] originalData, HandleResult result);
	public native void p7SignInit(byte[] cert, byte[] privateKey, String hashAlg, int flag, int buflen, HandleResult result);
	public native void p7SignUpdate(long ctxHandle, byte[] data, byte[] certChain, HandleResult result);
	public native void p7SignFinal(long ctxHandle, byte[] data, byte[] certChain, HandleResult result);
	public native void p7SignWithTsa(byte[] cert, byte[] privateKey, String hashAlg, int flag, byte[] originalData, byte[] tsa, HandleResult result);
	public native void p7SignWithTsaInit(byte[] cert, byte[] privateKey, String hashAlg, int flag, int buflen, byte[] tsa, HandleResult result);
	public native void p7SignWithTsaUpdate(long ctxHandle, byte[] data, byte[] certChain, HandleResult result);
	public native void p7SignWithTsaFinal(long ctxHandle, byte[] data, byte[] certChain, HandleResult result);
	public native void p7Verify(byte[] cert, int flag, byte[] signature, HandleResult result);
	public native void p7verifyWithTsa(byte[] cert, int flag, byte[] signature, HandleResult result);

	public native void p7Envelope(byte[] certData, String symmtricArithmeticType, byte[] id, int reencryptLen, byte[] originalData, HandleResult result);
	/**
	 * The streaming form adds an int Identity argument that p7Envelope lacks, and p7EnvelopeFinal
	 * takes certificate bytes again alongside the handle.
	 */
	public native void p7EnvelopeInit(byte[] certData, String symmtricArithmeticType, byte[] id, int reencryptLen,int Identity,HandleResult result);
	public native void p7EnvelopeUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void p7EnvelopeFinal(long ctxHandle, byte[] certData, HandleResult result);

	public native void p7DecryptEnvelope(byte[] keyContainer, int passwdLen, byte[] digitEnvelope, HandleResult result);
	public native void p7DecryptEnvelopeInit(byte[] cert, HandleResult result);
	public native void p7DecryptEnvelopeUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void p7DecryptEnvelopeFinal(long ctxHandle, HandleResult result);

	public native void symmetricalEncryption(String symmetricalAlg, byte[] key, byte[] iv, int reencryptLen, byte[] data, HandleResult result);
	public native void symmetricalEncryptionInit(String symmetricalAlg, byte[] key, byte[] iv, int reencryptLen, HandleResult result);
	public native void symmetricalEncryptionUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void symmetricalEncryptionFinal(long ctxHandle, HandleResult result);
	
	/**
	 * Parameter order differs between forms: the one-shot call takes cert before the algorithm
	 * name, while Init takes the algorithm first and a password length instead of a key length.
	 */
	public native void symmetricalDecryption(byte[] cert, String symmetricalAlg, int keyLen, byte[] enData, byte[] deKey, HandleResult result);
	public native void symmetricalDecryptionInit(String symmetricalAlg, byte[] cert, byte[] deKey, int passwdLen, HandleResult result);
	public native void symmetricalDecryptionUpdate(long ctxHandle, byte[] data, HandleResult result);
	public native void symmetricalDecryptionFinal(long ctxHandle, HandleResult result);

	/**
	 * Unlike the other calls, the algorithm here is an int, not a String constant.
	 */
	public native void asymmetricEncryption(byte[] data, int symmetricalAlg, byte[] cert, HandleResult result);
	public native void asymmetricDecryption(byte[] data, int passLen, byte[] keyContainer, HandleResult result);

	//p7分离签名
    public native void p7detachVerifyWithTsaInit(byte[] signature,HandleResult result);
    public native void p7detachVerifyWithTsaUpdate(long ctxHandle, byte[] data,HandleResult result);
    public native void p7detachVerifyWithTsaFinal(long ctxHandle,HandleResult result); 
    public native void p7detachVerifyInitZ(byte[] signature, int flag, HandleResult result);
    
	//P7附加签名验签
	public native void p7attachVerifyInit(byte[] signature, int datalen,HandleResult result);
	public native void p7attachVerifyUpdate(long ctxHandle,byte[] data,HandleResult result);
	public native void p7attachVerifyFinal(long ctxHandle,HandleResult result);
	
	public native  void p7detachVerifyFinal(long ctxHandle, HandleResult result);
	public native  void p7detachVerifyInit(byte[] signature, HandleResult result);
    public native  void p7detachVerifyUpdate(long ctxHandle, byte[] orgdata, HandleResult result);
    //p7解密函数群
    public native void p7DecryptSignEnvelopeInit(byte[] digitEnvelope,byte[] keyContainer,String certData, HandleResult result);
  	public native void p7DecryptSignEnvelopeUpdate(long ctxHandle, byte[] keyContainer, HandleResult result);
  	public native void p7DecryptSignEnvelopeFinal(long ctxHandle, HandleResult result);
      public native void p7SignEnvelopeInit(byte[] keyContainer,byte[] cert,byte[] tsa,String hashAlg,String symmtricArithmeticType,int signFlag,int buflen,HandleResult result);
    public native void p7SignEnvelopeUpdate(long ctxHandle, byte[] data, HandleResult result);
    public native void p7SignEnvelopeFinal(long ctxHandle, HandleResult result);
    
    public native void signCodeResponse2630(byte[] codeRequest,byte[] password, byte[] cert,String hashAlg, HandleResult result);
    public native void verifyTsa2630(byte[] resData,byte[] requestData, HandleResult result); 
    
    public native void applyTsa2630(byte[] tsaReqData,byte[] responseData,byte[] password,String suanfa,HandleResult result);
    public native void parseTsa2630(byte[] tsaData,HandleResult result);
    
	public native void base64Encode(byte[] data, HandleResult result);
	public native void base64Decode(byte[] data, HandleResult result);
	
	//时间戳3161
	public native void parseTsa3161(byte[] responseData,HandleResult result);
	public native void verifyTsa3161(byte[] tsaResponse,byte[] tsaRequest,HandleResult result);
	public native void applyTsa3161(byte[] data,byte[] structure,byte[] structurePassword,String tsaServer,int httpTime,HandleResult result);
	public native void createTsaRequest(byte[] data,String digestAlg,int nonce,HandleResult result);
	
	public native void StreamFinal(long ctxHandle, HandleResult result);
	//3161时间戳响应返回
	public native void createTsaResponse(byte[] password,byte[] request,byte[] tsaCert,int times,HandleResult result); 
	
	/**
	 * iv is an int and buffLen a byte array, unlike the int lengths used by the other natives.
	 */
	public native void doSignDataEnvelope(String hashAlg, byte[] certChain, byte[] originalData, byte[] pkcs5Password, String symmtricArithmeticType,
				byte[] encryptedSymmetricKey, int iv, byte[] buffLen, HandleResult result);
	public native void decryptSignDataEnvelope(byte[] privateKey, int certIndex, byte[] pkcs5, HandleResult result);
	public native void randomNumber(int keyLength, HandleResult result);
	public native  void p7attachVerifyWithTsaInit(byte[] signature, int signatureLen, HandleResult result);
	/**
	 * Takes two data arrays, unlike the single array of p7attachVerifyUpdate.
	 */
	public native  void p7attachVerifyWithTsaUpdate(long ctxHandle, byte[] tData, byte[] orgdata, HandleResult result);
	public native  void p7attachVerifyWithTsaFinal(long ctxHandle, HandleResult result);
	public native void p7EnvelopeInitCFCA(byte[] certNos, String symArg, byte[] session, int sesLen, HandleResult result);
	/**
	 * Returns null until initialize has completed without throwing.
	 */
	public static PKIToolkits getInstance() {
		return toolKit;
	}
	/**
	 * Synchronized, so concurrent callers run one at a time and each publishes its own fully
	 * loaded instance.
	 */
	public static synchronized void initialize() throws PKIException{
		PKIToolkits kit = new PKIToolkits();
		kit.loadLibrary();
		// Reached only if loadLibrary returned, so a failed load leaves getInstance returning the
		// earlier instance or null.
		toolKit = kit;
	}
	private void loadLibrary() throws PKIException{
		try {
			// Any Throwable, such as UnsatisfiedLinkError when the library is missing from
			// java.library.path, is rethrown as a PKIException with code FF1C0402 and the original
			// message.
			System.loadLibrary(LIB_NAME);
		} catch (Throwable e) {
			throw new PKIException("FF1C0402",e.getMessage());
		}
		// Must come after the load, because calling a native method before its library is loaded
		// throws UnsatisfiedLinkError.
		init();				
	} 

}
