package app.net;

import dc.z;

import java.util.Map;

import nf.o_2;
import nf.u_2;

import r6.c_2;

/**
 * Sends params to app/get_qr_code. The reply holds only the qr_code string.
 */
public interface QrCodeApi {
    @o_2("app/get_qr_code")
    z<QrCodeResult> getQRCode(@u_2 Map<String, String> params);

    class QrCodeResult {
        @c_2("qr_code")
        public String qrCode;
    }
}
