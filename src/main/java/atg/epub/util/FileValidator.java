package atg.epub.util;

import atg.servlet.UploadedFile;

/**
 * Validates uploaded files.
 *
 * @see atg.servlet.UploadedFile
 */
public interface FileValidator {
    /**
     * Version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/util/FileValidator.java#3 $$Change: 1174377 $";

    /**
     * Method to validate the given file.
     * 
     * @param pUploadedFile an uploaded file
     * @return true if the validation passes false otherwise
     */   
    public abstract boolean validateUploadedFile(UploadedFile pUploadedFile);
}
