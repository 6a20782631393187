// Stand-in for the PKI client's file store (cn.com.talvevo.pnxclient.util.FileUtil), a vendor class
// no registry serves. Certificates with their SM2 keys are kept as the toolkit's SM2 files
// (SMFileTool's format: the key sealed with SM4 under the password, the certificate in clear) in
// the store directory PNXConfigConstant.CACHEDIR: "<name>.p12" for the signing pair,
// "<name>.doublep12" for the encryption pair of a double certificate. The vendor's device-bound
// split files are not written by anything here, so none is ever found.
package cn.com.talvevo.pnxclient.util;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void copyFile(InputStream input, File target) throws IOException {
        OutputStream output = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            output.close();
            input.close();
        }
    }

    /** The path of the store file "<index><suffix>". */
    public static String buildFilePathByChdir(String index, String suffix) {
        return PNXConfigConstant.CACHEDIR + File.separator + index + suffix;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isSm2SplitFileExists(String index) {
        return false;
    }

    public static boolean isSm2SplitFileExists(String index, String suffix) {
        return false;
    }

    public static KeyEntry loadSM2SplitFile(String index, String pwd, Context context, String bind)
            throws PNXClientException {
        throw new PNXClientException("C0000004", "no split key file for " + index);
    }

    public static KeyEntry loadSM2SplitFile(String index, String pwd, Context context, String bind, String suffix)
            throws PNXClientException {
        throw new PNXClientException("C0000004", "no split key file for " + index);
    }

    /** The certificate and private key of an SM2 file; a wrong password gives C0000002. */
    public static KeyEntry loadSM2KeyEntry(String pwd, String path, Context context, String bind)
            throws PNXClientException {
        synchronized (SMFileTool.class) {
            try {
                SMFileTool.parseSMFile(path, pwd);
            } catch (PKIException e) {
                throw new PNXClientException("C0000002", e);
            }
            return new KeyEntry(SMFileTool.getCert(), SMFileTool.getPrvKey());
        }
    }

    /** The certificate of an SM2 file (no password needed: it is kept in clear). */
    public static X509Cert loadSM2Cert(String path) throws PNXClientException {
        try {
            ASN1Primitive file = Parser.writeBytes2DERObj(SMFileTool.readfile(path));
            ASN1Sequence certPart = ASN1Sequence.getInstance(ASN1Sequence.getInstance(file).getObjectAt(2));
            return new X509Cert(ASN1OctetString.getInstance(certPart.getObjectAt(1)).getOctets());
        } catch (Exception e) {
            throw new PNXClientException("C0000004", e);
        }
    }

    /**
     * The encryption certificates of the names ("<name>.doublep12"), or their signing ones
     * ("<name>.p12") where there is no double certificate; public entries (no key).
     */
    public static KeyEntry[] getDoubleSm2CertEntrys(String[] index) throws PNXClientException {
        KeyEntry[] entries = new KeyEntry[index.length];
        for (int i = 0; i < index.length; i++) {
            String path = buildFilePathByChdir(index[i], ".doublep12");
            if (!isFileExist(path)) {
                path = buildFilePathByChdir(index[i], ".p12");
            }
            if (!isFileExist(path)) {
                throw new PNXClientException("C0000004", "no certificate for " + index[i]);
            }
            entries[i] = new KeyEntry(loadSM2Cert(path), null);
        }
        return entries;
    }
}
