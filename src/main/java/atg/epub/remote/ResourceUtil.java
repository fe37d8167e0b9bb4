package atg.epub.remote;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Resource utility class.
 */
public class ResourceUtil {
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/remote/ResourceUtil.java#3 $$Change: 1174377 $";

    public static final String RESOURCE_NAME =
        "atg.epub.remote.RemotePublishingResources";

    private static ResourceBundle sResourceBundle = null;

    static ResourceBundle getResourceBundle() {
        if (sResourceBundle == null) {
            sResourceBundle =
                    ResourceBundle.getBundle(RESOURCE_NAME,
                                             LangLicense.getLicensedDefault());
        }
        return sResourceBundle;
    }

    /**
     * Return the NLS string that corresponds to the given mnemonic of this resource
     * bundle.
     */
    public static String getResourceString(String pKey) {
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, getResourceBundle());
    }

    /**
     * Return the NLS string that corresponds to the given mnemonic and argument of this resource
     * bundle.
     */
    public static String getResourceString(String pKey, Object pArg1) {
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, getResourceBundle(),
                                              pArg1);
    }

    /**
     * Return the NLS string that corresponds to the given mnemonic and arguments of this resource
     * bundle.
     */
    public static String getResourceString(String pKey, Object pArg1, Object pArg2) {
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, getResourceBundle(),
                                              pArg1, pArg2);
    }

    /**
     * Return the NLS string that corresponds to the given mnemonic and arguments of this resource
     * bundle.
     */
    public static String getResourceString(String pKey, Object pArg1, Object pArg2, Object pArg3) {
        Object[] args = new Object[3];
        args[0] = pArg1;
        args[1] = pArg2;
        args[2] = pArg3;
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, getResourceBundle(),
                                              args);
    }
}
