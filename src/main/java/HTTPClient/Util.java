/*
 * Holds helpers for HTTPClient: one creates a URL class loader under HTTPClient's own permissions,
 * and one renders a method signature as text for messages.
 */
package HTTPClient;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Helpers shared by the classes of HTTPClient.
 */
final class Util {
 /**
  * Creates a class loader over the given URLs inside a privileged block, so that
  * the permissions of HTTPClient, not those of its callers, decide whether it may be created.
  * @param urls the URLs to load classes and resources from.
  * @return the new class loader.
  */
 static URLClassLoader newPrivilegedURLClassLoader(final URL[] urls) {
  // The cast is needed because the raw PrivilegedAction returns Object.
  return (URLClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
     return new URLClassLoader(urls);
    }
   });
 }

 /**
  * Formats a method signature as text, for instance <CODE>update(java.lang.String, int)</CODE>.
  * @param name the name of the method.
  * @param parameterTypes the formal parameter types; null means no parameters.
  * @return the formatted signature.
  */
 static String formatMethodSignature(String name, Class[] parameterTypes) {
  StringBuffer output = new StringBuffer(name).append('(');
  // The null check in the loop condition makes null behave as an empty array, so
  // formatMethodSignature("getValue", null) gives "getValue()".
  for (int i = 0; null != parameterTypes && i < parameterTypes.length; i++) {
   if (i > 0) {
    output.append(", ");
   }
   // Class.getName gives array types in their binary form, so byte[] prints as "[B".
   output.append(parameterTypes[i].getName());
  }
  return output.append(')').toString();
 }
}
