/*
 * Loads a checksum-like class by name, from the class path or a jar, through OptionalClassProxy,
 * and uses it only if it loads and passes VALIDATOR. main must build the static metaData and call
 * loadClass before any ChecksumProxy exists, since the constructor and both methods read it.
 * Finally, setAllEnabled(false) turns even a loaded proxy invalid.
 */
package HTTPClient;

import java.io.File;
import java.net.URL;

/**
 * Plays the caller's part of {@link OptionalClassProxy}: a proxy for an optional,
 * checksum-shaped class, one with the methods <CODE>update(byte[])</CODE> and <CODE>getValue()</CODE>.
 * <p>
 * Arguments: <CODE>&lt;text&gt; [&lt;class-name&gt; [&lt;jar-file&gt;]]</CODE>; the class name
 * defaults to <CODE>java.util.zip.CRC32</CODE>.
 */
public class OptionalClassProxyExample {
 /** The proxy of the optional checksum class. */
 static class ChecksumProxy extends OptionalClassProxy {
  /** Describes this proxy; main sets it, since the proxied class name is an argument. */
  static ProxyMetaData metaData;
  /** Confirms the proxied class has the methods this proxy calls. */
  static final MethodValidator VALIDATOR = new MethodValidator() {
   // getMethod throws NoSuchMethodException for an absent method, so the load is reported as not
   // valid.
   public void validate(Class proxiedClass) throws Exception {
    getMethod(proxiedClass, "update", new Class[]{byte[].class});
    // A null parameter list stands for a method without parameters.
    getMethod(proxiedClass, "getValue", null);
   }
  };
  /** Creates the proxied object with its no-argument constructor. */
  ChecksumProxy() {
   super(metaData);
  }
  /**
   * Adds bytes to the checksum.
   * @param bytes the bytes to add.
   * @throws Exception what the proxied method throws.
   */
  void update(byte[] bytes) throws Exception {
   // Void.TYPE declares the void return, for which the call yields null.
   invokeMethod(metaData, getMethod(metaData.getProxiedClass(), "update", new Class[]{byte[].class}),
     new Object[]{bytes}, Void.TYPE);
  }
  /**
   * Gets the checksum.
   * @return the checksum's value.
   * @throws Exception what the proxied method throws.
   */
  Object getValue() throws Exception {
   // Object.class lets any non-void return type pass invokeMethod's check of the result type.
   return invokeMethod(metaData, getMethod(metaData.getProxiedClass(), "getValue", null), null, Object.class);
  }
 }

 /**
  * Loads the checksum class, prints the checksum of the text, then switches optional features off.
  * @param args <CODE>&lt;text&gt; [&lt;class-name&gt; [&lt;jar-file&gt;]]</CODE>
  * @throws Exception if the proxied class fails.
  */
 public static void main(String[] args) throws Exception {
  if (args.length < 1) {
   System.err.println("usage: OptionalClassProxyExample <text> [<class-name> [<jar-file>]]");
   // Exit code 2 marks a usage error, before any argument is read.
   System.exit(2);
  }
  String className = args.length > 1 ? args[1] : "java.util.zip.CRC32";
  // Going through toURI escapes characters such as spaces before the URL is formed.
  URL jar = args.length > 2 ? new File(args[2]).toURI().toURL() : null;
  ChecksumProxy.metaData = new OptionalClassProxy.ProxyMetaData(ChecksumProxy.class, className);
  // With SILENTLY a failed load returns false instead of throwing.
  boolean valid = OptionalClassProxy.loadClass(ChecksumProxy.metaData, ChecksumProxy.VALIDATOR, jar,
    OptionalClassProxy.SILENTLY);
  System.out.println("proxy of " + className + " valid: " + valid);
  if (valid) {
   ChecksumProxy checksum = new ChecksumProxy();
   // UTF-8 makes the checksum independent of the platform's default charset.
   checksum.update(args[0].getBytes("UTF-8"));
   System.out.println("getValue() of \"" + args[0] + "\": " + checksum.getValue());
  }
  else {
   System.out.println("the optional class " + className + " is not available");
  }
  OptionalClassProxy.setAllEnabled(false);
  System.out.println("after setAllEnabled(false), valid: " + ChecksumProxy.metaData.isValid());
 }
}
