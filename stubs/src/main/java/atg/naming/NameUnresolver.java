// Stand-in for the host platform's NameUnresolver: finds the name of a component.
package atg.naming;

public interface NameUnresolver {
  public String unresolveName(Object pComponent);
}
