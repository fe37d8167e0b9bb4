// Stand-in for the host platform's indexing PropertyAccessor: gives the indexer the values of item properties.
package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;
import java.util.Set;

public interface PropertyAccessor {
  Object getTextPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName);

  Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType);

  Object getSubItemPropertyValue(Context pContext, RepositoryItem pSubItem, String pPropertyName);

  void onIndexingInitialization(IndexingOutputConfig pConfig, Set<String> pItemTypes) throws IndexingException;

  void onIndexingTermination(IndexingOutputConfig pConfig, Set<String> pItemTypes) throws IndexingException;

  SecurityConstraints getMetaSecurityConstraint(Context pContext, RepositoryItem pItem, String pPropertyName,
                                                PropertyTypeEnum pType, Object pValue,
                                                SecurityConstraints pSecurityConstraints);

  SecurityConstraints getTextSecurityConstraint(Context pContext, RepositoryItem pItem, String pPropertyName,
                                                Object pValue, SecurityConstraints pSecurityConstraints);
}
