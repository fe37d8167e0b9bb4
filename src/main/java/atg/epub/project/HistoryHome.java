/*
 * Local EJB home for History objects: it creates one with or without an explicit id, looks one up
 * by primary key, or wraps existing repository items, singly or as a collection, as History
 * objects.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HistoryHome
  extends EJBLocalHome
{
  History create()
    throws CreateException, EJBException;

  History create(String pHistoryId)
    throws CreateException, EJBException;

  
  History findByPrimaryKey(String pHistoryId)
    throws FinderException, EJBException;

  
  Collection wrapRepositoryItems(Collection pRepositoryItems);
  History wrapRepositoryItem(RepositoryItem pRepositoryItem);  
}
