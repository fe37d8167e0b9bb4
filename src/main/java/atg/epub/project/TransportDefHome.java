/*
 * Local EJB home for TransportDef, declaring creators with or without a chosen id, a primary-key
 * finder, and methods that wrap repository items; unlike TopologyDefHome, it has no list, count or
 * primary finders.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public  interface TransportDefHome
extends EJBLocalHome
{
  //-------------------------------------
  // Creator(s)
  //-------------------------------------
  public  TransportDef create()
  throws CreateException, EJBException;

  //-------------------------------------
  // Creator(s)
  //-------------------------------------
  public  TransportDef create(String pId)
  throws CreateException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  TransportDef
  findByPrimaryKey(String pKey)
  throws FinderException, EJBException;

  /**
   * The wrap methods take repository items directly and declare no exceptions, unlike the creators
   * and the finder.
   */
  public  Collection wrapRepositoryItems(Collection pItems);
  public  TransportDef wrapRepositoryItem(RepositoryItem pItem);
}
