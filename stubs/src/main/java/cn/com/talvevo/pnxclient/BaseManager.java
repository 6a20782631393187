// Stand-in for the PKI client's manager base (cn.com.talvevo.pnxclient.BaseManager), a vendor class
// no registry serves: a support (key store handler, context, bind) that EnevlopeManager builds on.
package cn.com.talvevo.pnxclient;

public abstract class BaseManager extends PNXClientSupport {
}
