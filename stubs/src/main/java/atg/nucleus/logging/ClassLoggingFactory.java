// Stand-in for the host platform's ClassLoggingFactory: hands out one logger per class, writing to standard error.
package atg.nucleus.logging;

import atg.nucleus.GenericService;
import java.util.HashMap;
import java.util.Map;

public class ClassLoggingFactory {
  private static final ClassLoggingFactory sFactory = new ClassLoggingFactory();
  private final Map<String, ApplicationLogging> mLoggers = new HashMap<String, ApplicationLogging>();

  public static ClassLoggingFactory getFactory() {
    return sFactory;
  }

  public synchronized ApplicationLogging getLoggerForClass(Class pClass) {
    ApplicationLogging logger = mLoggers.get(pClass.getName());
    if (logger == null) {
      GenericService service = new GenericService();
      service.setAbsoluteName(pClass.getName());
      logger = service;
      mLoggers.put(pClass.getName(), logger);
    }
    return logger;
  }
}
