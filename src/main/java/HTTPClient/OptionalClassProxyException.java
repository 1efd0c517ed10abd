package HTTPClient;

/**
 * An exception occurred while trying to execute on the proxied object.
 */
public class OptionalClassProxyException extends RuntimeException {
 /**
  * Only ever assigned from a constructor argument. Every constructor requires it, so the
  * initializer here never remains in effect.
  */
 private boolean wasProxyInvalid = false;
 /**
  *
  * @param wasProxyInvalid true if the optional proxy has been made invalid.
  */
 public OptionalClassProxyException(boolean wasProxyInvalid) {
  super();
  this.wasProxyInvalid = wasProxyInvalid;
 }
 /**
  *
  * @param wasProxyInvalid true if the optional proxy has been made invalid.
  */
 public OptionalClassProxyException(String message, boolean wasProxyInvalid) {
  super(message);
  this.wasProxyInvalid = wasProxyInvalid;
 }
 /**
  * @param wasProxyInvalid true if the optional proxy has been made invalid.
  */
 public OptionalClassProxyException(Throwable cause, boolean wasProxyInvalid) {
  super(cause);
  this.wasProxyInvalid = wasProxyInvalid;
 }
 /**
  * @param wasProxyInvalid true if the optional proxy has been made invalid.
  */
 public OptionalClassProxyException(String message, Throwable cause, boolean wasProxyInvalid) {
  super(message, cause);
  this.wasProxyInvalid = wasProxyInvalid;
 }
 /** Returns whether the calling optional class had to be made invalid.
   * @return true if the optional class was marked invalid.
   */
 public boolean isWasProxyInvalid() { return wasProxyInvalid; }
}
