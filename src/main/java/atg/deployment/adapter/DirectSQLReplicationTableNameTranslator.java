package atg.deployment.adapter;

import atg.deployment.server.topology.OnlineTableMapping;
import atg.deployment.server.topology.SwitchTableMapping;
import atg.deployment.server.topology.TableMapping;
import atg.versionmanager.TableNameTranslator;

/**
 * This class is responsible for translating table names based on a TableMapping object.
 * There is one DirectSQLReplicationTableNameTranslator created per data source.
 * 
 */
public class DirectSQLReplicationTableNameTranslator  implements TableNameTranslator
{
//---------------------------------------
// constants
//---------------------------------------
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DirectSQLReplicationTableNameTranslator.java#3 $$Change: 1174377 $";

  //-----------------------------------------
  // members
  //-----------------------------------------
  private final TableMapping mTableMapping; 
  private final String mDataSourceName;
  //-----------------------------------------
  
  /**
   * This is the only way to create
   * DirectSQLReplicationTableNameTranslator class objects.
   * 
   * @param pTableMapping - the TableMapping containing information
   *                        about prefixes/suffixes to be appended
   *                        to a input (source) table name.
   * @param pDataSourceName - the name of the data source the
   *                          translated table names are meant for.
   * @return - the data source appropriate DirectSQLReplicationTableNameTranslator
   *           object.
   */
  public static TableNameTranslator createDirectSQLReplicationTableNameTranslator
    ( TableMapping pTableMapping, String pDataSourceName ) 
  {
    return new DirectSQLReplicationTableNameTranslator( pTableMapping, pDataSourceName );  
  }
  
  //-----------------------------------------
  
  /**
   * Hidden constructor; use the static factory method instead.
   */
  private DirectSQLReplicationTableNameTranslator 
    ( TableMapping pTableMapping, String pDataSourceName ) 
  {
    mTableMapping = pTableMapping;
    mDataSourceName = pDataSourceName;
  }
  //-----------------------------------------

  /**
   * Provide accessor for the TableMapping property. 
   * 
   * @return the table mapping
   */
  public TableMapping getTableMapping() {
    return mTableMapping;
  }

  /**
   * Provide accessor for the DataSourceName property.
   * 
   * @return the data source name
   */
  public String getDataSourceName() {
    return mDataSourceName;
  }
  
  /**
   * @see atg.versionmanager.TableNameTranslator#translateTableName(java.lang.String)
   */
  public String translateTableName(String pSourceTableName)
  {
    // Only SwitchTableMapping and OnlineTableMapping produce a name. Any other mapping type, or a
    // switch mapping naming neither data source, falls through to null.
    if (getTableMapping() instanceof SwitchTableMapping) 
    {
      SwitchTableMapping switchTableMapping = (SwitchTableMapping) getTableMapping(); 
      
      // The first data source is tested before the second, so if both names are equal the first
      // prefix and suffix win. A null data source name throws NullPointerException here.
      if (getDataSourceName().equals(switchTableMapping.getFirstDatasourceName()))
      {
        // A null prefix or suffix adds nothing. For example, prefix "A_", suffix null and source
        // "ITEM" give "A_ITEM".
        return (switchTableMapping.getFirstPrefix() == null ? "" : switchTableMapping.getFirstPrefix()) + 
               pSourceTableName +
               (switchTableMapping.getFirstSuffix() == null ? "" : switchTableMapping.getFirstSuffix());
      }
      else if (getDataSourceName().equals(switchTableMapping.getSecondDatasourceName()))
      {
        return (switchTableMapping.getSecondPrefix() == null ? "" : switchTableMapping.getSecondPrefix()) + 
               pSourceTableName +
               (switchTableMapping.getSecondSuffix() == null ? "" : switchTableMapping.getSecondSuffix());
      }
    }
    else if (getTableMapping() instanceof OnlineTableMapping) 
    {
      OnlineTableMapping onlineTableMapping = (OnlineTableMapping) getTableMapping(); 
      
      // An online mapping ignores the data source name, so every data source gets the same prefix
      // and suffix.
      return (onlineTableMapping.getPrefix() == null ? "" : onlineTableMapping.getPrefix()) + 
             pSourceTableName + 
             (onlineTableMapping.getSuffix() == null ? "" : onlineTableMapping.getSuffix());
    }

    // Null means no mapping applies, not that the name is unchanged.
    return null;
  }
  //-----------------------------------------
}
//-----------------------------------------------------
// end DirectSQLReplicationTableNameTranslator class
//-----------------------------------------------------
