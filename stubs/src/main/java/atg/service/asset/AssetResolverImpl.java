// Stand-in for the host platform's AssetResolverImpl: the component listing additional asset sources.
package atg.service.asset;

import atg.nucleus.GenericService;

public class AssetResolverImpl extends GenericService implements AssetResolver {
  private String[] mAdditionalAssetSources;

  public String[] getAdditionalAssetSources() { return mAdditionalAssetSources; }
  public void setAdditionalAssetSources(String[] pSources) { mAdditionalAssetSources = pSources; }
}
