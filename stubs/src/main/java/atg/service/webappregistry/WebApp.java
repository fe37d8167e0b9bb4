// Stand-in for the host platform's WebApp: a web application known to the registry (name, context root, folder).
package atg.service.webappregistry;

public class WebApp {
  private final String mName;
  private final String mContextRoot;
  private final String mLocation;

  public WebApp(String pName, String pContextRoot, String pLocation) {
    mName = pName;
    mContextRoot = pContextRoot;
    mLocation = pLocation;
  }

  public String getName() {
    return mName;
  }

  public String getContextRoot() {
    return mContextRoot;
  }

  public String getLocation() {
    return mLocation;
  }

  public String toString() {
    return "WebApp(" + mName + ", " + mContextRoot + ", " + mLocation + ")";
  }
}
