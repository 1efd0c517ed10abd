package HTTPClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class is used as a base-class for "proxy" classes that
 * implement the <EM>optional</EM> third-party features of HTTPClient.
 * The optional features require libraries that some environments might
 * not have. Problems arise if HTTPClient is required in an
 * environment in which the third-party libraries are not available.
 * Since we would like to be able to use HTTPClient in such environments
 * (especially to use the core functionality of the library),
 * we want to make sure that the third-party libraries are not referenced
 * unless we need to use one of the optional features.
 * <p>
 * Briefly, to make this work, we must do several things.
 * <ul>
 *   <li> If the object importing classes needs to be instantiated,
 *        we can't let it be designed to extend the proxied-class, or
 *        else we couldn't instantiate it unless the proxied class is
 *        available.
 *   <li> Proxied classes should be initialized and used via reflection,
 *        because static references to proxied
 *        classes will cause 'class not found' errors at runtime if
 *        the proxied class is not available.
 *   <li> References to proxied classes should be done lazily - when
 *        we are sure that the proxied object needs to be
 *        initialized. This is because the proxied class may be optional
 *        (and thus may not be available at runtime).
 * </ul>
 */
abstract class OptionalClassProxy {
 // statics
 private static Logger logger = HttpClientLoggerFactory.getLogger(OptionalClassProxy.class.getName());
 /**
  * Set once by a constructor and not reassigned afterwards. Both instantiating constructors leave
  * it non-null: the wrapping one rejects null, and newInstance either returns an object or throws.
  */
 private Object proxiedObject = null;
 /**
  * When false, every proxy reports invalid even if its class loaded. The validProxiesMap entries
  * are kept, so setting it back to true restores them without loading again.
  */
 private static boolean isAllEnabled = true;
 /** Indicates if a proxy is valid, see {@link #loadClass(ProxyMetaData,MethodValidator,URL,boolean) loadClass}. */
 protected static final boolean IS_VALID = true;
 /** Indicates if any exception thrown during
   * {@link #loadClass(ProxyMetaData,MethodValidator,URL,boolean) loadClass}
   * processing should be silently swallowed.
   */
 protected static final boolean SILENTLY = true;
 /** Indicates if a returned object to
   * {@link #invokeMethod(ProxyMetaData,Method,Object[],Class) invokeMethod}
   * can be null.
   */
 protected static final boolean NULL_OK = true;
 // caches of the class loaders per URL and of the valid proxied classes
 private static Hashtable url_to_classLoader_map = new Hashtable(10);
 /**
  * Maps a proxy subclass to its loaded and validated proxied class. An entry means "valid".
  * Entries are only ever added. A failed load stores nothing, so the next loadClass call tries
  * again.
  */
 private static Hashtable validProxiesMap = new Hashtable(10);
 /** Class used to validate a method of a proxied optional class.
   * @see #loadClass(ProxyMetaData,MethodValidator,URL,boolean)
   */
 abstract static class MethodValidator {
  /** Use this to confirm that a proxied class has a required method.
    * Returns normally (without throwing an exception) if the method
    * is valid.
    * @param proxiedClass the validated proxied class (already loaded).
    * @throws Exception if the method is not valid.
    */
  public abstract void validate(Class proxiedClass) throws Exception;
 }
 /** Meta-data about an optional proxy.
   */
 public static class ProxyMetaData {
  private Class proxySubclass;
  private String proxiedClassName;
  /** Instantiates this class.
    * @param proxySubclass The derived proxy subclass of OptionalClassProxy.
    * @param proxiedClassName The proxied class name (the name of the optional class).
    */
  public ProxyMetaData(Class proxySubclass, String proxiedClassName) {
   if (null == proxySubclass) {
    throw new IllegalArgumentException("Non-null proxy subclass expected.");
   }
   if (null == proxiedClassName || "".equals(proxiedClassName)) {
    throw new IllegalArgumentException("Non-null and non-empty proxied-class name expected.");
   }
   this.proxySubclass = proxySubclass;
   this.proxiedClassName = proxiedClassName;
  }

  /** Gets the proxy subclass.
    * @return proxy subclass.
    */
  public final Class getProxySubclass() { return proxySubclass; }
  /** Gets the name of the proxied class (the name of the optional class).
    * @return proxied class name
    */
  public final String getProxiedClassName() { return proxiedClassName; }
  /** Test if a proxy at runtime is valid.
    * @return true if the proxy is valid
    * @see OptionalClassProxy#isValid(Class)
    */
  public final boolean isValid() { return OptionalClassProxy.isValid(proxySubclass); }
  /** Determine if the given <CODE>testObject</CODE> is an instance
    * of the proxied class.
    * @param testObject the maybe instance of the proxied class.
    * @return true if the <CODE>testObject</CODE> is an instance of the proxied class.
    * @throws OptionalClassProxyException if the proxy subclass is not valid.
    * @see OptionalClassProxy#isInstance(Class,Object)
    */
  public final boolean isInstance(Object testObject) {
   // Throws OptionalClassProxyException rather than returning false when the proxy is not valid.
   return OptionalClassProxy.isInstance(proxySubclass, testObject);
  }
  /** Get the proxied class object.
    * @return the proxied class object.
    * @throws IllegalArgumentException if an unexpected null
    *   <CODE>proxySubclass</CODE> is passed.
    * @throws OptionalClassProxyException if the proxy subclass is not
    * valid (see {@link #isValid}).
    */
  public final Class getProxiedClass()
    throws IllegalArgumentException, OptionalClassProxyException {
   return OptionalClassProxy.getProxiedClass(proxySubclass);
  }
 }
 /**
  * One URLClassLoader per jar URL. Classes from the same jar then share a loader, so their Class
  * objects compare equal across proxies.
  */
 private static URLClassLoader getUrlClassloader(URL urlClassesJar) {
  if (null == urlClassesJar) {
   throw new IllegalArgumentException("Non-null URL object expected.");
  }
  URLClassLoader urlClassesClassLoader = (URLClassLoader) url_to_classLoader_map.get(urlClassesJar);
  if (null == urlClassesClassLoader) {
   // this is needed so only one thread instantiates a given URLClassLoader object.
   synchronized (url_to_classLoader_map) {
    // Checked again under the lock because another thread may have created and stored a loader
    // between the first lookup and acquiring the lock.
    urlClassesClassLoader = (URLClassLoader) url_to_classLoader_map.get(urlClassesJar);
    if (null == urlClassesClassLoader) {
     urlClassesClassLoader = Util.newPrivilegedURLClassLoader(new URL[]{urlClassesJar});
     url_to_classLoader_map.put(urlClassesJar, urlClassesClassLoader);
    }
   }
  }
  return urlClassesClassLoader;
 }

 /**
  * Get previously stored valid proxied class.
  * @param proxySubclass The class subclassing OptionalClassProxy.
  * @return previously stored valid proxied class, or null if there was
  *  no previous call to <CODE>setValidProxy</CODE> for the given proxy subclass.
  * @throws IllegalArgumentException If <CODE>proxySubclass</CODE> is null.
  * @see #setValidProxy(Class,Class)
  */
 private static Class getValidProxy(Class proxySubclass) {
  if (null == proxySubclass) {
   throw new IllegalArgumentException("Non-null proxy subclass expected.");
  }
  return (Class) validProxiesMap.get(proxySubclass);
 }

 /**
  * Store a valid proxied class, so it can be used in future calls.
  * @param proxySubclass The class subclassing OptionalClassProxy.
  * @param proxiedClass The validated (and loaded) proxied class.
  * @see #loadClass(ProxyMetaData,MethodValidator,URL,boolean)
  */
 private static void setValidProxy(Class proxySubclass, Class proxiedClass) {
  if (null == proxySubclass) {
   throw new IllegalArgumentException("Non-null proxy subclass expected.");
  }
  if (null == proxiedClass) {
   throw new IllegalArgumentException("Non-null proxied class expected.");
  }
  validProxiesMap.put(proxySubclass, proxiedClass);
 }

 /**
  * Load the optional class.
  * @param className the optional class to load.
  * @param contentJar The URL to load the className class from.
  *   Pass null to load with the class loader of this class.
  * @throws Exception if unable to load.
  */
 static Class loadClass(String className, URL contentJar) throws Exception {
  if (null == className || "".equals(className)) {
   throw new IllegalArgumentException("Non-null and non-empty className expected.");
  }
  // A null contentJar means the class is looked up wherever this class itself was loaded from.
  ClassLoader cl = null;
  if (null == contentJar) {
   cl =  OptionalClassProxy.class.getClassLoader();
  }
  else {
   // instantiating a ClassLoader is expensive - so cache it
   cl = getUrlClassloader(contentJar);
  }
  // getClassLoader() returns null for classes loaded by the bootstrap loader, hence the
  // context-loader fallback.
  if (null == cl) { // fall back to the thread's class loader
   cl = Thread.currentThread().getContextClassLoader();
  }
  // Throws ClassNotFoundException when the optional library is absent. The declaring
  // loadClass(ProxyMetaData,...) catches that as the normal "not installed" case.
  Class output = cl.loadClass(className);
  // ClassLoader.loadClass throws rather than returning null, so this only turns an unexpected null
  // into a message naming the class.
  if (null == output) {
   throw new NullPointerException("loadClass returned null for '" + className + "'.");
  }
  return output;
 }
 /** Loads the optional class specified by the given
   * <CODE>proxyMetaData</CODE> and, if successful, stores it as the valid
   * proxied class of the proxy subclass.
   * @param proxyMetaData meta data describing the proxy and proxied class.
   *        The name of the proxied class will be loaded.
   * @param methodValidator Used to validate that the loaded class
   *        implements specific methods that will be referenced by
   *        a subclass of this class.
   *        Pass null if no specific methods need to be
   *        validated (in which case this method will still
   *        attempt to load the class).
   * @param contentJar optional URL to load the class named by
   * <CODE>proxiedClassName</CODE> from.
   * Pass null to load from the normal locations.
   * @param silently Set to SILENTLY to swallow any problems creating the proxy.
   *  Set to false to have exceptions thrown to the caller.
   * @return IS_VALID if the proxy is valid (see {@link #isValid(Class)}).
   * @throws RuntimeException If the class cannot be loaded or validated and the
   *        <CODE>silently</CODE> argument is false.
   * @throws IllegalArgumentException If <CODE>proxyMetaData</CODE> is null.
   */
 protected static boolean loadClass(
   ProxyMetaData proxyMetaData,
   MethodValidator methodValidator,
   URL contentJar,
   boolean silently)
   throws RuntimeException, IllegalArgumentException {
  if (null == proxyMetaData) {
   throw new IllegalArgumentException("Non-null proxy meta data expected.");
  }
  // first see if class loading was previously done for
  // the proxy subclass. if so then nothing more to do.
  Class proxiedClass = OptionalClassProxy.getValidProxy(proxyMetaData.getProxySubclass());
  if (null == proxiedClass) {
   try {
    // load the class
    proxiedClass = loadClass(proxyMetaData.getProxiedClassName(), contentJar);
    if (null != methodValidator) {
     // The validator runs before caching, so a class missing a required method is never recorded
     // as valid.
     methodValidator.validate(proxiedClass);
    }
    // cache the valid proxied class for future calls
    setValidProxy(proxyMetaData.getProxySubclass(), proxiedClass);
   }
   catch (Exception e) {
    // this problem is expected when the optional class is used,
    // but is not available at runtime
    if (logger.isLoggable(Level.FINER)) {
     logger.log(Level.FINER, "Unable to initialize proxy for '" + proxyMetaData.getProxiedClassName() + "'.", e);
    }
    // When silent, the failure is only logged at FINER, and the isValid call below returns false.
    if (!silently) {
     throw new RuntimeException("Unable to initialize proxy for '" + proxyMetaData.getProxiedClassName() + "'.", e);
    }
   }
  }
  // Also false when optional features are disabled, even if the class loaded and validated.
  return isValid(proxyMetaData.getProxySubclass());
 }
 /**
  * Gets a method that will be accessed by a proxy object.
  * @param containingClass a class containing the method named by methodName.
  * @param methodName the name to the method to load Method object for.
  * @param methodFormalParameters the formal parameters of the method
  * @return the Method for the given methodName.
  * @throws Exception If the Method cannot be obtained.
  */
 protected static Method getMethod(final Class containingClass, final String methodName,
   final Class[] methodFormalParameters)
   throws Exception {
  if (null == containingClass) {
   throw new IllegalArgumentException("Non-null containingClass expected.");
  }
  if (null == methodName || "".equals(methodName)) {
   throw new IllegalArgumentException("Non-null, non-empty methodName expected.");
  }
  Method output = null;
  try {
   // run() can only throw NoSuchMethodException, which is what makes the cast in the catch below
   // hold.
   output = (Method) AccessController.doPrivileged(new PrivilegedExceptionAction() {
     public Object run() throws NoSuchMethodException {
      return containingClass.getMethod(methodName, methodFormalParameters);
     }
    });
  }
  catch (PrivilegedActionException e) {
   throw (NoSuchMethodException) e.getException();
  }

  // Class.getMethod throws rather than returning null, so this only reports an unexpected null
  // with the signature.
  if (null == output) {
   throw new NullPointerException("getMethod returned null for '"
     + Util.formatMethodSignature(methodName, methodFormalParameters) + "' of class '"
     + containingClass.getName() + "'.");
  }
  return output;
 }

 /**
  * Gets a constructor that will be accessed by a proxy object.
  * @param containingClass a class containing the constructor.
  * @param formalParameters the formal parameters of the constructor
  * @return the Constructor for the given formalParameters.
  * @throws Exception If the Constructor cannot be obtained.
  */
 protected static Constructor getConstructor(Class containingClass, Class[] formalParameters) throws Exception {
  if (null == containingClass) {
   throw new IllegalArgumentException("Non-null containingClass expected.");
  }
  // Only public constructors are found. A missing one raises NoSuchMethodException.
  Constructor output = containingClass.getConstructor(formalParameters);
  if (null == output) {
   throw new NullPointerException("getConstructor returned null for '"
     + Util.formatMethodSignature(containingClass.getName(), formalParameters) + "'.");
  }
  return output;
 }
 /**
  * Constructor for wrapping an already instantiated proxied object.
  * <p>
  * This method checks that the given proxiedObject is an instance of
  * the proxied class before storing it.
  * @param proxyMetaData describes the proxy.
  * @param proxiedObject a pre-instantiated object of the type named
  *   by {@link ProxyMetaData#getProxiedClassName()} to call methods on.
  * @throws IllegalArgumentException if an argument is null or
  *   the object is not an instance of the proxied class.
  * @throws OptionalClassProxyException if the proxy is not valid.
  * @see ProxyMetaData#isInstance(Object)
  */
 protected OptionalClassProxy(ProxyMetaData proxyMetaData, Object proxiedObject)
   throws OptionalClassProxyException, IllegalArgumentException {
  if (null == proxyMetaData) {
   throw new IllegalArgumentException("Non-null proxy meta data expected.");
  }
  if (null == proxiedObject) {
   throw new IllegalArgumentException("Expected proxiedObject to be a non-null instance of the proxied class '"
    + proxyMetaData.getProxiedClassName() + "'.");
  }
  // Throws OptionalClassProxyException before any type test if the proxy subclass was never loaded
  // successfully.
  if (!isInstance(proxyMetaData.getProxySubclass(), proxiedObject)) {
   throw new IllegalArgumentException("Given object is an instance of class '" + proxiedObject.getClass().getName()
    + "', which is not an instance of the proxied class '" + proxyMetaData.getProxiedClassName() + "'.");
  }
  this.proxiedObject = proxiedObject;
 }

 /**
  * Constructor that instantiates the proxied object with its empty constructor.
  * @param proxyMetaData describes the proxy.
  * @throws OptionalClassProxyException If <CODE>isValid(proxySubclass)</CODE> returns
  *  false or if instantiating the proxied class object
  * causes any exception.
  * @see ProxyMetaData#isValid()
  * @see #OptionalClassProxy(ProxyMetaData,Constructor,Object[])
  */
 protected OptionalClassProxy(ProxyMetaData proxyMetaData)
   throws OptionalClassProxyException, IllegalArgumentException {
  // A null constructor selects the proxied class's no-argument constructor. The parameter array is
  // then ignored.
  this(proxyMetaData, null, null);
 }

 /**
  * Constructor that instantiates the proxied object with the given constructor.
  * @param proxyMetaData describes the proxy.
  * @param proxiedClassConstructor The constructor for the proxied class to use to
  *        instantiate the proxied object.  If this is null, then the
  *        empty constructor for the proxied class will be called.
  * @param proxiedClassConstructorActualParameters If proxiedClassConstructor is not null
  *        then this defines the actual parameters that will be passed
  *        to call the proxiedClassConstructor.
  * @throws OptionalClassProxyException If <CODE>isValid()</CODE> returns
  *  false or if instantiating the proxied class object
  * causes any exception.
  * @throws IllegalArgumentException If <CODE>proxiedClassConstructor</CODE> is not
  *  declared by the proxied class.
  */
 protected OptionalClassProxy(ProxyMetaData proxyMetaData, Constructor proxiedClassConstructor,
   Object[] proxiedClassConstructorActualParameters)
   throws OptionalClassProxyException, IllegalArgumentException {
  // Must come first: getProxiedClass and newInstance are only meaningful once the proxied class
  // has been loaded.
  OptionalClassProxy.checkValid(proxyMetaData.getProxySubclass());
  Class proxiedClass = OptionalClassProxy.getProxiedClass(proxyMetaData.getProxySubclass());
  if (null != proxiedClassConstructor) {
   // Exact match only. A constructor inherited from, or declared by, any other class is rejected,
   // including one from a superclass.
   if (!proxiedClassConstructor.getDeclaringClass().equals(proxiedClass)) {
    throw new IllegalArgumentException("Constructor '" + proxiedClassConstructor.toString() 
      + "' is not declared by class '" + proxiedClass.getName() + "'.");
   }
  }
  // Only Exception is caught. An Error raised while constructing propagates unwrapped.
  try {
   if (null == proxiedClassConstructor) {
    // Needs an accessible no-argument constructor. Any exception its body throws is caught below
    // like any other failure.
    proxiedObject = proxiedClass.newInstance();
   }
   else {
    proxiedObject = proxiedClassConstructor.newInstance(proxiedClassConstructorActualParameters);
   }
  }
  catch (Exception e) {
   String message = "Unable to instantiate '" + proxiedClass.getName() + "'.";
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, message, e);
   }
   throw new OptionalClassProxyException(message, e, true);
  }
 }

 /**
  * Method used to call methods of proxied classes.
  * <P>
  * If the called method throws an exception, that exception is rethrown
  * to the caller.  Other reflection problems are wrapped in an
  * {@link OptionalClassProxyException}.
  * @param proxyMetaData the subclass-proxy meta-data.
  * @param method the method object corresponding to the method of the proxied
  *   class to call.  Passing null throws an <CODE>IllegalArgumentException</CODE>.
  * @param methodActualParameters the actual parameters for the method call.
  * @param expectedReturnType the expected return class type of the method.
  *   Pass <CODE>Void.TYPE</CODE> if the method does not have a return value.
  * @return the returned object if an exception was not thrown.
  * @throws Exception the exception that method throws, or
  *   an {@link OptionalClassProxyException} if the call could not be made
  *   or returned an object of an unexpected type.
  */
 protected final Object invokeMethod
   (ProxyMetaData proxyMetaData,
   Method method,
   Object[] methodActualParameters,
   Class expectedReturnType) throws Exception {
  // store these variables as temps, since they are needed in multiple places
  String methodName = null == method ? "" : method.getName();
  // Built before the argument checks so that failed checks are logged with the method name. It
  // stays empty when method is null.
  String logMessage = "invokeMethod: '" + methodName + "'. ";
  // Argument and validity failures are logged and rethrown unchanged (IllegalArgumentException or
  // OptionalClassProxyException), not wrapped.
  try {
   if (null == proxyMetaData) {
    throw new IllegalArgumentException("Non-null proxy meta data expected.");
   }
   if (null == method) {
    throw new IllegalArgumentException("Non-null method expected.");
   }
   if (null == expectedReturnType) {
    throw new IllegalArgumentException("Non-null expectedReturnType expected.");
   }
   OptionalClassProxy.checkValid(proxyMetaData.getProxySubclass());
  }
  catch (Exception e) {
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, logMessage, e);
   }
   throw e;
  }
  Object output = null;
  // the only way we can safely call a method on the optional class object
  // is if we use reflection.  this is because there's a chance the
  // optional class does not exist at runtime, and a 'static' call
  // will generate a NoClassDefFoundError.
  // For a static method, invoke ignores the target object.
  try {
   output = method.invoke(getProxiedObject(), methodActualParameters);
  }
  catch (InvocationTargetException e) {
   // proxied object threw an exception
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, logMessage, e);
   }
   // The target's own exception is rethrown so callers see exactly what the proxied code threw.
   // Only a non-Exception cause, such as an Error, leaves the InvocationTargetException as thrown.
   Throwable causeThrowable = null == e.getCause() ? e : e.getCause();
   if (causeThrowable instanceof Exception) {
    throw (Exception) causeThrowable;
   }
   else {
    throw e;
   }
  }
  catch (Exception e) {
   // other method or class problem
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, logMessage, e);
   }
   throw new OptionalClassProxyException(logMessage, e, true);
  }
  // NULL_OK means a null result is always accepted here, so only a type
  // mismatch fails. Primitive results come back boxed, so pass Integer.class rather than
  // Integer.TYPE for an int method.
  if (!isReturnedValid(NULL_OK, output, expectedReturnType, methodName)) {
   throw new OptionalClassProxyException(logMessage, true);
  }
  return output;
 }
 /**
  * Get the object that will be accessed by sub classes or other
  * dependent classes to execute on the proxied objects.
  * @return the proxied object.
  */
 protected final Object getProxiedObject() {
  return proxiedObject;
 }

 /**
  * Determines if objects of the concrete subclass may be instantiated and used.
  * This method returns true only if optional features are enabled and the
  * proxied class has been successfully loaded with a call to
  * {@link #loadClass(ProxyMetaData,MethodValidator,URL,boolean) loadClass}.
  * @param proxySubclass The derived proxy subclass of OptionalClassProxy.
  * @return true if the sub-class proxy is valid.
  * @throws IllegalArgumentException If an unexpected null
  *   <CODE>proxySubclass</CODE> is passed.
  */
 static boolean isValid(Class proxySubclass) throws IllegalArgumentException {
  // Checked before the null test, so while features are disabled even a null proxySubclass returns
  // false instead of throwing.
  if (!isAllEnabled()) {
   return false;
  }
  if (null == proxySubclass) {
   throw new IllegalArgumentException("Non-null proxy subclass expected.");
  }
  return (null != OptionalClassProxy.getValidProxy(proxySubclass));
 }
 /**
  * Get the proxied class object.
  * @param proxySubclass The derived proxy subclass of OptionalClassProxy.
  * @return the proxied class object.
  * @throws IllegalArgumentException If an unexpected null
  *   <CODE>proxySubclass</CODE> is passed.
  * @throws OptionalClassProxyException if the proxied class is invalid.
  */
 static Class getProxiedClass(Class proxySubclass) throws IllegalArgumentException, OptionalClassProxyException {
  // After this passes, the lookup below is non-null, because map entries are never removed.
  OptionalClassProxy.checkValid(proxySubclass);
  return OptionalClassProxy.getValidProxy(proxySubclass);
 }

 /**
  * Utility method used to confirm if the proxy class is valid, and if it
  * is not, construct and throw an {@link OptionalClassProxyException}
  * with that information.
  * @param proxySubclass The derived proxy subclass of OptionalClassProxy.
  * @throws OptionalClassProxyException the constructed exception.
  */
 protected static void checkValid(Class proxySubclass) throws OptionalClassProxyException, IllegalArgumentException {
  if (null == proxySubclass) {
   throw new IllegalArgumentException("Non-null proxy subclass expected.");
  }
  if (!(OptionalClassProxy.isValid(proxySubclass))) {
   // The same exception type is used whether the class never loaded or features are disabled; the
   // message does not tell the two apart.
   String message = "Called invalid OptionalClassProxy subclass '" + proxySubclass.getName() + "'.";
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, message);
   }
   throw new OptionalClassProxyException(message, false);
  }
 }
 /**
  * Determines if an object is an instance of the proxied class or not.
  * @param testObject the maybe instance of the proxied class.
  * @param proxySubclass the sub-class proxy that determines whether
  *  testObject is an instance of the proxied class
  * @return true if the object is an instance of the proxied class.
  * @throws OptionalClassProxyException If the proxy class is invalid.
  * @throws IllegalArgumentException If proxySubclass is null.
  */
 static boolean isInstance (Class proxySubclass, Object testObject)
   throws OptionalClassProxyException, IllegalArgumentException {
  // A null testObject yields false. An invalid proxy throws instead of returning false.
  Class proxiedClass = OptionalClassProxy.getProxiedClass(proxySubclass);
  return proxiedClass.isInstance(testObject);
 }

 /** Queries whether optional functionality is allowed or not.
   * @return true if all optional feature are enabled
   * @see #setAllEnabled(boolean)
   */
 protected static boolean isAllEnabled() {
  return isAllEnabled;
 }

 /**
  * Sets whether optional functionality is allowed or not.
  * <P>
  * When this property is set to false, all proxies are
  * considered invalid, so {@link OptionalClassProxy#isValid(Class)} and
  * {@link OptionalClassProxy#loadClass(ProxyMetaData,MethodValidator,URL,boolean)}
  * return false.  This can be used to turn off the optional features
  * of HTTPClient.
  * @param value the new value of the flag.
  * @return the previous value of the flag.
  */
 protected static boolean setAllEnabled(boolean value) {
  // The previous value is returned so a caller can disable temporarily and restore it afterwards.
  boolean oldIsAllEnabled = isAllEnabled;
  isAllEnabled = value;
  if (logger.isLoggable(Level.FINER)) {
   logger.log(Level.FINER, "OptionalClassProxy.setAllEnabled() set to '"
     + value + "', was '" + oldIsAllEnabled + "'.");
  }
  return oldIsAllEnabled;
 }
 /**
  * Used to determine if a particular returned object (which could
  * have been returned by a third-party feature) is actually usable.
  * @param isNullReturnedObjectOk whether a null returned object is accepted.
  * @param returnedObject the object returned from the proxiedClass code.
  * @param expectedClass the expected type of the returned object.
  * @param callingMethod the name of the method calling this one.
  * This is used for informational purposes for showing the formatted
  * log message.
  * @return true if the returned object is of the expected type (or an accepted null).
  * @throws IllegalArgumentException if the expectedClass is null or
  *  callingMethod is null or empty.
  */
 static boolean isReturnedValid(
   boolean isNullReturnedObjectOk,
   Object returnedObject, Class expectedClass, String callingMethod)
   throws IllegalArgumentException {
  if (null == expectedClass) {
   throw new IllegalArgumentException("Non-null expectedClass expected.");
  }
  if (null == callingMethod || "".equals(callingMethod)) {
   throw new IllegalArgumentException("Non-empty callingMethod expected.");
  }
  // Void.TYPE covers void methods, whose reflective invoke always returns null.
  if (null == returnedObject) {
   if (!(Void.TYPE.equals(expectedClass)) && !isNullReturnedObjectOk) {
    if (logger.isLoggable(Level.FINER)) {
     logger.log(Level.FINER,
       (callingMethod) + " expected non-null returned object.");
    }
    return false;
   }
  }
  else if (!(expectedClass.isInstance(returnedObject))) {
   if (logger.isLoggable(Level.FINER)) {
    logger.log(Level.FINER, (callingMethod) + " expected returned object of type '"
      + (expectedClass.getName()) + "', but returned object was of type '"
      + (returnedObject.getClass().getName()) + "'.");
   }
   return false;
  }
  return true;
 }
}
