/*
 * Drives a command-line job that extracts group ids from a file finder and writes them to an
 * output file. Construction builds both the extractor and the writer, so finder setup errors and a
 * directory output path fail before any work. run completes the whole extraction in memory before
 * opening the output. It then writes the map with header comments naming the finder type and root.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.ArrayList;
import java.util.List;

public class PhoenixImageIdProcess {

    String ffType;
    String ffRoot;
    String outLocation;

    PhoenixImageIdExtractor extractor;
    PhoenixImageIdMapWriter writer;

    public PhoenixImageIdProcess(String ffType, String ffRoot, String outLocation) throws Exception {
        this.ffType = ffType;
        this.ffRoot = ffRoot;
        this.outLocation = outLocation;
        init();
    }

    protected void init() throws Exception {

            // The extractor gets no output location; only the writer uses outLocation.
            extractor = new PhoenixImageIdExtractor(ffType, ffRoot);
            writer = new PhoenixImageIdMapWriter(outLocation);

    }

    public void run() throws Exception {
        try{
            extractor.run();
        }
        catch(Exception e){
            throw e;
        }

        // The map is taken only after every sol has been queried, so the file reflects one
        // complete pass.
        PhoenixIdMap map = extractor.getLookup();

        String[] comments = getHeaderComments();

        try{
            writer.write(comments, map);
        }
        catch(Exception e){
            throw e;
        }

    }

    /**
     * Each string becomes a "## " line after the timestamp line, in the order added.
     */
    protected String[] getHeaderComments(){
        String[] comments = new String[0];
        List<String> list = new ArrayList<String>();
        list.add("File finder type: " + ffType);
        list.add("File finder root: " + ffRoot);

        comments = list.toArray(comments);
        return comments;
    }

    /**
     * Needs at least three arguments in the order finderType, finderRoot, outputFile; any further
     * arguments are ignored.
     */
    public static void main(String[] args){

        if(args.length < 3){
            System.err.println("Hey psycho.  I expected some arguments: finderType  finderRoot  outputFile");
            System.exit(1);
        }

        String ffType = args[0];
        String ffRoot = args[1];
        String outLocation = args[2];
        PhoenixImageIdProcess process = null;

        try {
            process = new PhoenixImageIdProcess(ffType, ffRoot, outLocation);
        }
        catch(Exception e) {
            System.err.println("Error occured while initializing process instance.");
            e.printStackTrace();
        }

        try {
            process.run();
        }
        catch(Exception e) {
            System.err.println("Error occured during process invocation.");
            e.printStackTrace();
        }

    }

}
