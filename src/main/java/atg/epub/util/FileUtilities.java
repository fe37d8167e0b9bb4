package atg.epub.util;

import atg.servlet.UploadedFile;

/**
 * Utilities for file sharing between importer an exporter for content items. 
 * 
 */
public class FileUtilities {
    /**
     * Version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/util/FileUtilities.java#3 $$Change: 1174377 $";


    /**
     * Builds the full path of a file within a folder.
     *
     * @param pFileName File name
     * @param pFolderPath Folder path
     * @return The full path for the given file
     */
    public static String constructPath(String pFileName, String pFolderPath) {
        // No separator is added when the folder already ends in '/'. For example, ("a.txt",
        // "/docs") and ("a.txt", "/docs/") both give "/docs/a.txt", an empty folder gives
        // "/a.txt", and both null give "/".
        if ((pFileName == null) && (pFolderPath == null))
            return new String ("/");
        else if (pFileName == null)
            return new String(pFolderPath);
        else if (pFolderPath == null)
            return new String(pFileName);
        else if (pFolderPath.length() > 0 && pFolderPath.charAt(pFolderPath.length() - 1) == '/')
            return new String(pFolderPath + pFileName);
        else
            return new String(pFolderPath +'/'+ pFileName);
    }

    /**
     * Get the mime type of the uploaded file if it is null set
     * it to default appication/octet-stream.
     *
     * @param pUploadedFile The file being uploaded
     * @return The content type (mime type).
     */
    public static String getMimeType(UploadedFile pUploadedFile) {
        String mimeType = pUploadedFile.getContentType();

        // Only a null content type is replaced; an empty string is returned unchanged.
        if (mimeType == null)
            mimeType = "application/octet-stream";
        return mimeType;
    }
}
