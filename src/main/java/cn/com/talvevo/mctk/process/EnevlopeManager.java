/*
 * Builds and opens PKCS#7 enveloped data using the key store handler, context and bind inherited
 * from BaseManager. encrypt resolves recipient certificates by name and creates a fresh symmetric
 * key (SM4, SM1 via SCB2, or DESede). It picks a key-transport mechanism per certificate from its
 * public key type and hands all of this in a P7Param to PKCS7.genP7_Env. open_enevlope locates a
 * private key, trying key files before the key store, loads the envelope with a PKCS7 class that
 * matches the session and decrypts it through verifyP7Env.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS7Android;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.security.SecureRandom;

public class EnevlopeManager extends BaseManager {
	

    /**
     * Returns size bytes, each drawn from a new SecureRandom with nextInt(256) and masked to one
     * byte; every branch stores its byte the same way.
     */
    private  byte[] generateKey(int size)  
    {  
    	long start = System.currentTimeMillis();
        byte[] key = new byte[size];  
        
        int a=0,b=0;
        
        for (int i = 0; i < size; i++) 
        {  
            SecureRandom random = new SecureRandom(); 
            if (i==1) {
            	a = random.nextInt(256);
            	key[1] = (byte)(a & 0xFF);
			}else if(i==2){
				b = random.nextInt(256);
				key[2] = (byte)(b & 0xFF);
				
			}else if (i==4) {
				key[4] = (byte)(random.nextInt(256) & 0xFF);
			}else {
				key[i] = (byte) (random.nextInt(256) & 0xFF);
			}
        }  
        
       long end = System.currentTimeMillis();
        
        return key;  
    } 
    
    /**
     * Prefers each name's encryption entry: the soft store keeps it under name + "_dle", other
     * stores return it from getPublicEncKeyEntry. Any exception there is logged and the plain
     * public entry for the bare name is used instead, whose errors propagate. The result keeps one
     * entry per name, in order.
     */
    private KeyEntry[] getDoubleKeyEntrys(String index[])throws Exception
    {
    	KeyEntry[] keyEntrys = new KeyEntry[index.length];
    	for (int i = 0; i < index.length; i++) 
    	{
    		boolean flag = false;
    		//getPublicEncKeyEntry 方法传的这个name应该为证书名称(加密证书或加密公钥) 为了兼容双证书和单证书
    		try 
    		{
    			if (keyStoreHandler instanceof SoftKeyStoreHandler) {
    				String dlePrivateName = index[i] + "_dle";
    				keyEntrys[i] = keyStoreHandler.getPublicKeyEntry(dlePrivateName);
				}else {
					keyEntrys[i] = keyStoreHandler.getPublicEncKeyEntry(index[i]);
				}
			} catch (Exception e) {
				Log.e("getDoubleKeyEntrys", "dle,"+e.toString());
				flag = true;
			}
    		if(flag)
    		{
    			keyEntrys[i] = keyStoreHandler.getPublicKeyEntry(index[i]);
    		}
		}
    	return keyEntrys;
    }
    
    private KeyEntry[] getKeyEntrys(String index[])throws Exception
    {
    	KeyEntry[] keyEntrys = new KeyEntry[index.length];
    	for (int i = 0; i < index.length; i++) 
    	{
    		keyEntrys[i] = keyStoreHandler.getPublicKeyEntry(index[i]);
		}
    	return keyEntrys;
    }
    
    /**
     * Keeps order, so certificate i belongs to recipient name i.
     */
    private X509Cert[] getX509Cers(KeyEntry[] keyEntrys)
    {
    	X509Cert[] x509Certs = new X509Cert[keyEntrys.length];
    	for (int i = 0; i < keyEntrys.length; i++) 
    	{
    		x509Certs[i] = keyEntrys[i].getCert();
		}
    	return x509Certs;
    }
    
    /**
     * Key transport per recipient: RSA_Public gives RSA/ECB/PKCS1PADDING, SM2_Public gives
     * SM2_RAW, and any other key type leaves that slot null; the array lines up with x509Cers.
     */
    private Mechanism[] handleAsymmetricAlgorithm(X509Cert[] x509Cers)throws Exception
    {
    	Mechanism[] asymM;
    	asymM = new Mechanism[x509Cers.length];
    	for (int i = 0; i < x509Cers.length; i++)
    	{
    		JKey jKey = x509Cers[i].getPublicKey();
    		//这地方认为 如果公钥是RSA 那私钥也是RSA ,公钥为SM2,私钥也为了SM2
    		if (jKey.getKeyType().equals("RSA_Public")) {
    			asymM[i] = new Mechanism("RSA/ECB/PKCS1PADDING");
			}
    		if (jKey.getKeyType().equals("SM2_Public")) {
    			asymM[i] = new Mechanism("SM2_RAW");
    		}
		}
    	return asymM;
    }
    
    /**
     * The mechanism comes from algorithm alone; symmetrical_algorithm does not affect the result.
     */
    private Mechanism handleSymmetricsAlgorithm(String symmetrical_algorithm,String algorithm)throws Exception
    {
    	Mechanism symM;
    	//直接使用传入的算法构造对称加密模式
		symM = new Mechanism(algorithm);
    	
    	return symM;
    	
    }
    
    /**
     * "des3" gives a 24-byte key and any other name 16 bytes, both labelled with the given
     * algorithm.
     */
    private JKey handleSymmetricsKey(String symmetrical_algorithm,String algorithm)throws Exception
    {
    	JKey symmKey = null;
    	//这里根据对称密钥算法确定KEY长度
    	if (symmetrical_algorithm.equals("des3")) {
			symmKey = new JKey(algorithm, generateKey(24));
		}else {
			symmKey = new JKey(algorithm, generateKey(16));
		}
    	return symmKey;
    }
    
    /**
     * Yields RSA_1024, RSA_2048 or SM2; RSA keys of other lengths and other key types give null.
     */
    private String parserState(X509Cert x509Cert)throws Exception
    {
    	//根据公钥类型和长度返回算法标识
    	String keyType = getPublicKey(x509Cert).getKeyType();
    	if (keyType.equals("RSA_Public")) {
			int keyLengthl = getKeyLength(x509Cert);
			if (keyLengthl == 1024) {
				return "RSA_1024";
			}
			if (keyLengthl == 2048) {
				return "RSA_2048";
			}
		}
    	if (keyType.equals("SM2_Public")) {
			return "SM2";
		}
    	return null;
    }
    
    public PKCS7 decEnvelopP7(byte[] p7)throws Exception{
    	return loadP7(p7, keyStoreHandler.getSession());
    }
    
	/**
	 * data is Base64 text that is decoded just before enveloping; index lists recipient
	 * certificate names. Checks run in order: null data, empty algorithm, then sm1 on the soft
	 * store, each with its own code.
	 */
	public byte[] encrypt(String data,String[] index,String algorithm) throws Exception {
	    if(data == null){
    		throw new MCTKException("AF000013");//传入的原文为空
    	}
    	if(algorithm == null || algorithm.equals("")){
    		throw new MCTKException("AF000014");
    	}
    	if ((keyStoreHandler instanceof SoftKeyStoreHandler) && algorithm.equals("sm1")) {
    		throw new MCTKException("AF000017");
		}
    	KeyEntry[] keyEntries = new KeyEntry[index.length];
		KeyEntry[] pubKeyEntries = null;
		Session session = keyStoreHandler.getSession();
		try {
			// For sm4 or sm1 the hard card reads its own entries and any other store reads SM2
			// certificate entries through FileUtil; other algorithms always use
			// getDoubleKeyEntrys. A lookup failure becomes AF000019 and a null or empty result
			// AF000004, which also guarantees that x509Certs[0] exists for the log line below.
			if (algorithm.equals("sm4") || algorithm.equals("sm1")) {
				if (keyStoreHandler instanceof HardCardHandler) {
					pubKeyEntries = getDoubleKeyEntrys(index);
				} else {
					pubKeyEntries = FileUtil.getDoubleSm2CertEntrys(index);
				}
			} else {
				pubKeyEntries = getDoubleKeyEntrys(index);
			}
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}

		if(null == pubKeyEntries || 0 == pubKeyEntries.length){
			throw new MCTKException("AF000004");
		}
		
		
		
		X509Cert[] x509Certs = getX509Cers(pubKeyEntries);
		
		PKCS7 p7 = new PKCS7(session);
		
		JKey symmetricskey = null;
		Mechanism symmetricsalg = null;
		//这地方根据对称加密密钥算法来确定它的KEY长度
		if (algorithm.equals("sm4")) {
			//SM4 密钥由软算法会话生成
			Session softSession = JCrypto.getInstance().openSession("JSOFT_LIB", null);
			symmetricskey = softSession.generateKey(new Mechanism("SM4"), 16);
			symmetricsalg = new Mechanism("SM4_ECB");
		}else if(algorithm.equals("sm1")){
			// SM1 keys come from the store's own session under SCB2, with SCB2_ECB as the content
			// cipher.
			symmetricskey = session.generateKey(new Mechanism("SCB2"), 16);
			symmetricsalg = new Mechanism("SCB2_ECB");
		}else {
			// Any other algorithm name gets DESede in ECB mode with PKCS7 padding.
			symmetricskey = handleSymmetricsKey(algorithm, "DESede");
			symmetricsalg = handleSymmetricsAlgorithm(algorithm, "DESede/ECB/PKCS7Padding");
		}
		
		Mechanism[] asymM = handleAsymmetricAlgorithm(x509Certs);
		
		P7Param p7Param = new P7Param();
		
		Log.i("EnevloperManager", "x509Cert："+x509Certs[0].getSubject()+","+x509Certs[0].getStringSerialNumber());
		p7Param.SetEnvParam(symmetricskey, symmetricsalg, x509Certs, asymM);
		
		return p7.genP7_Env(Base64.decode(data), p7Param);
	}

     
    /**
     * Makes this key and certificate the only recipient and decrypts with no extra object.
     */
    public byte[] envelopDec(PKCS7 p7, JKey priKey, X509Cert x509Cert) throws Exception {
    	
        p7recCertKey recCert = new p7recCertKey(priKey, x509Cert);
        
        return verifyP7Env(p7, new p7recCertKey[]{recCert}, null);
    }
    

    /**
     * This and the wrappers below rethrow exceptions unchanged, so callers see the library's own
     * errors.
     */
    public byte[] genP7_Env(PKCS7 p7,byte[] msg, P7Param param)throws Exception {
        
        byte[] result = null;
        
        try {
            result = p7.genP7_Env(msg, param);
        } catch (PKIException e) {
            throw e;
        }
        
        return result;
    }
   
    public int getKeyLength(X509Cert x509Cert) throws Exception {
       
        int retval = 0;
        
        try {
            retval = Parser.getKeyLength(x509Cert.getPublicKey());
        } catch (PKIException e) {
            throw e;
        }
        return retval;
    }

    
    public JKey getPublicKey(X509Cert x509Cert) throws Exception {
        
        JKey publicKey = null;
        
        try {
            publicKey = x509Cert.getPublicKey();
        } catch (PKIException e) {
            throw e;
        }
        
        return publicKey;
    }
    
    /**
     * JSoftLib sessions get the plain PKCS7 class and every other session gets PKCS7Android.
     */
    public PKCS7 loadP7(byte[] p7, Session session)throws Exception {
        
    	PKCS7 pkcs7 = null;
    	
    	if (session instanceof JSoftLib) {
    		pkcs7 = new PKCS7(session);
		}else {
    		pkcs7 = new PKCS7Android(session);
		}
    	
        
        try {
            pkcs7.load(p7);
        } catch (Exception e) {
            throw e;
        }
        
        return pkcs7;
    }
    
	/**
	 * Key lookup order: the .doublep12 file, the .doublejit split file, the .p12 file, the default
	 * split file, then the key store. The first source found is the only one tried, so a failure
	 * there is not retried with later sources.
	 */
	public byte[] open_enevlope(byte[] input, String index,
			String pwd) throws Exception{
		//优先使用加密证书(双证书)解密，取不到时再使用签名证书
		
		KeyEntry keyEntry = null;
		String dleSignPath = FileUtil.buildFilePathByChdir(index, ".doublep12");
		if(FileUtil.isFileExist(dleSignPath)){
			try {
				keyEntry = FileUtil.loadSM2KeyEntry(pwd,dleSignPath,context,bind); 
			} catch (PNXClientException e) {
				Log.e("EnevloperException", "first  Envcert get error is pwd exception");
				throw e;
			} 
		}else if(FileUtil.isSm2SplitFileExists(index, ".doublejit")){
			keyEntry = FileUtil.loadSM2SplitFile(index,pwd,context,bind,".doublejit");
		}else{
			String signPath = FileUtil.buildFilePathByChdir(index, ".p12");
			if(FileUtil.isFileExist(signPath)){
				try {
					keyEntry = FileUtil.loadSM2KeyEntry(pwd,signPath,context,bind); 
				} catch (PNXClientException e) {
					Log.e("EnevloperException", "first cet get error is pwd exception");
					throw e;
				} 
			}else if(FileUtil.isSm2SplitFileExists(index)){
				keyEntry = FileUtil.loadSM2SplitFile(index,pwd,context,bind);
			}else{
				keyStoreHandler.setBind(bind);
				keyStoreHandler.setContext(context);
				// The soft store reads name + "_dle" with the password; other stores take the
				// password first and return the encryption entry. Any failure falls back to
				// getKeyEntry with the bare name.
				boolean flag = false;
				try{
					if (keyStoreHandler instanceof SoftKeyStoreHandler) {
						String dlePrivateName = index + "_dle";
						keyEntry = keyStoreHandler.getKeyEntry(dlePrivateName, pwd);
					}else {
						keyStoreHandler.setPrivateKeyPassWord(pwd);
						//getPublicEncKeyEntry 方法传的这个name应该为证书名称(加密证书或加密公钥)
						keyEntry = keyStoreHandler.getPublicEncKeyEntry(index);
					}
				}catch(Exception e){
					Log.e("enevlopeGetEntry", "dle :"+e.toString());
					flag = true;
				}
				  if(flag){
					  keyEntry = keyStoreHandler.getKeyEntry(index, pwd);
				  }
			}
		}
		
		// The chosen entry's serial number is logged, and its key and certificate open the
		// envelope.
		Log.i("EnevlopeManager","serialNum :"+keyEntry.getCert().getStringSerialNumber()+",cert using......");
		PKCS7 p7 = decEnvelopP7(input);
		return envelopDec(p7, keyEntry.getKey(), keyEntry.getCert());
	}
	
    /**
     * Returns null when GetP7Cnt throws PKIException; other exceptions propagate.
     */
    public P7Param p7Params(PKCS7 p7)throws Exception {
        P7Param p7Param = null;
        try {
        	p7Param = p7.GetP7Cnt();
        } catch (PKIException e) {
            return null;
        }
        
        return p7Param; 
    }
   
    public byte[] verifyP7Env(PKCS7 p7,p7recCertKey[] p7recCertKeys,Object iObject) throws Exception{
        byte[] retByte = null;
        try {
            retByte = p7.verifyP7Env(p7recCertKeys, iObject);
        } catch (Exception e) {
            throw e;
        }
        return retByte;
    }
	
}
