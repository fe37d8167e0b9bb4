/*
 * Serves as the repository-backed home for pendingDeployment items. A static initializer installs
 * a factory that wraps each RepositoryItem in a _PendingDeployment_ReposImpl. The constructor
 * looks up the repository and item descriptor and parses the RQL queries into static fields shared
 * by every instance. The create, find and remove methods pass these statics to RJSupport, which
 * runs the query or repository call and uses sFactory to turn the items it gets back into
 * PendingDeployment objects. The statics stay null until a home is constructed, and each later
 * construction reassigns them.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 *
 * This is the realization of the home for 
 * the object corresponding to 
 * the item-descriptor pendingDeployment.
 * It implements the abstract home class, and is used to implement the home for
 * the object in the case of a repository persistence layer.
 *
 **/
public class _PendingDeploymentHome_ReposImpl extends _PendingDeploymentHome_Impl {
    // ------------------------------------
    
    // spec version for deserialization
    private static final long serialVersionUID = 1L;
    
    /**
    * The repository that contains the item-descriptor.
    **/
    public static Repository sRepository;

    /**
    * The item-descriptor.
    **/
    public static RepositoryItemDescriptor sItemDescriptor;
    
    /**
    * The factory for implementation objects
    **/  
    public static RepositoryItemObjectFactory sFactory;

    // ------------------------------------
   static {
        // A null item is passed straight back as null, so a finder with no match and a null entry
        // in wrapRepositoryItems both give null instead of a wrapper. The second wrapper argument
        // is read from the item itself through isTransient().
        sFactory = new RepositoryItemObjectFactory() {
            public Object wrap (RepositoryItem item, boolean isNew)
            {
                
                if (item == null) {
                    return null;
                }
                return new _PendingDeployment_ReposImpl(
                    item, 
                    item.isTransient() 
                    );
            }
        };    }    
    
    // ------------------------------------

    static RqlStatement sFindById;
    /**
     * Each statement is parsed once in the constructor and run with positional parameters ?0, ?1
     * and so on, filled in order from the Object array that the matching finder builds.
     */
    static RqlStatement sFindCurrentDeployment;
    static RqlStatement sFindFirstDeploymentInQueue;
    static RqlStatement sFindLastDeploymentInQueue;
    static RqlStatement sFindScheduledDeploymentsAfterTime;

    // ------------------------------------

    _PendingDeploymentHome_ReposImpl () throws DataModelException
    {
         sRepository = 
            RJSupport.findRepository (
                "/atg/epub/SecuredPublishingRepository");
         // This lookup takes sRepository as an argument, so the repository must be resolved on the
         // line before it.
         sItemDescriptor = 
            RJSupport.findItemDescriptor 
                ("/atg/epub/SecuredPublishingRepository", sRepository, "pendingDeployment");

         sFindById = 
            RJSupport.parseRqlStatement (
                "id = ?0", 
                "byId", "pendingDeployment", "/atg/epub/SecuredPublishingRepository");
         // The current deployment for a target is the one whose status is neither 151 nor 152,
         // found with a single-result query.
         sFindCurrentDeployment = 
            RJSupport.parseRqlStatement (
                "targetID = ?0 AND status != 151 AND status != 152", 
                "currentDeployment", "pendingDeployment", "/atg/epub/SecuredPublishingRepository");
         // Queue entries are chained through previous and next, so the head of a target's
         // status-151 chain is the entry with no previous link.
         sFindFirstDeploymentInQueue = 
            RJSupport.parseRqlStatement (
                "targetID = ?0 and status = 151 and previous IS NULL", 
                "firstDeploymentInQueue", "pendingDeployment", "/atg/epub/SecuredPublishingRepository");
         // The tail of the same chain is the entry with no next link, the mirror of the
         // first-in-queue query.
         sFindLastDeploymentInQueue = 
            RJSupport.parseRqlStatement (
                "targetID = ?0 and status = 151 and next IS NULL", 
                "lastDeploymentInQueue", "pendingDeployment", "/atg/epub/SecuredPublishingRepository");
         // This selects status-152 entries whose deployTime is at or before ?1, earliest first,
         // and pages them with RANGE. For example, a start index of 10 and a count of 5 skip the
         // first 10 matches and return at most 5.
         sFindScheduledDeploymentsAfterTime = 
            RJSupport.parseRqlStatement (
                "targetID = ?0 AND deployTime <= ?1 AND status = 152 ORDER BY deployTime RANGE ?2 + ?3", 
                "scheduledDeploymentsAfterTime", "pendingDeployment", "/atg/epub/SecuredPublishingRepository");
    }

    // ----------------------------------
    
    public PendingDeployment create ()throws CreateException, EJBException
    {
        // The new pendingDeployment item is created through RJSupport and wrapped by sFactory
        // before it is cast to PendingDeployment.
        return (PendingDeployment) 
            RJSupport.createNewRepository (
                sRepository,
                "/atg/epub/SecuredPublishingRepository",
                "pendingDeployment",
                sFactory);
    }
    
    //-------------------------------------
    
    public PendingDeployment create (String pId)
        throws CreateException, EJBException
    {
        // This overload is the same as create(), except that the caller supplies the new item's
        // id.
        return (PendingDeployment) 
            RJSupport.createNewRepository (
                sRepository,
                "/atg/epub/SecuredPublishingRepository",
                "pendingDeployment",
                pId,
                sFactory);
    }
    
    //-------------------------------------
    
    public PendingDeployment findByPrimaryKey (String primaryKey)
        throws FinderException, EJBException
    {
        // The item is loaded directly by repository id, with no RQL statement, and wrapped through
        // sFactory.
        return 
       (PendingDeployment) 
        (PendingDeployment) RJSupport.findByRepositoryId(
            primaryKey, sRepository, "pendingDeployment",
            sFactory);
    }
    
    // -------------------------------------
    
            public PendingDeployment findById (
                String pId)
                throws FinderException, EJBException
            {
                
                // The array order must match the statement's placeholders, so pId fills ?0.
                Object[] _args = 
                { 
                        pId, 
                        };
                return (PendingDeployment) 
                (PendingDeployment) RJSupport.executeRqlStatementForOne (
                    sFindById,
                    _args,
                    sItemDescriptor,
                    sFactory);
            }
        
                
    // -------------------------------------
    
            public PendingDeployment findCurrentDeployment (
                String pTargetID)
                throws FinderException, EJBException
            {
                
                Object[] _args = 
                { 
                        pTargetID, 
                        };
                // One matching item is fetched and wrapped by sFactory.
                return (PendingDeployment) 
                (PendingDeployment) RJSupport.executeRqlStatementForOne (
                    sFindCurrentDeployment,
                    _args,
                    sItemDescriptor,
                    sFactory);
            }
        
                
    // -------------------------------------
    
            public PendingDeployment findFirstDeploymentInQueue (
                String pTargetID)
                throws FinderException, EJBException
            {
                
                Object[] _args = 
                { 
                        pTargetID, 
                        };
                return (PendingDeployment) 
                (PendingDeployment) RJSupport.executeRqlStatementForOne (
                    sFindFirstDeploymentInQueue,
                    _args,
                    sItemDescriptor,
                    sFactory);
            }
        
                
    // -------------------------------------
    
            public PendingDeployment findLastDeploymentInQueue (
                String pTargetID)
                throws FinderException, EJBException
            {
                
                Object[] _args = 
                { 
                        pTargetID, 
                        };
                return (PendingDeployment) 
                (PendingDeployment) RJSupport.executeRqlStatementForOne (
                    sFindLastDeploymentInQueue,
                    _args,
                    sItemDescriptor,
                    sFactory);
            }
        
                
    // -------------------------------------
    
            public Collection findScheduledDeploymentsAfterTime (
                String pTargetID, 
                Timestamp pTime, 
                int pStartIndex,
                int pCount)
                throws FinderException, EJBException
            {
                
                // The start index and count are boxed, and their positions 2 and 3 feed RANGE ?2 +
                // ?3. The target and time fill ?0 and ?1.
                Object[] _args = 
                { 
                        pTargetID, 
                        pTime, 
                        new Integer (pStartIndex), new Integer (pCount), 
                        };
                // Unlike the single-item finders, this returns the whole Collection produced by
                // executeRqlStatement, already wrapped by sFactory.
                return RJSupport.executeRqlStatement(
                    sFindScheduledDeploymentsAfterTime,
                    _args,
                    sItemDescriptor,
                    sFactory);
            }
        
                
    // -------------------------------------

    public Collection wrapRepositoryItems (Collection itemColl)
    {
        // A new list is built in iteration order, one entry per input item, and the input
        // collection is left unchanged.
        Collection coll = 
            new ArrayList ();

        Iterator it = 
            itemColl.iterator ();

        while (it.hasNext ()) {
            coll.add (wrapRepositoryItem ((RepositoryItem) it.next ()));
        }
        return coll;
    }
        
    public PendingDeployment wrapRepositoryItem (RepositoryItem item)
    {
        
        // The wrapping always passes false for isNew.
        return  (PendingDeployment) 
            sFactory.wrap (item, false);
        
    }
    
    public void remove (Object primaryKey) throws RemoveException, EJBException
    {
        // Removal goes by primary key and also passes the item-descriptor name and the interface
        // class name.
        RJSupport.removeInstance(sRepository, primaryKey, "pendingDeployment",
                "atg.epub.project.PendingDeployment");

    }
}
