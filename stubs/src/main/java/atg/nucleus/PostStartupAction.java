// Stand-in for the host platform's PostStartupAction: a component that acts once the server has started.
package atg.nucleus;

public interface PostStartupAction {
  void performAction();
}
