/*
 * Home contract for History entries: creation with or without an id, lookup by primary key, and
 * wrapping one or many repository items as History values.
 */
package atg.epub.project.pv;

import atg.epub.project.History;
import atg.epub.project.HistoryHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

public interface HistoryHome_PV
  extends HistoryHome
{
  public History create()
    throws CreateException, EJBException;


  public History create(String pId)
    throws CreateException, EJBException;


  public History findByPrimaryKey(String pKey)
    throws FinderException, EJBException;


  public History wrapRepositoryItem(RepositoryItem pItem);


  public Collection wrapRepositoryItems(Collection pItems);


}
