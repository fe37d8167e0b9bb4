/*
 * Local EJB home for TopologyDef: callers get instances by creating one, with or without a chosen
 * id, or through finders that look up by key or id, take an offset and a limit over all
 * topologies, count them, or fetch the primary or surrogate topology. Finders declare
 * FinderException and creators CreateException, each alongside the unchecked EJBException.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public  interface TopologyDefHome
extends EJBLocalHome
{
  //-------------------------------------
  // Creator(s)
  //-------------------------------------
  public  TopologyDef create()
  throws CreateException, EJBException;

  //-------------------------------------
  // Creator(s)
  //-------------------------------------
  public  TopologyDef create(String pId)
  throws CreateException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  TopologyDef
  findByPrimaryKey(String pKey)
  throws FinderException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  Collection
  findAllTopologies(int pOffset, int pLimit)
  throws FinderException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  TopologyDef
  findById(String pId)
  throws FinderException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  int
  countOfAllTopologies()
  throws FinderException, EJBException;

  //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  TopologyDef
  findPrimary()
  throws FinderException, EJBException;

 //-------------------------------------
  // Finder(s)
  //-------------------------------------
  public  TopologyDef
  findSurrogate()
  throws FinderException, EJBException;

  /**
   * Bulk counterpart of wrapRepositoryItem, taking and returning a raw Collection; like it, this
   * declares no exceptions.
   */
  public  Collection wrapRepositoryItems(Collection pItems);
  /**
   * Maps an existing RepositoryItem to a TopologyDef directly, outside the creator and finder
   * methods, and declares no exceptions.
   */
  public  TopologyDef wrapRepositoryItem(RepositoryItem pItem);
}
