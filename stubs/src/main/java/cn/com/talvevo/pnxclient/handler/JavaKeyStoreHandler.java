// Stand-in for the PKI client's SD key through its Java interface ("SDKEY_JAVA_INTERFACE") key store (cn.com.talvevo.pnxclient.handler.JavaKeyStoreHandler), a vendor
// class no registry serves; the device is not here (see AbsentDeviceHandler).
package cn.com.talvevo.pnxclient.handler;

public class JavaKeyStoreHandler extends AbsentDeviceHandler {
}
