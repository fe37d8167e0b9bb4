/*
 * Home contract for OnlineTableMapping objects: creating one with or without an id, finding one by
 * primary key, and wrapping repository items, singly or as a Collection, into OnlineTableMapping
 * values.
 */
package atg.epub.project.pv;

import atg.epub.project.OnlineTableMapping;
import atg.epub.project.OnlineTableMappingHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface OnlineTableMappingHome_PV
  extends OnlineTableMappingHome
{
  public OnlineTableMapping create()
    throws CreateException, EJBException;


  public OnlineTableMapping create(String pId)
    throws CreateException, EJBException;


  public OnlineTableMapping findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  public OnlineTableMapping wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


}
