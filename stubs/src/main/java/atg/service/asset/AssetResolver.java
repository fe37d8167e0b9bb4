// Stand-in for the host platform's AssetResolver: the sources of assets beyond the versioned ones.
package atg.service.asset;

public interface AssetResolver {
  String[] getAdditionalAssetSources();
}
