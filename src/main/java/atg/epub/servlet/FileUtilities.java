package atg.epub.servlet;

import atg.servlet.UploadedFile;

/**
 * Helper methods and file type constants for file assets.
 *
 */

public class FileUtilities {
  /**
   * Property representing class version.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/servlet/FileUtilities.java#3 $$Change: 1174377 $";

  /**
   * These values are what getFileType returns and what setType assigns. NONE means setType has not
   * run yet.
   */
  public static final int NONE = -1;

  public static final int FILE_ASSET = 0;

  public static final int TEXT_FILE_ASSET = 1;

  public static final int BINARY_FILE_ASSET = 2;

  /**
   * Concatenate a name with a folderPath.
   * @param pFileName filename
   * @param pFolderPath folder path name
   * @return concatenated file name and path
   */
  public static String constructPath (String pFileName, String pFolderPath)
  {
    // Examples: ("a.txt", "/docs") gives "/docs/a.txt", ("a.txt", "/docs/") also gives
    // "/docs/a.txt", ("a.txt", "") gives "/a.txt", and both null gives "/". Only '/' is treated as
    // the separator here.
    if ((pFileName == null) &&
        (pFolderPath == null))
      return new String ("/");

    if (pFileName == null)
      return new String (pFolderPath);

    if (pFolderPath == null)
      return new String (pFileName);

    if (pFolderPath.length() > 0 &&
        pFolderPath.charAt(pFolderPath.length()-1) == '/')
    {
      return new String (pFolderPath + pFileName);
    }
    else
    {
      return new String (pFolderPath + "/" + pFileName);
    }
  }

  /**
   * Get the mime type of the uploadedFile.
   * @param pUploadedFile the uploaded file
   * @return mime type of the uploaded file.
   */

  public static String getMimeType (UploadedFile pUploadedFile)
  {
    String mimeType = pUploadedFile.getContentType();

    if (mimeType != null)
    {
      return mimeType;
    }
    else
    {
      // The uploaded file gave no content type, so the generic binary MIME type is used.
      return "application/octet-stream";
    }
  }
}
