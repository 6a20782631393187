// Stand-in for the SIM security card SDK's SMS manager base (com.jallanex.security.compat.SmsManagerBase),
// a vendor class no registry serves. Vendor SMS managers (dual-SIM framework classes) are reached
// by reflection: createProxy gives an interface whose calls go to the methods of the same name and
// parameter types on the framework class, on the given target, else on `manager`, else statically.
package com.jallanex.security.compat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public class SmsManagerBase {

    /** The framework's SMS manager instance the proxied calls run on. */
    protected Object manager;

    protected Object createProxy(Class<?> face, final Class<?> frameworkClass, final Object target) {
        return Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[]{face}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Method frameworkMethod = frameworkClass.getMethod(method.getName(), method.getParameterTypes());
                Object receiver = null;
                if (!Modifier.isStatic(frameworkMethod.getModifiers())) {
                    receiver = target != null ? target : manager;
                }
                try {
                    return frameworkMethod.invoke(receiver, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
