/*
 * Repository-backed home that creates, finds, removes and wraps processTaskInfo items in the
 * secured publishing repository. The constructor fills the shared static repository, item
 * descriptor and two parsed RQL queries. Every other method reads those statics, so a constructor
 * must have run before any of them is called. Results pass through sFactory, which turns each raw
 * item into a _ProcessTaskInfo_ReposImpl.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _ProcessTaskInfoHome_ReposImpl
extends _ProcessTaskInfoHome_Impl {

	private static final long serialVersionUID = 1L;

	public static Repository sRepository;

	public static RepositoryItemDescriptor sItemDescriptor;

	/**
	 * Shared by every create, find and wrap call; it ignores pNewlyCreated, takes the transient
	 * flag from the item itself, and maps a null item to null.
	 */
	public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() {
		public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
			if (pItem == null) { return null; }
			return new _ProcessTaskInfo_ReposImpl(pItem, pItem.isTransient());
		}
	};

	static RqlStatement sFindByProcess;

	static RqlStatement sFindByProcessAndSegment;

	/**
	 * Overwrites the static fields on each construction, so every instance shares the values
	 * looked up most recently.
	 */
	_ProcessTaskInfoHome_ReposImpl() throws DataModelException {
		sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
		sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "processTaskInfo");
		sFindByProcess = RJSupport.parseRqlStatement("processName = ?0", "byProcess", "processTaskInfo", "/atg/epub/SecuredPublishingRepository");
		sFindByProcessAndSegment = RJSupport.parseRqlStatement("processName = ?0 AND segmentName = ?1", "byProcessAndSegment", "processTaskInfo", "/atg/epub/SecuredPublishingRepository");
	}

	public ProcessTaskInfo create() throws CreateException, EJBException {
		return (ProcessTaskInfo)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "processTaskInfo", sFactory);
	}

	public ProcessTaskInfo create(String pId) throws CreateException, EJBException {
		return (ProcessTaskInfo)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "processTaskInfo", pId, sFactory);
	}

	public ProcessTaskInfo findByPrimaryKey(String pId) throws FinderException, EJBException {
		return (ProcessTaskInfo)(ProcessTaskInfo)RJSupport.findByRepositoryId(pId, sRepository, "processTaskInfo", sFactory);
	}

	public ProcessTaskInfo findByProcess(String pProcessName) throws FinderException, EJBException {
		Object[] _args = { pProcessName };
		return (ProcessTaskInfo)(ProcessTaskInfo)RJSupport.executeRqlStatementForOne(sFindByProcess, _args, sItemDescriptor, sFactory);
	}

	public ProcessTaskInfo findByProcessAndSegment(String pProcessName, String pSegmentName) throws FinderException, EJBException {
		// Argument order binds to the placeholders: element 0 fills ?0 (processName) and element 1
		// fills ?1 (segmentName).
		Object[] _args = { pProcessName, pSegmentName };
		return (ProcessTaskInfo)(ProcessTaskInfo)RJSupport.executeRqlStatementForOne(sFindByProcessAndSegment, _args, sItemDescriptor, sFactory);
	}

	/**
	 * Returns a new list in the input's iteration order with one entry per item; a null element
	 * yields a null entry through sFactory, and a null collection throws NullPointerException.
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems) {
		Collection coll = new ArrayList();
		Iterator it = pRepositoryItems.iterator();
		while (it.hasNext()) {
			coll.add( wrapRepositoryItem(((RepositoryItem)it.next())));
		}
		return coll;
	}

	public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pRepositoryItem) {
		// Passes false for newly created, but the flag has no effect because sFactory reads
		// isTransient instead.
		return (ProcessTaskInfo)sFactory.wrap(pRepositoryItem, false);
	}

	public void remove(Object pPk) throws RemoveException, EJBException {
		RJSupport.removeInstance(sRepository, pPk, "processTaskInfo", "atg.epub.project.ProcessTaskInfo");
	}

}
