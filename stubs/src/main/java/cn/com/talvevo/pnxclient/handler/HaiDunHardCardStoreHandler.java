// Stand-in for the PKI client's old HaiDun SD key ("OLDHAIDUNSDKEY") key store (cn.com.talvevo.pnxclient.handler.HaiDunHardCardStoreHandler), a vendor
// class no registry serves; the device is not here (see AbsentDeviceHandler).
package cn.com.talvevo.pnxclient.handler;

public class HaiDunHardCardStoreHandler extends AbsentDeviceHandler {
}
