/*
 * Declares how TransportDef entities are made, found and wrapped: created with or without an id,
 * looked up by primary key, or wrapped from one repository item or a collection of them. Create
 * and find report failure through checked exceptions; the wrap methods declare none.
 */
package atg.epub.project.pv;

import atg.epub.project.TransportDef;
import atg.epub.project.TransportDefHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home of TransportDef items; redeclares TransportDefHome's members.
 */
public interface TransportDefHome_PV
  extends TransportDefHome
{
  public TransportDef create()
    throws CreateException, EJBException;

  public TransportDef create(String pId)
    throws CreateException, EJBException;

  public TransportDef findByPrimaryKey(String pKey)
    throws FinderException, EJBException;

  public Collection wrapRepositoryItems(Collection pItems);

  public TransportDef wrapRepositoryItem(RepositoryItem pItem);

}
