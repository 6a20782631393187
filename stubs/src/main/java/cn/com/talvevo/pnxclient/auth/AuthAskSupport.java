// Stand-in for the PKI client's authentication-question support (cn.com.talvevo.pnxclient.auth.AuthAskSupport), a vendor class
// no registry serves. PNXClientContext makes it and hands it the key store; no code of the app
// calls its vendor operations (they talk to the vendor's authentication server), so it has none.
package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.PNXClientSupport;

public class AuthAskSupport extends PNXClientSupport {
}
