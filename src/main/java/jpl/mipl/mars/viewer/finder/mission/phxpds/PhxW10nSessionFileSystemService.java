/*
 * Builds per-instrument sol directory URLs under a w10n root for EDR and RDR queries, and offers a
 * command-line entry point that lists the files found at one URL. Both URL builders concatenate
 * the root, an instrument prefix, "/data/sol", the sol string and a trailing slash, so the root
 * must already end with its own separator. Prefixes whose URL is malformed are reported on
 * standard error and left out. The result can therefore hold fewer URLs than there are prefixes. A
 * static initializer reads the debug flag from a system property once, when the class loads.
 */
package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class PhxW10nSessionFileSystemService extends W10nServiceBase implements PhxW10nService {

    protected URL url;
    protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
    protected DateFormat dateFormat;

    protected static final String sol_dir = "sol";
    protected static final String data_dir = "data";
    protected static final boolean RDR_QUERY_USE_PATTERN = true;

    /**
     * System property read once by the static initializer; only a value of "true", in any letter
     * case, turns debugging on.
     */
    public static final String PROPERTY_PRINT_DEBUG = "miv.mhxw10nfsservice.debug.enabled";
    protected static boolean printDebug = false;

    public PhxW10nSessionFileSystemService(URL directory) {

    }

    /**
     * Permit override
     */
    protected static void checkForDefaultUseOverride(){
        // The default argument makes the result non-null here, and parseBoolean maps any other
        // text, such as "yes", to false.
        String print_debug = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
        if(print_debug != null){
            printDebug = Boolean.parseBoolean(print_debug);
        }
    }

    static{
        checkForDefaultUseOverride();
    }

    /**
     * Expects exactly one argument; a wrong argument count or any exception ends the process with
     * status 2, otherwise each FileResource from queryFiles is printed on its own line.
     */
    protected static void main(String[] args){
        if(args.length != 1){
            System.err.println("Expected a URL!");
            System.exit(2);
        }

        try{
            URL url = new URL(args[0]);
            PhxW10nSessionFileSystemService service = new PhxW10nSessionFileSystemService(null);
            List<FileResource> files = service.queryFiles(url);
            for(FileResource file : files){
                String output = file.toString();
                System.out.println(output);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            System.exit(2);
        }

    }

    /**
     * PhxW10nService
     */
    @Override
    public URL[] getEdrQueryUrls(URL w10nRootUrl, String sol, String[] instrumentPrefixArray) {
        URL[] empty = new URL[0];
        String root = w10nRootUrl.toExternalForm();

        List combo = new ArrayList();

        final String targetPathPattern = "/data/sol";
        for(int i = 0; i < instrumentPrefixArray.length; i++){
            String instPrefix1 = instrumentPrefixArray[i];
            String instPrefix = instPrefix1;
            String rdrUrl = root + instPrefix + targetPathPattern + sol + "/";

            URL u = null;
            try{
                u = new URL(rdrUrl);
            }
            catch(MalformedURLException e){
                // A malformed URL leaves u null, so that prefix is skipped and the loop goes on
                // with the next one.
                e.printStackTrace();
            }
            if(u != null){
                combo.add(u);
            }
        }

        // Passing a zero-length typed array makes toArray return a new URL[] sized to the list;
        // with no valid prefixes the result is empty.
        URL[] urlArray1 = (URL[])combo.toArray(empty);
        return(urlArray1);
    }

    /**
     * Uses the same directory layout as the EDR URLs, relying on URL.toString giving the same text
     * as toExternalForm.
     */
    @Override
    public URL[] getRdrQueryUrls(URL w10nRootUrl, URL edrDirUrl, String[] instrumentPrefixArray, String sol, String igid, String gid) {
        URL[] empty = new URL[0];

        List combo = new ArrayList();

        final String targetPathPattern = "/data/sol";
        for(int i = 0; i < instrumentPrefixArray.length; i++){
            String instPrefix1 = instrumentPrefixArray[i];
            String instPrefix = instPrefix1;
            String rdrUrl = w10nRootUrl + instPrefix + targetPathPattern + sol + "/";

            URL u = null;
            try{
                u = new URL(rdrUrl);
            }
            catch(MalformedURLException e){
                e.printStackTrace();
            }
            if(u != null){
                combo.add(u);
            }
        }

        URL[] urlArray1 = (URL[])combo.toArray(empty);
        return(urlArray1);

    }
}
