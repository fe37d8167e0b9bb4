// Stand-in for the host platform's ChangeFinder: finds the change from one object to another.
package atg.diff;

public interface ChangeFinder {
  Change difference(Object pFrom, Object pTo);
}
