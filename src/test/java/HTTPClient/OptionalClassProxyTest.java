/*
 * Tests OptionalClassProxy through a public Target class loaded by name. Each test gives its own
 * proxy subclass to ProxyMetaData and then checks loadClass, class and instance queries, creating
 * or wrapping the proxied object, reflective calls, the global enable switch and logging. Two
 * tests change static state shared with other tests: the global switch and the logger level. Each
 * puts it back in a finally block.
 */
package HTTPClient;

import static HTTPClient.OptionalClassProxy.SILENTLY;
import static HTTPClient.OptionalClassProxy.getConstructor;
import static HTTPClient.OptionalClassProxy.getMethod;
import static HTTPClient.OptionalClassProxy.loadClass;
import static org.junit.Assert.*;

import HTTPClient.OptionalClassProxy.MethodValidator;
import HTTPClient.OptionalClassProxy.ProxyMetaData;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of {@link OptionalClassProxy}, each through proxy subclasses of its own,
 * since valid proxies are cached statically.
 */
public class OptionalClassProxyTest {
 /** The optional class the proxies stand for, loaded by name. */
 public static class Target {
  String text = "";
  public Target() {}
  public Target(String text) { this.text = text; }
  /**
   * Lets a test check how an exception thrown inside a proxied constructor is reported.
   */
  public Target(int bad) { throw new IllegalStateException("bad " + bad); }
  public String text() { return text; }
  public void nothing() {}
  public void fail() throws IOException { throw new IOException("target failed"); }
 }
 static final String TARGET = Target.class.getName();
 /**
  * Accepts any class with a no-argument text() method.
  */
 static final MethodValidator PASSING = new MethodValidator() {
  public void validate(Class proxiedClass) throws Exception { getMethod(proxiedClass, "text", null); }
 };
 /**
  * Rejects every class, to show when validation is skipped or repeated.
  */
 static final MethodValidator FAILING = new MethodValidator() {
  public void validate(Class proxiedClass) throws Exception { throw new NoSuchMethodException("refused"); }
 };
 static class LoadProxy extends OptionalClassProxy { LoadProxy(ProxyMetaData m) { super(m); } }
 static class MissingProxy extends OptionalClassProxy { MissingProxy(ProxyMetaData m) { super(m); } }
 static class RetryProxy extends OptionalClassProxy { RetryProxy(ProxyMetaData m) { super(m); } }
 static class JarProxy extends OptionalClassProxy { JarProxy(ProxyMetaData m) { super(m); } }
 static class OtherJarProxy extends OptionalClassProxy { OtherJarProxy(ProxyMetaData m) { super(m); } }
 static class AskProxy extends OptionalClassProxy { AskProxy(ProxyMetaData m) { super(m); } }
 static class SwitchProxy extends OptionalClassProxy { SwitchProxy(ProxyMetaData m) { super(m); } }
 static class LogProxy extends OptionalClassProxy { LogProxy(ProxyMetaData m) { super(m); } }
 static class CallProxy extends OptionalClassProxy { CallProxy(ProxyMetaData m, Object o) { super(m, o); } }
 static class CreateProxy extends OptionalClassProxy {
  CreateProxy(ProxyMetaData m) { super(m); }
  CreateProxy(ProxyMetaData m, Object o) { super(m, o); }
  CreateProxy(ProxyMetaData m, java.lang.reflect.Constructor c, Object[] a) { super(m, c, a); }
 }
 /**
  * The compiled class and the jar live here and are deleted after each test.
  */
 @Rule public TemporaryFolder folder = new TemporaryFolder();

 @Test public void loadsFromClassPathAndCachesOnlyValidClasses() {
  ProxyMetaData present = new ProxyMetaData(LoadProxy.class, TARGET);
  assertTrue(loadClass(present, PASSING, null, !SILENTLY));
  assertTrue(present.isValid());
  // FAILING would reject the class, but the cached valid result is returned without validating
  // again.
  assertTrue("cached, so not validated again", loadClass(present, FAILING, null, !SILENTLY));
  ProxyMetaData missing = new ProxyMetaData(MissingProxy.class, "no.such.Optional");
  assertFalse(loadClass(missing, null, null, SILENTLY));
  // Without SILENTLY the ClassNotFoundException comes back as the cause of a RuntimeException.
  try { loadClass(missing, null, null, !SILENTLY); fail(); }
  catch (RuntimeException e) { assertTrue(e.getCause() instanceof ClassNotFoundException); }
  ProxyMetaData retried = new ProxyMetaData(RetryProxy.class, TARGET);
  // A failed validation is not cached, so the later loadClass with PASSING validates again and
  // succeeds.
  assertFalse(loadClass(retried, FAILING, null, SILENTLY));
  assertFalse(retried.isValid());
  assertTrue(loadClass(retried, PASSING, null, SILENTLY));
 }

 @Test public void loadsFromJarUrlWithOneLoaderPerUrl() throws Exception {
  File dir = folder.getRoot();
  File source = new File(dir, "JarOnly.java");
  Files.write(source.toPath(), "public class JarOnly {}".getBytes("UTF-8"));
  // getSystemJavaCompiler needs a JDK, and run returns 0 when compiling succeeds.
  assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()));
  File jar = new File(dir, "optional.jar");
  try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
   // An entry at the jar root puts JarOnly in the default package, matching the bare class name
   // below.
   out.putNextEntry(new JarEntry("JarOnly.class"));
   out.write(Files.readAllBytes(new File(dir, "JarOnly.class").toPath()));
  }
  URL url = jar.toURI().toURL();
  ProxyMetaData first = new ProxyMetaData(JarProxy.class, "JarOnly");
  ProxyMetaData second = new ProxyMetaData(OtherJarProxy.class, "JarOnly");
  assertTrue(loadClass(first, null, url, !SILENTLY));
  assertTrue(loadClass(second, null, url, !SILENTLY));
  // Classes from two loaders would differ even with the same name and bytes, so sameness shows
  // both proxies used one loader for the URL.
  assertSame(first.getProxiedClass(), second.getProxiedClass());
 }

 @Test public void asksForProxiedClassAndInstances() {
  ProxyMetaData meta = new ProxyMetaData(AskProxy.class, TARGET);
  // Both queries throw until loadClass has succeeded for this metadata.
  try { meta.getProxiedClass(); fail(); } catch (OptionalClassProxyException expected) {}
  try { meta.isInstance(new Target()); fail(); } catch (OptionalClassProxyException expected) {}
  assertTrue(loadClass(meta, null, null, !SILENTLY));
  assertSame(Target.class, meta.getProxiedClass());
  assertTrue(meta.isInstance(new Target()));
  assertFalse(meta.isInstance("text"));
  assertFalse(meta.isInstance(null));
 }

 @Test public void createsOrWrapsTheProxiedObject() throws Exception {
  ProxyMetaData meta = new ProxyMetaData(CreateProxy.class, TARGET);
  assertTrue(loadClass(meta, null, null, !SILENTLY));
  // The metadata-only constructor uses Target's no-argument constructor, which leaves text at "".
  assertEquals("", ((Target) new CreateProxy(meta).getProxiedObject()).text);
  Object[] given = {"given"};
  assertEquals("given", ((Target) new CreateProxy(meta,
    getConstructor(Target.class, new Class[]{String.class}), given).getProxiedObject()).text);
  // A constructor of a class other than the proxied one is rejected.
  try { new CreateProxy(meta, getConstructor(Object.class, null), null); fail(); }
  catch (IllegalArgumentException expected) {}
  Target target = new Target();
  assertSame(target, new CreateProxy(meta, target).getProxiedObject());
  // A wrapped object must be an instance of the proxied class.
  try { new CreateProxy(meta, "text"); fail(); } catch (IllegalArgumentException expected) {}
  try { new CreateProxy(meta, getConstructor(Target.class, new Class[]{Integer.TYPE}), new Object[]{1}); fail(); }
  catch (OptionalClassProxyException e) { assertTrue(e.getCause().getCause() instanceof IllegalStateException); }
 }

 @Test public void callsProxiedMethods() throws Exception {
  ProxyMetaData meta = new ProxyMetaData(CallProxy.class, TARGET);
  assertTrue(loadClass(meta, null, null, !SILENTLY));
  CallProxy proxy = new CallProxy(meta, new Target("called"));
  Method text = getMethod(meta.getProxiedClass(), "text", null);
  assertEquals("called", proxy.invokeMethod(meta, text, null, String.class));
  // The declared result type is checked, so Integer.class for a String result throws.
  try { proxy.invokeMethod(meta, text, null, Integer.class); fail(); }
  catch (OptionalClassProxyException expected) {}
  assertNull(proxy.invokeMethod(meta, getMethod(Target.class, "nothing", null), null, Void.TYPE));
  // A checked exception from the target reaches the caller as itself, not wrapped.
  try { proxy.invokeMethod(meta, getMethod(Target.class, "fail", null), null, Void.TYPE); fail(); }
  catch (IOException e) { assertEquals("target failed", e.getMessage()); }
  try { getMethod(Target.class, "absent", null); fail(); } catch (NoSuchMethodException expected) {}
 }

 @Test public void switchesAllOptionalFeaturesOffAndOn() throws Exception {
  ProxyMetaData meta = new ProxyMetaData(SwitchProxy.class, TARGET);
  assertTrue(loadClass(meta, null, null, !SILENTLY));
  SwitchProxy proxy = new SwitchProxy(meta);
  try {
   // setAllEnabled returns the previous state: true here, false when switching back on below.
   assertTrue(OptionalClassProxy.setAllEnabled(false));
   assertFalse(meta.isValid());
   // While disabled, even a class already cached as valid does not load.
   assertFalse(loadClass(meta, null, null, !SILENTLY));
   try { proxy.invokeMethod(meta, getMethod(Target.class, "text", null), null, String.class); fail(); }
   catch (OptionalClassProxyException expected) {}
   assertFalse(OptionalClassProxy.setAllEnabled(true));
   // Enabling again restores the cached proxy without reloading.
   assertTrue(meta.isValid());
  }
  finally {
   // Restoring the global switch keeps a failed assertion from disabling proxies in other tests.
   OptionalClassProxy.setAllEnabled(true);
  }
 }

 @Test public void logsFailedLoadsAtFiner() {
  final List records = new ArrayList();
  Handler handler = new Handler() {
   public void publish(LogRecord record) { records.add(record); }
   public void flush() {}
   public void close() {}
  };
  Logger logger = Logger.getLogger("HTTPClient.OptionalClassProxy");
  Level level = logger.getLevel();
  // FINER must be enabled on the logger, or records at that level are dropped before reaching the
  // handler.
  logger.setLevel(Level.FINER);
  logger.addHandler(handler);
  try {
   // SILENTLY suppresses the exception but still logs the failure.
   assertFalse(loadClass(new ProxyMetaData(LogProxy.class, "no.such.Logged"), null, null, SILENTLY));
  }
  finally {
   logger.removeHandler(handler);
   logger.setLevel(level);
  }
  // If nothing was logged, get(0) throws and the test fails.
  LogRecord record = (LogRecord) records.get(0);
  assertTrue(record.getMessage().contains("no.such.Logged"));
  assertTrue(record.getThrown() instanceof ClassNotFoundException);
 }
}
