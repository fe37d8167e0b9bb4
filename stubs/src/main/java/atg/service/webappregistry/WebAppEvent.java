// Stand-in for the host platform's WebAppEvent: tells that a web application was registered.
package atg.service.webappregistry;

import java.util.EventObject;

public class WebAppEvent extends EventObject {
  private final WebApp mWebApp;

  public WebAppEvent(Object pSource, WebApp pWebApp) {
    super(pSource);
    mWebApp = pWebApp;
  }

  public WebApp getWebApp() {
    return mWebApp;
  }
}
