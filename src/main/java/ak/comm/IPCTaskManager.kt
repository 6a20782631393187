/*
 * Keeps a process-wide registry of local KV handlers and named remote callbacks, reached through
 * the lazily created singleton instance. handleKV fans a key-value pair out to every handler in
 * registration order, while serverTalkToClient pushes a pair to every registered callback.
 */
package ak.comm

import common.KVHandler
import common.RemoteKVCallback

class IPCTaskManager private constructor() {
    companion object{
        val instance:IPCTaskManager by lazy { IPCTaskManager() }

    }
    private  val kvHandlers:ArrayList<KVHandler> = ArrayList()
    /**
     * Keyed by name, so registering a callback under an existing key replaces the earlier one;
     * HashMap iteration gives no fixed call order.
     */
    private  val remoteKVCallbacks:HashMap<String,RemoteKVCallback> = HashMap()
    private var ipcStub:IPCServer.IPCStub? = null

    fun configKVHandler(h:KVHandler){
        kvHandlers.add(h)
    }

    fun configRemoteKVCallback(k:String,cb:RemoteKVCallback){
        android.util.Log.i("IPCTaskManager","add cb size:${remoteKVCallbacks.size}")
        remoteKVCallbacks[k] = cb
    }

    fun handleKV(k:String,v:String){
        for (h in kvHandlers){
            h.handleKV(k,v)
        }
    }

    fun initIPCStub(s:IPCServer.IPCStub?){
        ipcStub = s
    }

    fun removeKVHandler(h:KVHandler){
        kvHandlers.remove(h)
    }

    fun removeRemoteKVCallback(k:String){
        remoteKVCallbacks.remove(k)
        android.util.Log.i("IPCTaskManager","remove cb:$k,size:${remoteKVCallbacks.size}")
    }

    fun serverTalkToClient(k:String,v:String){
        android.util.Log.i("IPCTaskManager","server talk to client,k:$k,v:${v.length}")
        for(entry in remoteKVCallbacks){
            android.util.Log.i("IPCTaskManager","run cb:${entry.key}")
            entry.value.callback(k,v)
        }
    }



}
