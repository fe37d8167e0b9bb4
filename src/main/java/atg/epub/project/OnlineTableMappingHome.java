/*
 * Local EJB home for OnlineTableMapping: creates one with or without a given table mapping ID,
 * finds one by that ID, and wraps repository items as mappings.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface OnlineTableMappingHome extends EJBLocalHome
{
  OnlineTableMapping create()
    throws CreateException, EJBException;

  OnlineTableMapping create(String pTableMappingId)
    throws CreateException, EJBException;

  OnlineTableMapping findByPrimaryKey(String pTableMappingId)
    throws FinderException, EJBException;

  /**
   * Uses raw Collections, so element types go unchecked at compile time.
   */
  Collection wrapRepositoryItems(Collection pItems);
  
  OnlineTableMapping wrapRepositoryItem(RepositoryItem pItem);
}
