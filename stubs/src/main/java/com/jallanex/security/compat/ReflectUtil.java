// Stand-in for the SIM security card SDK's reflection helper (com.jallanex.security.compat.ReflectUtil),
// a vendor class no registry serves.
package com.jallanex.security.compat;

public class ReflectUtil {

    /** The class of that name, or null when this device's framework has none. */
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
