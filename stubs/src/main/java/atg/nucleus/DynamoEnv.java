// Stand-in for the host platform's DynamoEnv: the server's data folder (system property
// atg.dynamo.data-dir, else "data") and its environment properties (system properties).
package atg.nucleus;

public class DynamoEnv {
  public static String getDataDir() {
    return System.getProperty("atg.dynamo.data-dir", "data");
  }

  public static String getProperty(String pName) {
    return System.getProperty(pName);
  }
}
