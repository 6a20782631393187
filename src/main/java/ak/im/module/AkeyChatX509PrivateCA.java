/*
 * Decides whether a server's X.509 chain is accepted for one URL by combining a platform trust
 * manager, a manual walk from the chain to a locally held CA, and a subject-alternative-name
 * pinning step. The constructor records the URL host and builds the platform manager once; at API
 * level 25 and below, that manager's store holds the system CAs plus the certificates in the app's
 * raw trusted resource. checkServerTrusted first delegates to that manager. When the failure is
 * date-related, or the chain mixes in-date and out-of-date certificates, it falls back to
 * checkCertificateBySelf. For URLs classified as public-network internal, it then requires a SAN
 * to match the host, the enterprise id or the current discovery server id. Static helpers read the
 * client bootstrap certificate from the Android key store to report mTLS validity, and format
 * certificate details as text.
 */
package ak.im.module;

import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.AppContextHolder;
import carrot.chat.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AkeyChatX509PrivateCA implements X509TrustManager {

	private static final String TAG = "AkeyChatX509PrivateCA";

	/**
	 * Set by systemDefaultTrustManager to the first X509TrustManager the factory yields;
	 * checkServerTrusted and checkCertificateBySelf both call through it.
	 */
	X509TrustManager systemTrustManager;
	private URL mUrl;
	/**
	 * Host of mUrl, or the empty string when the URL is null; it is one of the names a server SAN
	 * may match during pinning.
	 */
	private String domain;

	/**
	 * The platform trust manager is built eagerly here, so construction does key store and
	 * resource I/O.
	 */
	public AkeyChatX509PrivateCA(URL url) throws CertificateException {
		mUrl = url;
		domain = (mUrl == null ) ? "" : mUrl.getHost();

		Log.i(TAG, "x509 cert verification for url " + url + ", domain " + domain);
		systemDefaultTrustManager();
	}

	// 检测证书链
	private boolean checkCertificateBySelf(X509TrustManager x509TrustManager, X509Certificate[] chain) {
		// Looks among the CAs the platform manager accepts for one whose subject equals the issuer
		// of the last chain entry; if there is none, the chain is rejected.
		X509Certificate[] localCa = x509TrustManager.getAcceptedIssuers();
		X509Certificate c = chain[chain.length-1];
		X509Certificate issuer = null;
		for(X509Certificate ca : localCa) {
			if(ca.getSubjectDN().equals(c.getIssuerDN())) {
				issuer = ca;
				break;
			}
		}
		if(null == issuer) {
			Log.i(TAG, "checkCertificateBySelf local is not exist");
			return false;
		}
		boolean isUseLocalCa = true;
		// A self-signed last entry is the server's own root, and it is overwritten in the caller's
		// array by the local CA with the same subject, so the walk starts from the trusted copy;
		// otherwise the local CA is used as an extra link above the chain.
		if(c.getSubjectDN().equals(c.getIssuerDN())) {
			isUseLocalCa = false;
			chain[chain.length-1] = issuer;
			Log.i(TAG, "server certificate is root,replace local certificate to server");
		}

		Principal sd = null ;
		X509Certificate prev = null;
        // The walk runs from root toward leaf. Example: for chain [leaf, intermediate, X] with X
        // not self-signed, start=3, so step 3 uses the local issuer and then steps 2, 1, 0 use
        // chain entries; if X is self-signed, start=2 and chain[2] is already the local CA.
        int start = isUseLocalCa ? chain.length : chain.length -1;

		for(int i = start;i >= 0; i--)
		{
			Log.i(TAG, "checkCertificateBySelf " + i);

            c = (isUseLocalCa && i == start) ? issuer : chain[i];

			Principal id = c.getIssuerDN();
			Principal nsd = c.getSubjectDN();
			// From the second step on, this certificate's issuer DN must equal the previous
			// subject. The previous certificate must also be a CA: basic constraints >= 0 and,
			// when key usage is present, keyCertSign (bit 5) set. Finally, its public key must
			// verify this certificate's signature.
			if(null != sd) {
				if (!id.equals(sd)) {
					// 检查证书链
					Log.i(TAG, "checkCertificateBySelf dn is not match,sd is " + sd + ",id is " +id);
					return false;
				}
				// the local CA is the trust anchor; only the certificates between it and the leaf must be CAs
				boolean[] keyUsage = prev.getKeyUsage();
				if (prev != issuer && (prev.getBasicConstraints() < 0 || (null != keyUsage && (keyUsage.length < 6 || !keyUsage[5])))) {
					Log.i(TAG, "checkCertificateBySelf issuer is not a ca");
					return false;
				}
				PublicKey publickey = null;
				try {
					publickey = prev.getPublicKey();
					c.verify(publickey);
				} catch (Exception e) {
					Log.i(TAG, "checkCertificateBySelf publickey is not match");
					return false;
				}
			}
			// sd and prev carry the subject and certificate just checked, so the next lower index
			// is validated against them.
			sd = nsd;
			prev = c;
		}

		// Only names, CA flags and signatures are checked on this path; validity dates are not.
		return true;
	}

	private static X509Certificate clientBootstrapCertInfo(){
		java.security.KeyStore ks;
		try {
			// Scans the AndroidKeyStore aliases for the bootstrap client certificate and returns
			// it; a missing alias or any key store error yields null.
			ks = java.security.KeyStore.getInstance("AndroidKeyStore");
			ks.load(null, null);
			Enumeration<String> ea = ks.aliases();
			while (ea.hasMoreElements()) {
				String alias = (String) ea.nextElement();
				if (alias.equals("AKeyChatAndroidBootstrapCertificate")) {
					java.security.cert.Certificate c = ks.getCertificate(alias);
					X509Certificate cc = (X509Certificate) c;
					return cc;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "e:\n" + e.getMessage());
		}
		return null;
	}


	private static void getCertInfo(X509Certificate cert,ArrayList<String> infoOut) throws CertificateParsingException {

		// Appends one line per field: subject DN, serial, validity bounds as formatted time
		// strings, issuer DN, then SAN entries.
		infoOut.add("Subject commonName=" + cert.getSubjectDN().getName());
		infoOut.add("SerialNum=" + cert.getSerialNumber().toString());
		Date before = cert.getNotBefore();
		Date after = cert.getNotAfter();
		infoOut.add("NotBefore=" + TimeUtils2.getFormatedTime(before.getTime(), "yyyy-MM-dd HH:mm:ss"));
		infoOut.add("NotAfter=" + TimeUtils2.getFormatedTime(after.getTime(), "yyyy-MM-dd HH:mm:ss"));
		infoOut.add("Issuser=" + cert.getIssuerDN().toString());
		infoOut.add("X509v3 Subject Alternative Name");


		Collection<List<?>> sans = cert.getSubjectAlternativeNames();
		if (sans != null) {
			for (List<?> item : sans) {
				int type = (Integer) item.get(0);
				// Per the X509Certificate SAN API, type 2 is dNSName and type 7 is iPAddress;
				// other types are skipped.
				if (type == 2) {
					infoOut.add("dns=" + item.get(1));
				} else if (type == 7) {
					infoOut.add("ip=" + item.get(1));
				}
			}
		}
		// Once joined with newlines, this entry leaves a blank line between certificate blocks.
		infoOut.add("\n");
	}

	/**
	 * Builds a text report with the mTLS bootstrap certificate, if present, under "MTLS:" and
	 * every certificate from the raw trusted resource under "IN APP:"; returns null on a
	 * certificate parse error or a missing resource.
	 */
	public static String localCertInfo() {
		String infostr = null;
		InputStream ins = null;
		CertificateFactory cf = null;
		try {
			ArrayList<String> infoOut = new ArrayList<>();


			infoOut.add("MTLS:");
			X509Certificate x509Cert = clientBootstrapCertInfo();
			if(null != x509Cert) {



				getCertInfo(x509Cert,infoOut);


			}
			infoOut.add("IN APP:");

			ins = AppContextHolder.get().getResources().openRawResource(R.raw.trusted);

			cf = CertificateFactory.getInstance("X.509");
			// The resource may hold several concatenated certificates; generateCertificates reads
			// all of them.
			Collection<? extends Certificate> certificates = cf.generateCertificates(ins);
			X509Certificate[] appCerts = certificates.toArray(new X509Certificate[0]);
			for(int i=0; i<appCerts.length; ++i) {
				X509Certificate trust = (X509Certificate) appCerts[i];
				getCertInfo(trust,infoOut);
			}



			if(infoOut.size() > 0){
				infostr = StringResUtils.generateListString(infoOut, "\n");
				Log.i( "localCertInfo", "infostr:\n" +infostr);
			}



		}catch (CertificateException e) {

			Log.e("localCertInfo", "CertificateException: " + e.getMessage());

		} catch (Resources.NotFoundException e) {

			Log.e("localCertInfo", "NotFoundException: " + e.getMessage());

		}  finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}

		}

		return infostr;
	}

	/**
	 * Logs only the leaf at index 0, in PEM form: Base64 of its DER encoding split into
	 * 64-character lines.
	 */
	private void logServerCertificate(X509Certificate[] chain) {
		try {
			if (chain.length > 0) {
				String certString = Base64.encodeToString(chain[0].getEncoded(), Base64.NO_WRAP);
				ArrayList<String> list = new ArrayList<>();
				list.add("-----BEGIN CERTIFICATE-----");
				if (certString.length() > 0) {

					int line_max = 64 ;
					// Example: 1000 Base64 characters give lines=15+1=16 and last_lines=40, so 15
					// full lines and a final 40-character line.
					int lines = certString.length()/line_max ;
					int last_lines = certString.length()%line_max;
					if(last_lines != 0) lines += 1;
					for(int i=0;i<lines;i++)
					{
						int st = i*line_max ;
						// The last line takes the remainder length, or a full 64 when the length
						// divides evenly.
						int ed = st+(i==(lines - 1) ?(last_lines != 0 ? last_lines : line_max):line_max);
						String line = certString.substring(st,ed);
						list.add(line);
					}

				}
				list.add("-----END CERTIFICATE-----");
				String generateListString = StringResUtils.generateListString(list, "\n");
				Log.e(TAG, "Server X509Certificate:\n" + generateListString);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "logServerCertificate failed ,msg is " + e.getMessage());
		}
	}



	/*
	certification pinning policy
	1.if domain eq subject firstly, returns 1
	2.if *.xx eq subject ,returns 2
	3.if nothing matches returns 0, for null input returns -1
	*/
	private int match(String domain, String subject) {
		int action = 0;


		action = (domain == null || subject == null) ? -1 : action; //not support null ,return -1
		// Each step applies only while action is still 0, so a null input stays -1. Example:
		// "*.example.com" against "chat.Example.com" fails equality, but the suffix ".example.com"
		// matches case-insensitively, giving 2. In checkServerTrusted the first argument is the
		// certificate's SAN value and the second is the name to accept.
		action = (action == 0 && domain.equalsIgnoreCase(subject)) ? 1 : action;
		action = (action == 0 && domain.startsWith("*.") && subject.toLowerCase().endsWith(domain.substring(1).toLowerCase())) ? 2 : action;
		Log.i(TAG, "src:[" + domain + "],dest:[" + subject + "],res:[" + action + "]");
		return action;
	}

	/**
	 * Returns [notBefore, notAfter] of the bootstrap client certificate, or null when it is absent
	 * from the key store.
	 */
	public static Date[] mtlsDateValidity() {
		X509Certificate cert = null;
		cert = clientBootstrapCertInfo();
		if(null != cert) {
			return new Date[]{cert.getNotBefore(), cert.getNotAfter()};
		}
		return null;
	}

	/**
	 * Same bounds as mtlsDateValidity, formatted as strings.
	 */
	public static String[] mtlsValidity(){
		X509Certificate cert = null;
		cert = clientBootstrapCertInfo();
		if(null != cert) {
			return new String[]{
					TimeUtils2.getFormatedTime(cert.getNotBefore().getTime(),"yyyy-MM-dd HH:mm:ss"),
					TimeUtils2.getFormatedTime(cert.getNotAfter().getTime(),"yyyy-MM-dd HH:mm:ss"),
			};
		}
		return null;
	}

	private void systemDefaultTrustManager(){
		TrustManagerFactory tmf = null;


        KeyStore ks = null;
		// Select the desired TrustManager algorithm
		try {
			tmf = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


        try {
            // Above API 25 the factory is initialised with a null KeyStore, which means the
            // platform default CAs only. At 25 and below, a fresh store is filled with every
            // system accepted issuer and then the app's raw trusted certificates.
            if(Build.VERSION.SDK_INT > 25) {
                tmf.init(ks);
            } else {
                tmf.init((KeyStore) null); //use system default certification

                InputStream cacertin = null;
                List<X509Certificate> List = new ArrayList<X509Certificate>();
                TrustManager[] tms = tmf.getTrustManagers();
                for(int i=0;i < tms.length ;i++) {
                    TrustManager tm = tms[i] ;
                    if(tm instanceof X509TrustManager) {
                        X509TrustManager xtm = (X509TrustManager) tm ;
                        List.addAll(Arrays.asList(xtm.getAcceptedIssuers()));
                    }
                }
                //add app ca
                KeyStore appKeyStore = null;
                try {
                    appKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    appKeyStore.load(null, null);
                    for(int i=0;i<List.size();i++)
                    {
                        X509Certificate crt = List.get(i);
                        // An alias combines a prefix, the index and the subject DN. The app loop
                        // restarts its index at 0, so an app certificate with the same index and
                        // subject as a system one replaces that entry.
                        String alias = "ca:"+i+crt.getSubjectDN();
                        appKeyStore.setCertificateEntry(alias,crt);
                    }

                    cacertin = AppContextHolder.get().getResources().openRawResource(R.raw.trusted);
                    CertificateFactory mCertFactory = CertificateFactory.getInstance("X.509");

                    Collection<? extends Certificate> certificates = mCertFactory.generateCertificates(cacertin);

                    for(int i=0;i<certificates.size();i++)
                    {
                        X509Certificate crt = (X509Certificate)certificates.toArray()[i];
                        String alias = "ca:"+i+crt.getSubjectDN();
                        appKeyStore.setCertificateEntry(alias,crt);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to load AKEY.ME private CA certificate: " + e);
                    Log.e(TAG, "Failed to load let's encrypt root CA certificate: " + e);
                }
                finally {
                    if(null != cacertin) try {cacertin.close();} catch(IOException e) {}
                }
                // If filling the store fails partway, the factory is initialised with whatever
                // entries were already added.
                tmf.init(appKeyStore);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }


		// Get hold of a X509TrustManager

		TrustManager tms[] = tmf.getTrustManagers();
		Log.i(TAG,"tms length:"+tms.length);
		// The first X509TrustManager in the factory's list becomes systemTrustManager.
		for(int i=0;i < tms.length ;i++) {
			TrustManager tm = tms[i] ;
			if(tm instanceof X509TrustManager) {
				systemTrustManager = (X509TrustManager) tm;
				break;
			}
		}

	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		// do nothing
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		// bTimeOk stays true when the platform check passes or fails only on dates; false routes
		// the chain to the mixed-validity fallback below.
		boolean bTimeOk = true;
		try {
			systemTrustManager.checkServerTrusted(x509Certificates, s);
		} catch (CertificateException e) {
			if (!AkeyChatUtils.IsCertificateDateValidException(e)) {
				bTimeOk = false;
				Log.e(TAG, "a->X509TrustManager checkServerTrusted  error: " + e.getMessage() + ", url " + mUrl + "\n try use b->X509TrustManager");
				logServerCertificate(x509Certificates);
			} else {
				Log.i(TAG, "lwxtime validate for a");
				// a date failure stops the platform check early, so the chain must still lead to a local CA
				if (!checkCertificateBySelf(systemTrustManager, x509Certificates)) {
					throw new CertificateException("server certificate not trusted: " + mUrl);
				}
			}
		}

		if(!bTimeOk) {
			boolean a = false;
			boolean hasExpired = false;
			// Example: an in-date leaf with an expired intermediate gives a=true and
			// hasExpired=true, so the self walk runs. A chain entirely in date but rejected by the
			// platform gives hasExpired=false and is refused. The comparisons are strict, so a
			// time equal to a bound counts as out of date.
			long curDate = TimeUtils2.getCurDateLong();
			for(X509Certificate c : x509Certificates ) {
				Date n = c.getNotBefore();
				Date b = c.getNotAfter();
				long nd = n.getTime();
				long ad = b.getTime();
				if (curDate < ad && curDate > nd) {
					a = true;
				} else {
					hasExpired = true;
				}
			}
			// only a chain with both in-date and out-of-date certificates is checked against the local CAs
			boolean checkCertificateBySelf = false;
			if(hasExpired && a) {
				Log.i(TAG, "checkCertificateBySelf b");
				checkCertificateBySelf = checkCertificateBySelf(systemTrustManager, x509Certificates);
			}
			if(!checkCertificateBySelf) {
				throw new CertificateException("server certificate subject not matched: " + mUrl);
			}
			Log.i(TAG,"checkCertificateBySelf success");
		}


		X509Certificate cert = x509Certificates[0];
		String kTplName = null;

		Log.i(TAG, "VERIFY PRIVATE CA DOMAIN:" + domain + " in url:" + mUrl +",getSubjectDN: " + cert.getSubjectDN().getName());

		// The CN is found by splitting the subject DN on commas and then on "="; it is used only
		// in logs and the exception message.
		if(null != cert.getSubjectDN().getName()) {

			String[] names = new String[]{};

			if(cert.getSubjectDN().getName().contains(",")) {
				names = cert.getSubjectDN().getName().split(",");
			} else if(cert.getSubjectDN().getName().contains("=")) {
				names = new String[]{ cert.getSubjectDN().getName() };
			}

			if(names.length > 0) {
				for (String name : names) {
					if(name.contains("=")){
						String[] one = name.split("=");
						if(one.length >= 2 ) {
							if(one[0].equals("CN")) {
								kTplName = one[1];
								break;
							}
						}
					}
				}
			}
		}
		Log.i(TAG, "server cert commonName " + kTplName);

		boolean valid = false;

		// The server id of the discovery instance for the last search key is another acceptable
		// pinning name; it is null when no instance is found.
		AKCDiscoverInstance currInstance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey(), false);
		String currentSearchId = currInstance != null ? currInstance.getServer_id() : null;
		Log.i(TAG, "currentSearchId is " + currentSearchId);

		boolean needCheckPinning = false;
		try {
			// Pinning is enforced only when the URL is classified as public-network internal.
			HttpURLTools.UrlType urlType = HttpURLTools.checkHttpUrlType(mUrl.toString());
			needCheckPinning = urlType == HttpURLTools.UrlType.PublicNetworkInternalUrl;
		} catch (Exception e) {
			Log.i(TAG, "needCheck error is " + e.getMessage());
		}
		Log.i(TAG, "needCheck is " +needCheckPinning);
		if(needCheckPinning) {
			try {
				// Each dNSName or iPAddress SAN of the leaf is tried against the URL host, the
				// configured server's enterprise id and the current discovery server id, and the
				// first match sets valid. Because the SAN is the pattern argument of match, a
				// wildcard SAN accepts any name ending in its suffix.
				Collection<List<?>> sans = cert.getSubjectAlternativeNames();
				if (sans != null) {
					for(List<?> item : sans) {
						int type = (Integer) item.get(0);
						if (type == 2 || type == 7) {
							String value = (String)item.get(1);
							if (type == 2) {
								Log.i(TAG, "ca value is " + value + "**" + currentSearchId);
							}
							String enterpriseId = AppConfigManager.getInstance().getServer() != null ? AppConfigManager.getInstance().getServer().getEnterpriseId() : null;
							if (!TextUtils.isEmpty(value)
									&& (match(value, domain) > 0 || match(value, enterpriseId) > 0 || match(value, currentSearchId) > 0)) {
								valid = true;
								break;
							}
						}
					}
				}
			} catch (Exception ignored) {
			}

			Log.e(TAG, "server cert " + kTplName + " and " + domain + " not matched " + valid);
			if (!valid) {
				logServerCertificate(x509Certificates);
				throw new CertificateException("server certificate subject not matched: " + kTplName);
			}
		}
		Log.i(TAG, "server certification pinning pass for " + mUrl);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		final X509Certificate[] x509Certificates = new X509Certificate[0];
		return x509Certificates;
	}
}
