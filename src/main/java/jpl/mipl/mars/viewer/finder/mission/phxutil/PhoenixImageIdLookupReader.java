/*
 * Reads a tab-separated text lookup in which each non-comment line starts with a driver, followed
 * by ids that map to it. The input comes from a file path, which is checked when the object is
 * built, or from a caller's stream. The whole input is parsed on the first call to getLookup, then
 * the reader is closed and the result is cached.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class PhoenixImageIdLookupReader {

    protected String location;

    protected OutputStream os;

    public static final String COMMENT_CHAR = "##";
    public static final String ENTRY_SEPARATOR = "\t";

    BufferedReader reader;
    InputStream is;
    PhoenixIdLookup lookup;

    /**
     * init rejects a path that is missing, a directory, or unreadable, with an IOException naming
     * the absolute path.
     */
    public PhoenixImageIdLookupReader(String location) throws IOException {
        this.location = location;
        init();
    }

    public PhoenixImageIdLookupReader(InputStream is) throws IOException {
        this.is = is;
        init();
    }

    protected void init() throws IOException {

        if(location != null) {
            File lookupFile = new File(location);
            if(lookupFile.exists() == false) {
                throw new IOException("Input file parameter does not exist: " + lookupFile.getAbsolutePath());
            }
            if(lookupFile.isDirectory()) {
                throw new IOException("Input file parameter is an existing directory: " + lookupFile.getAbsolutePath());
            }
            if(lookupFile.canRead() == false) {
                throw new IOException("Input file parameter exists but is not readable: " + lookupFile.getAbsolutePath());
            }
            is = new FileInputStream(location);
        }

        if(is != null){
            // Decoding uses the platform default charset.
            InputStreamReader isR = new InputStreamReader(is);
            reader = new BufferedReader(isR);
        }
    }

    protected void openInput() throws IOException{
    }

    protected void closeInput() throws IOException{
        if(reader != null){
            reader.close();
        }
    }

    protected void populateLookup(PhoenixIdLookup lookup) throws IOException {
        String line = null;
        while((line = reader.readLine()) != null){
            if(shouldParseLine(line)){
                populateLookup(lookup, line);
            }
        }
    }

    /**
     * Skips null lines, empty lines and lines whose trimmed text starts with "##". A
     * whitespace-only line such as "  " is still parsed, becoming a driver with no ids, so it adds
     * nothing.
     */
    protected boolean shouldParseLine(String line){
        if(line == null){
            return false;
        }
        if(isComment(line)){
            return false;
        }
        if(line.isEmpty()){
            return false;
        }
        return true;
    }

    protected boolean isComment(String line){
        if(line == null){
            return false;
        }
        String trimmed = line.trim();
        if(trimmed.startsWith(COMMENT_CHAR) == true){
            return true;
        }
        return false;
    }

    protected void populateLookup(PhoenixIdLookup lookup, String line) throws IOException {
        // split treats the tab as a regex, drops trailing empty tokens but keeps inner ones, so
        // "D\t\tA" gives ["D","","A"] and maps both "" and "A" to D.
        String[] tokens = line.split(ENTRY_SEPARATOR);
        if((tokens == null) || (tokens.length == 0)){
            return;
        }
        String driver = tokens[0];
        for(int i = 1; i < tokens.length; i++){
            if(tokens[i] != null){
                // When an id appears on several lines, the driver from the later line wins.
                lookup.add(tokens[i], driver);
            }
        }
    }

    /**
     * The first call consumes and closes the input; later calls return the cached lookup and never
     * read again.
     */
    public PhoenixIdLookup getLookup() throws IOException {
        if(lookup == null){
            lookup = new PhoenixIdLookup();
            openInput();
            populateLookup(lookup);
            closeInput();
        }
        return lookup;
    }

}
