// Stand-in for the PKI client's settings (cn.com.talvevo.pnxclient.constant.PNXConfigConstant), a
// vendor class no registry serves: the directory of the certificate store, which
// PNXClientContext picks once per process.
package cn.com.talvevo.pnxclient.constant;

public class PNXConfigConstant {

    public static String CACHEDIR = null;
}
