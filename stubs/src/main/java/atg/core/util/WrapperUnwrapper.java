// Stand-in for the host platform's WrapperUnwrapper: turns stored values into the objects a wrapping collection shows, and back.
package atg.core.util;

public interface WrapperUnwrapper {
  Object wrap(Object pValue);

  Object unwrap(Object pValue);
}
