package atg.epub.util;

import atg.epub.servlet.AssetInfo;
import atg.servlet.DynamoHttpServletRequest;

/**
 * 
 * Utilities for content import/export form handlers
 * 
 */
public class FormHandlerUtils {
    /**
     * Version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/util/FormHandlerUtils.java#3 $$Change: 1174377 $";

    /**
     * Component path for AssetInfo object
     */
    public static final String ASSET_INFO_COMPONENT_PATH =
            "/atg/epub/servlet/AssetInfo";

    /**
     * Shortcut method for retrieving an AssetInfo instance from
     * the servlet pipeline.
     * @param pRequest The current servlet request
     * @return The AssetInfo instance from the servlet pipeline
     */
    public static AssetInfo getAssetInfo(DynamoHttpServletRequest pRequest) {
        // The name is resolved through the request, so a request- or session-scoped component is
        // found for the current request. The cast requires the component at that path to be an
        // AssetInfo.
        return (AssetInfo) pRequest.resolveName(ASSET_INFO_COMPONENT_PATH);
    }
}
