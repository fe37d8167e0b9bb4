// Stand-in for the host platform's BaseTypeMapper: the base of a loader component that picks the
// type mapping for a file or a mapping name.
package atg.repository.loader;

import atg.nucleus.GenericService;
import java.io.File;

public abstract class BaseTypeMapper extends GenericService {
  public abstract TypeMapping getMapping(String pMappingIdentifier) throws UnknownTypeMappingException;

  public abstract TypeMapping getMapping(File pDocument) throws UnknownTypeMappingException;
}
