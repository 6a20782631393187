// Stand-in for the PKI client's support base (cn.com.talvevo.pnxclient.PNXClientSupport), a vendor
// class no registry serves: what PNXClientContext hands each support it makes, the key store
// handler and the context with the device bind code.
package cn.com.talvevo.pnxclient;

import android.content.Context;

import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;

public abstract class PNXClientSupport {

    protected IKeyStoreHandler keyStoreHandler;
    protected Context context;
    protected String bind;

    public void setKeyStoreHandler(IKeyStoreHandler keyStoreHandler) {
        this.keyStoreHandler = keyStoreHandler;
    }

    public void setbind(Context context, String bind) {
        this.context = context;
        this.bind = bind;
    }
}
