package ak.im.sdk.manager;

import crypto.Md5Utils;

/**
 * Holder of small helpers the managers share.
 */
public class Source {

    public static class Utils {
        /**
         * MD5 of the text as lower-case hex (the same digest as crypto.Md5Utils).
         */
        public static String MD5Encode(String s) {
            return Md5Utils.MD5Encode(s);
        }
    }
}
