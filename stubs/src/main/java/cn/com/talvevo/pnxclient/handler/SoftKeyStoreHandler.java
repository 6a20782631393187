// Stand-in for the PKI client's software key store (cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler,
// the "STORAGEAREA" mode), a vendor class no registry serves. Entries are the SM2 files of
// FileUtil's store ("<name>.p12"; an encryption pair is stored under "<name>_dle"); the session is
// the software library (Bouncy Castle).
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.util.FileUtil;

public class SoftKeyStoreHandler implements IKeyStoreHandler {

    private Context context;
    private String bind;
    private Session session;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setBind(String bind) {
        this.bind = bind;
    }

    @Override
    public void setPrivateKeyPassWord(String password) {
    }

    @Override
    public void initialize() throws PNXClientException {
        try {
            session = JCrypto.getInstance().openSession(JCrypto.JSOFT_LIB, null);
        } catch (PKIException e) {
            throw new PNXClientException("C0000000", e);
        }
    }

    @Override
    public void finalizes() {
        session = null;
    }

    @Override
    public Session getSession() throws PNXClientException {
        if (session == null) {
            initialize();
        }
        return session;
    }

    @Override
    public KeyEntry getKeyEntry(String name, String password) throws PNXClientException {
        return FileUtil.loadSM2KeyEntry(password, path(name), context, bind);
    }

    @Override
    public KeyEntry getPublicKeyEntry(String name) throws PNXClientException {
        return new KeyEntry(FileUtil.loadSM2Cert(path(name)), null);
    }

    @Override
    public KeyEntry getPublicEncKeyEntry(String name) throws PNXClientException {
        return getPublicKeyEntry(name + "_dle");
    }

    private static String path(String name) throws PNXClientException {
        String path = FileUtil.buildFilePathByChdir(name, ".p12");
        if (!FileUtil.isFileExist(path)) {
            throw new PNXClientException("C0000004", "no key entry " + name);
        }
        return path;
    }
}
