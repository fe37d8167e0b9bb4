// Stand-in for the host platform's security Action: work run with a given user's identity.
package atg.security;

public interface Action {
  Object run() throws Exception;
}
