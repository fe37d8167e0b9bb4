// Stand-in for the host platform's NameResolver: finds a component by its name.
package atg.naming;

public interface NameResolver {
  public Object resolveName(String pName);
}
