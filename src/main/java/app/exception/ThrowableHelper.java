/*
 * Calls Throwable.addSuppressed through reflection, using a Method looked up in a nested holder
 * class. The holder's static initialiser runs on first access, so the lookup happens on the first
 * addSuppressed call. If no matching method is found the call does nothing; failures from invoke
 * propagate to the caller.
 */
package app.exception;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThrowableHelper {
    public void addSuppressed(Throwable receiver, Throwable other) throws IllegalAccessException, InvocationTargetException {
        // Reading this field is what triggers the holder's one-time lookup.
        Method method = SuppressedMethodHolder.addSuppressedMethod;
        if (method != null) {
            method.invoke(receiver, other);
        }
    }

    public static final class SuppressedMethodHolder {
        public static final Method addSuppressedMethod;

        static {
            Method found;
            Method[] throwableMethods = Throwable.class.getMethods();
            int length = throwableMethods.length;
            int i = 0;
            while (true) {
                // Running off the end of the array without a match leaves the method null.
                if (i >= length) {
                    found = null;
                    break;
                }
                Method it = throwableMethods[i];
                if (it.getName().equals("addSuppressed")) {
                    Class<?>[] parameterTypes = it.getParameterTypes();
                    // Only the overload taking exactly one Throwable counts as a match.
                    if (parameterTypes.length == 1 && parameterTypes[0].equals(Throwable.class)) {
                        found = it;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = found;
            // Looks up getSuppressed as well; the result is not kept.
            for (Method it : throwableMethods) {
                if (it.getName().equals("getSuppressed")) {
                    break;
                }
            }
        }
    }
}
