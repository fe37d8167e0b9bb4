package atg.epub.project;

import atg.datamodel.DataModelException;

/**
 * The static method 'initialize' initializes the publishing entity homes.
 */
public class InitializeDataModel
{
  public static void initialize()
    throws DataModelException
  {
    // All work is delegated to EPubHomes, and a DataModelException propagates unchanged.
    EPubHomes.initialize();
  }
}
