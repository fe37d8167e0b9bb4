// Stand-in for the host platform's WebAppListener: told of web applications being registered.
package atg.service.webappregistry;

import java.util.EventListener;

public interface WebAppListener extends EventListener {
  void receiveEvent(WebAppEvent pEvent);
}
