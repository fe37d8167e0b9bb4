/*
 * Declares how TableMapping entities are made, found and wrapped: created with or without an id,
 * looked up by primary key, or wrapped from one repository item or a collection of them. Create
 * and find report failure through checked exceptions, while the wrap methods declare none.
 */
package atg.epub.project.pv;

import atg.epub.project.TableMapping;
import atg.epub.project.TableMappingHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home of TableMapping items; redeclares TableMappingHome's members.
 */
public interface TableMappingHome_PV
  extends TableMappingHome
{
  public TableMapping create()
    throws CreateException, EJBException;

  public TableMapping create(String pId)
    throws CreateException, EJBException;

  public TableMapping findByPrimaryKey(String pKey)
    throws FinderException, EJBException;

  public Collection wrapRepositoryItems(Collection pItems);

  public TableMapping wrapRepositoryItem(RepositoryItem pItem);

}
