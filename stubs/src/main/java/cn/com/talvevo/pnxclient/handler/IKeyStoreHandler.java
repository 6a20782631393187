// Stand-in for the PKI client's key store interface (cn.com.talvevo.pnxclient.handler.IKeyStoreHandler),
// a vendor interface no registry serves: where certificates and keys are kept (software store,
// SD key, ...) and the crypto session that goes with it.
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

public interface IKeyStoreHandler {

    void setContext(Context context);

    void setBind(String bind);

    void setPrivateKeyPassWord(String password);

    void initialize() throws PNXClientException;

    void finalizes() throws PNXClientException;

    Session getSession() throws PNXClientException;

    /** The certificate and private key stored under the name. */
    KeyEntry getKeyEntry(String name, String password) throws PNXClientException;

    /** The signing certificate stored under the name, without its key. */
    KeyEntry getPublicKeyEntry(String name) throws PNXClientException;

    /** The encryption certificate stored under the name, without its key. */
    KeyEntry getPublicEncKeyEntry(String name) throws PNXClientException;
}
