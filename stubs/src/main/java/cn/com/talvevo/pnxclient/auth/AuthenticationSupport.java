// Stand-in for the PKI client's identity-authentication support (cn.com.talvevo.pnxclient.auth.AuthenticationSupport), a vendor class
// no registry serves. PNXClientContext makes it and hands it the key store; no code of the app
// calls its vendor operations (they talk to the vendor's authentication server), so it has none.
package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.PNXClientSupport;

public class AuthenticationSupport extends PNXClientSupport {
}
