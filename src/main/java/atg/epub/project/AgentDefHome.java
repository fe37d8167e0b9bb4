package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * The local home for  bean AgentDef.  It
 * defines create and find methods for the bean.
 */

public interface AgentDefHome extends javax.ejb.EJBLocalHome {
public AgentDef create()  throws javax.ejb.CreateException, javax.ejb.EJBException;

public AgentDef create(String id)  throws javax.ejb.CreateException, javax.ejb.EJBException;

public AgentDef findByPrimaryKey(String primaryKey) throws javax.ejb.FinderException, javax.ejb.EJBException;

/**
 * Takes and returns a raw Collection, so element types are not checked at compile time and callers
 * cast each element.
 */
Collection wrapRepositoryItems(Collection items);

AgentDef wrapRepositoryItem(RepositoryItem item);

}
