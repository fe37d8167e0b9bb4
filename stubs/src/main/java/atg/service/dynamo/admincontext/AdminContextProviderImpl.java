// Stand-in for the host platform's AdminContextProviderImpl: the base component of an admin context provider.
package atg.service.dynamo.admincontext;

import atg.nucleus.GenericService;

public abstract class AdminContextProviderImpl extends GenericService implements AdminContextProvider {
}
