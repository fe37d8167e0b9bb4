// Stand-in for the host platform's AssetUtils: turns an asset-service URI
// "atgasset:/<repository>/<item type>/<id>" into the version manager's URI form (the version
// manager's name is filled in when the URI is parsed); other URIs are kept.
package atg.service.asset;

public class AssetUtils {
  public static String convertAssetUriToVMUri(String pURI) {
    if (pURI == null)
      return null;
    String uri = pURI.trim();
    if (uri.startsWith("atgasset:/"))
      return "vm:/-/repository/" + uri.substring("atgasset:/".length());
    return uri;
  }
}
