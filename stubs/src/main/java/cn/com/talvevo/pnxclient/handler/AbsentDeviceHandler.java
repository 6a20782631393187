// Stand-in base for the PKI client's hardware key stores (SD key / SIM key handlers in
// cn.com.talvevo.pnxclient.handler), vendor classes no registry serves. The devices are not here:
// initialize and every key or session request fail with C0000001 "device not present", which is
// what the client meets on a phone without the card.
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

public abstract class AbsentDeviceHandler implements IKeyStoreHandler {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void setBind(String bind) {
    }

    @Override
    public void setPrivateKeyPassWord(String password) {
    }

    @Override
    public void initialize() throws PNXClientException {
        throw absent();
    }

    @Override
    public void finalizes() {
    }

    @Override
    public Session getSession() throws PNXClientException {
        throw absent();
    }

    @Override
    public KeyEntry getKeyEntry(String name, String password) throws PNXClientException {
        throw absent();
    }

    @Override
    public KeyEntry getPublicKeyEntry(String name) throws PNXClientException {
        throw absent();
    }

    @Override
    public KeyEntry getPublicEncKeyEntry(String name) throws PNXClientException {
        throw absent();
    }

    private PNXClientException absent() {
        return new PNXClientException("C0000001", getClass().getSimpleName() + ": device not present");
    }
}
