/*
 * Gives HTTPClient classes their java.util.logging loggers by name.
 */
package HTTPClient;

import java.util.logging.Logger;

/**
 * Hands out the loggers of HTTPClient, so that the diagnostics of its classes reach
 * whatever handlers a user sets on the loggers of those names.
 */
final class HttpClientLoggerFactory {
 /**
  * Gets the logger of the given name.
  * @param name the logger's name, usually the name of the class that logs.
  * @return the <CODE>java.util.logging</CODE> logger of that name.
  */
 static Logger getLogger(String name) {
  // The same name always yields the same logger, so handlers set on it see these records.
  return Logger.getLogger(name);
 }
}
