// Stand-in for the PKI client's SD key ("SDKEY") key store (cn.com.talvevo.pnxclient.handler.HardCardHandler), a vendor
// class no registry serves; the device is not here (see AbsentDeviceHandler).
package cn.com.talvevo.pnxclient.handler;

public class HardCardHandler extends AbsentDeviceHandler {
}
