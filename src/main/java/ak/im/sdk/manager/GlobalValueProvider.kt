/*
 * Keeps one process-wide map from a uID to a forward tip integer, reached only through the static
 * getForwardTip and setForwardTip on a lazily created single instance.
 */
package ak.im.sdk.manager

import ak.im.utils.Log

class GlobalValueProvider private constructor() {
    companion object{
        private const val TAG ="GlobalValueProvider"

        val instance: GlobalValueProvider by lazy {
               Holder.INSTANCE
        }

        @JvmStatic
        public fun getForwardTip(uID:String):Int?{
            // An empty uID gives -1, while a uID with no stored tip gives null. Callers can tell
            // bad input from a missing value by that difference.
            if(uID.isEmpty()) {
                Log.e(TAG, "uID is empty or null ")
                return -1
            }
            return instance.forwardTips[uID]
        }
        @JvmStatic
        fun setForwardTip(uID:String,tipVal:Int){
            if (uID.isEmpty()) {
                Log.e(TAG,"uID is empty or null ")
                return
            }
            instance.forwardTips[uID] = tipVal
        }

    }

    private object Holder {
        val INSTANCE = GlobalValueProvider()
    }


    /**
     * 转发消息时的Tips值
     * 已注意此处的值仅仅作用与转发的时候 由于是全局的 所以不同的界面同时转发的时候 可能会覆盖 所以转发时应该马上发送出去
     */
    private val forwardTips = mutableMapOf<String,Int>()


}
