package atg.epub.loader;

import atg.repository.loader.BaseTypeMapper;
import atg.repository.loader.TypeMapping;
import atg.repository.loader.UnknownTypeMappingException;

import java.io.File;

/**
 * Type mapper for publishing loads. Provides no mappings of its own.
 */
public class PublishingTypeMapper
  extends BaseTypeMapper
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/loader/PublishingTypeMapper.java#3 $$Change: 1174377 $";

  public PublishingTypeMapper()
  {
    super();
  }

  /**
   * Returns null for every identifier, so callers must treat null as "no mapping". The declared
   * UnknownTypeMappingException is never thrown here.
   */
  public TypeMapping getMapping(String mappingIdentifier)
    throws UnknownTypeMappingException
  {
    return null;
  }

  /**
   * This method is used to get a TypeMapping object. Always returns null.
   */
  public TypeMapping getMapping(File pDocument)
    throws UnknownTypeMappingException
  {
   return null;
  }
}
