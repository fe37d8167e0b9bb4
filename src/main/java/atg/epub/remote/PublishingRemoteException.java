/*
 * Raised by the remote publishing requests when the host and port lists differ in length or a
 * remote result Map reports an exception. Each constructor passes its message and cause straight
 * to ContainerException.
 */
package atg.epub.remote;

import atg.core.exception.ContainerException;

public class PublishingRemoteException
    extends ContainerException {
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/remote/PublishingRemoteException.java#3 $$Change: 1174377 $";

    public PublishingRemoteException() {
    }

    public PublishingRemoteException(Throwable pSourceException) {
        super(pSourceException);
    }

    public PublishingRemoteException(String pMessage) {
        super(pMessage);
    }

    public PublishingRemoteException(String pMessage, Throwable pSourceException) {
        super(pMessage, pSourceException);
    }
}
