/*
 * Holds a process-wide singleton that owns the active key-store handler and hands out cached
 * support objects bound to it. getInstance stores the Android context and bind code, picks a cache
 * directory once, and registers the BouncyCastle provider if it is missing. initKeyStore, or
 * findKeyType (which tries several modes in turn), replaces the shared handler and clears every
 * cached support, so supports must be created again after any key-store change. Each create method
 * builds its support by reflection on first use. If no handler exists yet, it first falls back to
 * the STORAGEAREA store, then injects the handler, context and bind code.
 */
package cn.com.talvevo.pnxclient;

import android.content.Context;
import android.os.Environment;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.cipher.param.LoginKeyInfo;
import cn.com.talvevo.mctk.process.Enevlope;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.mctk.process.PKCS7Signer;
import cn.com.talvevo.mctk.process.PKCS7SignerAndroid;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HaiDunHardCardStoreHandler;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.JavaKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PNXClientContext is the Context of PNXClient ,it can create Support ,initialize KeyStore Handler
 * <br>通过<B><i>PNXClientContext</i></B>.<B><i>getInstance</i></B>(<B>Context context</B>, <B>String bind</B>)方法来获取所有的<B>Support</B>操作实例
 * <br>PNXClient Support Map:
 * <pre>
 * <b>Feature</b>			<b>PNXClientSupport</b>			<b>Parameter</b>
 *认证询问			AuthAskSupport				无
 *身份认证			AuthenticationSupport		无
 *设备证书	        CertSupport					无
 *信封操作	        Enevlope					无
 *PKCS#1签名		PKCS1Signer					能力
 *PKCS#7签名		PKCS7Signer					保护类型 适配内容
 *PKCS#7签名(Android Only) PKCS7SignerAndroid	保护类型
 *
 * </pre>
 * <br>通过 PKCS7Signer,PKCS1Signer可以多次调用签名接口,无需频繁创建;CertSupport,AuthAskSupport,AuthenticationSupport,Enevlope 功能无需多次创建,否则将浪费系统资源
 */
public class PNXClientContext {
	/**
	 * 证书操作实例<br>
	 * 通过 {@link PNXClientContext#createCertSupport()} 初始化
	 */
	private CertSupport certSupport = null;
	/**
	 * 身份认证实例<br>
	 * 通过 {@link PNXClientContext#createAuthenticationSupport()} 初始化
	 */
	private AuthenticationSupport authenticationSupport = null;
	/**
	 * 认证询问实例<br>
	 * 通过 {@link PNXClientContext#createAuthAskSupport()} 初始化
	 */
	private AuthAskSupport authAskSupport = null;
	/**
	 * PKCS#7签名实例<br>
	 * 通过 {@link PNXClientContext#createPKCS7Signer()} 初始化
	 */
	private PKCS7Signer pKCS7Signer = null;
	/**
	 * PKCS#1签名实例<br>
	 * 通过 {@link PNXClientContext#createPKCS1Signer()} 初始化
	 */
	private PKCS1Signer pKCS1Signer = null;
	/**
	 * 信封操作实例<br>
	 * 通过 {@link PNXClientContext#createEnevlope()} 初始化
	 */
	private Enevlope enevlope = null;
	/**
	 * PKCS#7签名实例(Android Only)<br>
	 * 通过 {@link PNXClientContext#createpKCS7SignerAndroid()} 初始化
	 */
	private PKCS7SignerAndroid pKCS7SignerAndroid = null;
	/**
	 * PNXClientContext 新实例
	 */
	private static PNXClientContext pnxclientContext;
	/**
	 * keystore操作实例，通过 {@link PNXClientContext#initKeyStore(String, String)} 初始化
	 */
	private IKeyStoreHandler keyStoreHandler;
	/**
	 * 手机设备的Context
	 */
	private Context context;
	/**
	 * 证书证据绑定实例，现绑定码
	 */
	private String bind;

	private String keystoremode;

	private PNXClientContext() {
	}

	/**
	 * Sets the static PNXConfigConstant.CACHEDIR only while it is still null, so the first context
	 * to reach here fixes the directory for the whole process. That is the app's external files
	 * dir when external storage is mounted, otherwise its internal files dir.
	 */
	private void assignStore() {
		if (PNXConfigConstant.CACHEDIR == null) {
			// 外置存储卡状态
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Log.w("certificate store",
						"external storage available,certificate store will use the SD card");
				PNXConfigConstant.CACHEDIR = context.getExternalFilesDir(null)
						.getPath();
			} else {
				Log.w("certificate store", "external storage is not available, certificate store will use internal storage");
				PNXConfigConstant.CACHEDIR = context.getFilesDir().getPath();
			}
		}
		
	}

	/**
	 * 获取PNXClientContext新实例
	 * @param context
	 * @param bind	设备绑定的证书证据比对码
	 * @return
	 */
	public static PNXClientContext getInstance(Context context,
			String bind) {
		// Later calls reuse the singleton: a non-null context replaces the stored one, while bind
		// is always overwritten, even with null or an empty string.
		if (pnxclientContext != null) {
			if (context != null){
				pnxclientContext.context = context;
			}
			pnxclientContext.bind = bind;
			return pnxclientContext;
		}
		// With no instance yet, a null context yields null instead of an object whose assignStore
		// would need the context.
		if (context == null) {
			return null;
		}
		// First use of the holder class creates the instance, and JVM class-initialization locking
		// runs the constructor only once.
		PNXClientContext pnxclient = PNXClientContextHolder.instance;
		pnxclientContext = pnxclient;
		pnxclientContext.context = context;
		pnxclientContext.bind = bind;
		pnxclientContext.assignStore();
		// Adds BouncyCastle only when no provider named BC is installed, so no duplicate provider
		// is registered.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		return pnxclientContext;
	}

	/**
	 * Used when a support is requested before any key store was initialized; a failure is only
	 * logged. Because initKeyStore assigns the handler before calling initialize, the field may
	 * afterwards hold a handler whose initialize call failed, and later requests will not retry.
	 */
	private void initDefaultKeyStore() {
		try {
			initKeyStore("STORAGEAREA", "");
		} catch (PNXClientException e) {
			Log.e(e.getErrorCode(), e.getErrorDesc());
		}
	}

	/**
	 * Builds the support through its no-argument constructor, then injects the current handler and
	 * the context and bind pair. The default store may be initialized first, and its reset clears
	 * the cache fields, but the caller assigns its field only after this returns, so the new
	 * support is kept. Reflection failures are logged and null is returned, which leaves the
	 * caller's field null so the next create call tries again.
	 */
	private <T> T instantiateSupport(Class<? extends PNXClientSupport> cla) {
		PNXClientSupport supp = null;
		if (keyStoreHandler == null) {
			initDefaultKeyStore();
		}
		try {
			supp = cla.newInstance();
			supp.setKeyStoreHandler(keyStoreHandler);
			supp.setbind(context, bind);
		} catch (InstantiationException e) {
			Log.e("InstantiationException",
					"Instantiate Support Object Exception", e);
		} catch (IllegalAccessException e) {
			Log.e("IllegalAccessException",
					"Instantiate Support Object Exception", e);
		}
		return (T) supp;
	}

	/**
	 * Constructor for for {@link AuthAskSupport} object Instantiation
	 * 
	 * @return AuthAskSupport Object
	 */
	public AuthAskSupport createAuthAskSupport() {
		// Created once and then returned unchanged until reset() clears it after a key-store
		// change.
		if (authAskSupport == null) {
			this.authAskSupport = instantiateSupport(AuthAskSupport.class);
		}
		return authAskSupport;
	}

	/**
	 * Constructor for for {@link AuthenticationSupport} object Instantiation
	 * 
	 * @return AuthenticationSupport Object
	 */
	public AuthenticationSupport createAuthenticationSupport() {
		if (authenticationSupport == null) {
			this.authenticationSupport = instantiateSupport(AuthenticationSupport.class);
		}
		return authenticationSupport;
	}

	/**
	 * Constructor for for {@link CertSupport} object Instantiation
	 * 
	 * @return CertSupport Object
	 */
	public CertSupport createCertSupport() {
		if (certSupport == null) {
			this.certSupport = instantiateSupport(CertSupport.class);
		}
		return certSupport;
	}

	/**
	 * Constructor for for {@link Enevlope} object Instantiation
	 * 
	 * @return Enevlope Object
	 */
	public Enevlope createEnevlope() {
		if (enevlope == null) {
			this.enevlope = instantiateSupport(Enevlope.class);
		}
		return enevlope;
	}

	/**
	 * Shares the pKCS1Signer field with createPKCS1Signer(String), so whichever overload runs
	 * first decides the instance that both return.
	 */
	public PKCS1Signer createPKCS1Signer() {
		if (pKCS1Signer == null) {
			this.pKCS1Signer = instantiateSupport(PKCS1Signer.class);
		}
		return pKCS1Signer;
	}

	/**
	 * Constructor for for {@link PKCS7Signer#PKCS7Signer()}
	 * 
	 * @return PKCS7Signer Object
	 */
	public PKCS7Signer createPKCS7Signer() {
		// Shares the pKCS7Signer field with the two-argument overload, so the first one called
		// fixes the signer until reset().
		if (pKCS7Signer == null) {
			this.pKCS7Signer = instantiateSupport(PKCS7Signer.class);
		}
		return pKCS7Signer;
	}

	/**
	 * Constructor for for {@link PKCS7SignerAndroid#PKCS7SignerAndroid()}
	 * 
	 * @return PKCS7SignerAndroid Object
	 */
	public PKCS7SignerAndroid createpKCS7SignerAndroid() {
		if (pKCS7SignerAndroid == null) {
			this.pKCS7SignerAndroid = instantiateSupport(PKCS7SignerAndroid.class);
		}
		return pKCS7SignerAndroid;
	}

	/**
	 * 从密钥存储位置中查找当前可用keyType
	 * <br>依次对设置的存储位置分别尝试，如果找到第一个可用的存储位置，将其返回，如果未找到可用密钥存储位置，抛出PNXClientException异常
	 * @param keyStoreMode
	 * @param password
	 * @return 返回当前可用的密钥类型
	 * @throws PNXClientException
	 */
	public synchronized LoginKeyInfo findKeyType(List<String> keyStoreMode,
			List<String> password) throws PNXClientException {
		// A null or empty mode list fails at once with C0000000.
		if (keyStoreMode == null || keyStoreMode.size() == 0) {
			Log.w("Empty KeyStoreMode", "KeyStoreMode is empty ");
			throw new PNXClientException("C0000000");
		}
		LoginKeyInfo crypto = LoginKeyInfo.getInstance();
		// When LoginKeyInfo already holds a key, no store is initialized. The lists must match
		// that key (otherwise C0000003), and the returned info is marked as not freshly
		// initialized.
		if(crypto.hasKey()){
			if(!crypto.hasMatchKey(keyStoreMode, password)){
				throw new PNXClientException("C0000003","初始化key类型不匹配");
			}else{
				crypto.setInitStatus(false);
				return crypto;
			}
		}
		boolean flag = false;
		// Tries modes in list order and stops at the first one that initializes. Passwords are
		// paired by index, so an unmatched mode throws IndexOutOfBoundsException, which is logged
		// like any other failure. Example: with modes [SDKEY, STORAGEAREA] and passwords ["1234",
		// ""], if SDKEY fails then STORAGEAREA is tried and recorded as the mode.
		for (int i = 0; i < keyStoreMode.size(); i++) {
			try {
				initKeyStore(keyStoreMode.get(i), password.get(i));
				flag = true;
				crypto.setMode(keyStoreMode.get(i));
				crypto.setInitStatus(true);
				break;
			} catch (Exception e) {
				Log.e("initAllKeyStore exception", "keystoremode:"
						+ keyStoreMode.get(i) + "==>" + e.getMessage());
			}
		}
		// Reached only when every listed mode threw.
		if (!flag) {
			System.out.println("all mode:" + keyStoreMode + ",init fail");
			throw new PNXClientException("C0000000");
		}
		return crypto;
	}

	/**
	 * Returns an empty string instead of throwing when the device id cannot be generated.
	 */
	public String getDeviceId() {
		try {
			return CommonUtil.genDeviceId(context);
		} catch (PNXClientException e) {
			Log.e("getDeviceId", e.toString());
		}
		return "";
	}

	/**
	 * 初始化密钥存储位置
	 *
	 * @param keyStoreMode
	 *            存储位置，
	 * @param password
	 * @throws PNXClientException
	 */
	public synchronized void initKeyStore(String keyStoreMode, String password)
			throws PNXClientException {
			// A null or empty mode falls back to the STORAGEAREA store.
			if (CommonUtil.isEmpty(keyStoreMode)) {
				Log.w("Empty KeyStoreMode",
						"KeyStoreMode is empty,will use default Configure. ");
				keyStoreMode = "STORAGEAREA";
			}
			try{
				// Only the SDKEY branch loads the PKI tool configuration and calls finalizes on
				// the previous handler before replacing it.
				if ("SDKEY".equals(keyStoreMode)) {
					loadPKIConfig();
					if(keyStoreHandler != null){
						keyStoreHandler.finalizes();
					}
					keyStoreHandler = new HardCardHandler();
				} else if ("STORAGEAREA"
						.equals(keyStoreMode)) {
					keyStoreHandler = new SoftKeyStoreHandler();
				} else if("SDKEY_JAVA_INTERFACE".equals(keyStoreMode)){
					keyStoreHandler = new JavaKeyStoreHandler();
				} else if("OLDHAIDUNSDKEY".equals(keyStoreMode)){
					keyStoreHandler = new HaiDunHardCardStoreHandler();
				} else {
					// An unknown mode throws before the field changes, so the previous handler
					// stays current, although reset still runs.
					throw new PNXClientException("C0000000","unknow keystoremode");
				}
				// The handler field is already replaced at this point, so if initialize throws,
				// the new handler remains the current one.
				keyStoreHandler.setContext(context);
				PKIConstant.setAndroidContext(context);
				// The result is discarded; a null password throws NullPointerException here, which
				// the generic catch wraps as C0000000.
				password.getBytes();
				PKIConstant.setJHardType(password);
				keyStoreHandler.initialize();
			} catch (PNXClientException e) {
				Log.e(e.getErrorCode(), e.getErrorDesc());
				throw e;
			}catch (Exception e) {
				Log.e("C0000000", "initializ KeyStore fail",e);
				throw new PNXClientException("C0000000",e);
			} finally{
				// Runs on success and failure alike, dropping every cached support so that later
				// create calls bind to whichever handler is now current.
				reset();
			}
	}

	// 将assets中的pkitool.ini复制到缓存目录，并设置PKI配置文件路径
	private void loadPKIConfig() {
		// Relies on CACHEDIR having been set by assignStore in getInstance. The asset is copied
		// only when the file is missing, a failed copy is only logged, and the PKIToolConfig
		// property is set to the path either way.
		File ini = new File(PNXConfigConstant.CACHEDIR + "/pkitool.ini");
		if (!ini.exists()) {
			InputStream pki;
			try {
				pki = context.getAssets().open("pkitool.ini");
				FileUtil.copyFile(pki, ini);
			} catch (FileNotFoundException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			} catch (IOException e) {
				Log.e("loadPKIConfig Exception", e.getMessage());
			}
		}
		System.setProperty("PKIToolConfig", ini.getPath());
	}

	/**
	 * 移除当前默认密钥
	 */
	public void removeDefaultKey() {
		// Clears the key held by LoginKeyInfo, so the next findKeyType initializes a store instead
		// of matching against that key.
		LoginKeyInfo.remove();
	}

	/**
	 * 外置Key PIN PWD设置
	 * @param password
	 */
	public void setJHardPassword(String password) {
		PKIConstant.setJHardPassword(password);
	}
	
	public void setJKeyInterface(String keyInterface) {
		PKIConstant.setJKeyInterface(keyInterface);
	}

	/**
	 * Leaves keyStoreHandler untouched; only the cached supports are dropped.
	 */
	private void reset(){
		certSupport = null;
		authenticationSupport = null;
		authAskSupport = null;
		pKCS7Signer = null;
		pKCS1Signer = null;
		pKCS7SignerAndroid = null;
		enevlope = null;
	}
	
	/**
	 * 设置当前正在使用的密钥存储位置
	 * @deprecated 使用 {@link PNXClientContext#initKeyStore(String, String)} 进行替换，新方法会立即初始化keyStore
	 * @param keystoremode
	 */
	@Deprecated
	public void setKeyStoreMode(String keystoremode) {
		this.keystoremode = keystoremode;
	}
	
	public static String getVersion(){
		return "MCTK _ANDROID_1.0.12";
	}

	private Context getApplicationContext() {
		return null;
	}
	
	 /**
	  * Holder idiom: the instance is built when this nested class is first used, which happens
	  * only inside getInstance.
	  */
	 private static class PNXClientContextHolder{
    	private static PNXClientContext instance = new PNXClientContext();
    }
	 
	 /**
	  * 使用此方法创建加密签名支持汇处理器
	  * 
	  * @param algorithm 
	  * @return PKCS1Signer返回的PKCS1Signer的实例
	  */
	 public PKCS1Signer createPKCS1Signer(String algorithm) {
			// Types and values are listed in matching order for the reflective constructor lookup.
			// If a signer is already cached, algorithm is ignored and the cached signer is
			// returned.
			Class<?>[] classParms = { String.class };
			Object[] constructorparms = { algorithm };
			if (pKCS1Signer == null) {
				this.pKCS1Signer = instantiateSupport(PKCS1Signer.class,
						classParms, constructorparms);

			}
			return pKCS1Signer;
		}
		
	 /**
	  * 创建加密签名支持处理器
	  * 
	  * @param algorithm 加密签名的名称
	  * @param validateType
	  * @return PKCS7Signer返回的PKCS7Signer的实例
	  */

	 public PKCS7Signer createPKCS7Signer(String algorithm, String validateType) {
			// Both arguments reach the (String, String) constructor only when no signer is cached;
			// otherwise the existing signer is returned unchanged.
			Class<?>[] classParms = { String.class, String.class };
			Object[] constructorparms = { algorithm, validateType };
			if (pKCS7Signer == null) {
				this.pKCS7Signer = instantiateSupport(PKCS7Signer.class,
						classParms, constructorparms);
			}
			return pKCS7Signer;
		}
		
	 /**
	  * Same flow as the no-argument version, but getConstructor needs a public constructor whose
	  * parameter types equal classParms exactly. A missing constructor, or one that throws, is
	  * logged and yields null.
	  */
	 private <T> T instantiateSupport(Class<? extends PNXClientSupport> sup,
				Class<?>[] classParms, Object[] constructorparms) {
			PNXClientSupport supp = null;
			if (keyStoreHandler == null) {
				initDefaultKeyStore();
			}
			try {
				Constructor<? extends PNXClientSupport> c = sup
						.getConstructor(classParms);
				supp = c.newInstance(constructorparms);
				supp.setKeyStoreHandler(keyStoreHandler);
				supp.setbind(context, bind);
			} catch (Exception e) {
				Log.e("InstantiationException",
						"Instantiate Support Object Exception", e);
			}

			return (T) supp;
		}


}
