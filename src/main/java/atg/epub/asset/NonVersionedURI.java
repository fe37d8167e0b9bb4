package atg.epub.asset;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A NonVersionedURI is an URI for Non-Versioned data.  This class is
 * also used for parsing strings representing such URIs
 */
public class NonVersionedURI  implements Serializable {

    //------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------

    // Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/asset/NonVersionedURI.java#3 $$Change: 1174377 $";

    /**
     * When true, each split prints the three parts to standard output.
     */
    static boolean DEBUG = false;

    // constants for use as offsets into  URI array
    public static final int REPOSITORY_NAME = 0;
    /**
     * These indexes follow the order in which splitRepositoryItemURI adds the parts.
     */
    public static final int REPOSITORY_ITEM_NAME = 1;
    public static final int REPOSITORY_ITEM_ID = 2;

    //------------------------------------------------------------------
    // Property variables
    //------------------------------------------------------------------

    private String m_uri;
    /**
     * Null until the parts are first needed. setFullURI clears it, and the parts are then split
     * again lazily from m_uri.
     */
    private ArrayList m_uriParts;

    //------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------

    /**
     * This is a static factory method that returns a NonVersionedURI object constructed from
     * a string interpreted as a URI.
     *
     * @param      pStringFormOfURI   a NonVersionedURI as a String
     * @return     a NonVersionedURI object   if pStringFormOfURI cannot be set then returns null.
     */
    public static NonVersionedURI getURI ( String pStringFormOfURI ) {
        NonVersionedURI uri = new NonVersionedURI();
        boolean success = uri.setFullURI( pStringFormOfURI );
        // Null comes back only for a null or empty string; no other format check is made.
        if ( success ) return uri;
        else return null;
    }

    /**
     * This is a static factory method that returns a NonVersionedURI object constructed from
     * the Repository name, Repository Item Descriptor name, and Repository Item Id of the
     * data described by this URI.
     *
     * @param      repositoryName  String name of Repository as it appears in confiuration data
     * @param      itemName        String name of the element (row) within the Repository as it appears in
     *                             configuration data
     * @param      itemId          String number specifying the specific data element to which this URI refers
     * @return     a NonVersionedURI object   if the built URI cannot be set then returns null.
     */
    public static NonVersionedURI getURI ( String repositoryName, String itemName, String itemId) {

        NonVersionedURI uri = new NonVersionedURI();

        // build the URI as //repositoryName/itemName/itemId
        StringBuffer createdURI = new StringBuffer("//");
        createdURI.append(repositoryName);
        createdURI.append("/");
        createdURI.append(itemName);
        createdURI.append("/");
        createdURI.append(itemId);

        // The built string is never empty, so this always succeeds and the method never returns
        // null. Null arguments are appended as the text "null". For example, ("repo", "item",
        // "123") gives "//repo/item/123".
        boolean success = uri.setFullURI(createdURI.toString());

        if (success) return uri;
        else return null;
    }


    /**
     * This method sets the URI as a string.  It resets the state of the object.
     *
     * @param      stringFormOfURI   a NonVersionedURI as a String
     * @return     true if stringFormOfURI can be set
     *             false if stringFormOfURI cannot be set
     */
    public boolean setFullURI( String stringFormOfURI ) {
        // Only null and "" are rejected. A malformed string is accepted and only shows up when its
        // parts are read.
        if ( (stringFormOfURI!=null) && (! stringFormOfURI.equals("")) ) {
            m_uri=stringFormOfURI;
            // Drops the parts of any previous URI so they are split again from the new string.
            m_uriParts=null;
            return true;
        } else return false;
    }

    /**
     * Is this URI valid
     *
     * @return     true   if the URI is valid
     */
    public boolean isValid() {
        // An empty list is split again on every call, since a string with no '/' after the first
        // two characters yields no parts.
        if ( (m_uriParts==null) || (m_uriParts.isEmpty()) ) {
            splitIntoParts();
        }
        // False if the split did not find all three parts.
        if (m_uriParts.size() <= REPOSITORY_ITEM_ID) {
            return false;
        }
        // False if null entries followed by at least one non-null entries.
        for (int i=0; i< m_uriParts.size(); i++) {
            // have hit a null entry
            if ( ! (m_uriParts.get(i)!=null) ){
                // if we find a  non-null entry AFTER this become invalid
                for (int j=i+1; j< m_uriParts.size(); j++) {
                    if ( m_uriParts.get(j)!=null ) {
                        return false;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Get a part of a URI.  This is a convenience method and only
     * parts that provide processing information are provided.
     * Extensions to this class should add additional methods providing
     * methods for additional expected parts.
     *
     * @param      part   the index of the part, e.g. REPOSITORY_NAME
     * @return     the requested part of the URI
     */


    public String getURIPart(int part) {

        // initializes array if needed
        if ( (m_uriParts==null) || (m_uriParts.isEmpty()) ) {
            splitIntoParts();
        }
        // ArrayList.get throws IndexOutOfBoundsException when the split found fewer parts than
        // requested, e.g. part 1 on "//repo".
        return (String) m_uriParts.get(part);
    }

    /**
     * This returns a  String representation of this NonVersionedURI.
     *
     * @return     a NonVersionedURI as a String
     */
    public String toString(){
        // Returns the string exactly as it was set, or null if none was ever set.
        return m_uri;
    }

    /**
     * This returns true if this NonVersionedURI is equivalent to obj.
     *
     * @param      obj any Java object
     * @return     true if obj is a NonVersionedURI with the same string form
     */
    public boolean equals(Object obj)  {
        if (obj instanceof NonVersionedURI) {
            // Compares exact string forms, so "//r/i/1" and "//r/i/1/" are unequal.
            return m_uri.equals(((NonVersionedURI)obj).toString() );
        }
        return false;
    }

    /**
     * Returns a hash code consistent with equals, based on the string form.
     *
     * @return     the hash code of the string form of this NonVersionedURI
     */
    public int hashCode() {
        return (m_uri == null) ? 0 : m_uri.hashCode();
    }

    //------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------

    /**
     * Split the URI into an ArrayList (m_uriParts) of its parts.
     */
    private void splitIntoParts() {
        splitRepositoryItemURI();
    }

    /**
     * Splits Repository Item URI into an ArrayList (m_uriParts) of its parts.
     */
    private void splitRepositoryItemURI() {

        // create ArrayList with three entries
        // Listed on assumption will actually contain these three items
        m_uriParts = new ArrayList(3);

        // index of the last character of the leading "//"
        int offset = new String("//").length()-1;

        // The first two characters are skipped without checking that they are slashes. For
        // "//repo/item/123" the search starts at index 2 and finds '/' at 6, which gives "repo".
        int endOfRepositoryName = m_uri.indexOf('/',offset+1);
        if ( endOfRepositoryName!=-1) {
            // put the repository name into array position 0
            m_uriParts.add(0,m_uri.substring((offset+1), endOfRepositoryName));

            int endOfItemDescriptorName = m_uri.indexOf('/',endOfRepositoryName+1);
            // Without a second separator only the repository name is kept, so the list holds 0, 1
            // or 3 entries. The item id is everything after this separator, slashes included:
            // "//r/i/a/b" gives the id "a/b".
            if ( endOfItemDescriptorName!=-1) {

                // put the repository Item Descriptor name into array position 1
                m_uriParts.add(1,m_uri.substring((endOfRepositoryName+1), endOfItemDescriptorName));

                // put the repository id into array position 2
                m_uriParts.add(2,   m_uri.substring((endOfItemDescriptorName + 1)));
            }
        }

        if (DEBUG) {
             System.out.println("repository name is " + m_uriParts.get(REPOSITORY_NAME));
            System.out.println("repository item descriptor name is " + m_uriParts.get(REPOSITORY_ITEM_NAME));
            System.out.println("repository id is " + m_uriParts.get(REPOSITORY_ITEM_ID));
        }
    }

}
