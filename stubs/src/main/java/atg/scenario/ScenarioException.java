// Stand-in for the host platform's ScenarioException: a failure of the scenario engine, declared by
// the desktop client's remote calls.
package atg.scenario;

public class ScenarioException extends Exception {
  public ScenarioException(String pMessage) {
    super(pMessage);
  }
}
