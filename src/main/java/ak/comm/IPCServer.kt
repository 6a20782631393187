package ak.comm

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel

/**
 * The service the app's other process binds to. What a client sends through the IPCStub binder (a
 * key and its value) goes to the KVHandlers registered with IPCTaskManager.
 */
class IPCServer : Service() {
    private val stub = IPCStub()

    override fun onCreate() {
        super.onCreate()
        IPCTaskManager.instance.initIPCStub(stub)
    }

    override fun onBind(intent: Intent?): IBinder = stub

    override fun onDestroy() {
        IPCTaskManager.instance.initIPCStub(null)
        super.onDestroy()
    }

    /**
     * Transaction KV_TRANSACTION carries two strings, the key and its value.
     */
    class IPCStub : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != KV_TRANSACTION) {
                return super.onTransact(code, data, reply, flags)
            }
            val k = data.readString() ?: ""
            val v = data.readString() ?: ""
            IPCTaskManager.instance.handleKV(k, v)
            reply?.writeNoException()
            return true
        }

        companion object {
            const val KV_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION
        }
    }
}
