/*
 * Writes a PhoenixIdMap as text that PhoenixImageIdLookupReader can parse. The output starts with
 * "##" comment lines holding the generation time and any extra comments. Each group id then gets
 * one line, followed by its entry names separated by tabs. The constructor only validates the
 * path. The file is created, fully written and closed in one write call.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class PhoenixImageIdMapWriter {

    protected String location;

    protected OutputStream os;

    public static final String COMMENT_CHAR = "##";
    public static final char ENTRY_SEPARATOR = '\t';
    public static final String UNIX_NEWLINE = "\n";

    protected long timestamp;

    public PhoenixImageIdMapWriter(String location) throws IOException {
        this.location = location;
        init();
    }


    /**
     * Only an existing directory is rejected here; a missing file is fine and is created later by
     * openOutput.
     */
    protected void init() throws IOException {

        File outputFile = new File(location);
        if(outputFile.exists() && outputFile.isDirectory()) {
            throw new IOException("Output file parameter is an existing directory: " + outputFile.getAbsolutePath());
        }
    }

    /**
     * Missing parent directories are created. FileOutputStream truncates an existing file, so each
     * write replaces earlier contents.
     */
    protected void openOutput() throws IOException{
        File outputFile = new File(location);

        File parentDir = outputFile.getParentFile();
        if(parentDir != null && parentDir.exists() == false){
            boolean output = parentDir.mkdirs();
            if(output == false){
                throw new IOException("Unable to create directories for output: " + outputFile.getAbsolutePath());
            }
        }
        os = new FileOutputStream(location);
    }

    protected void closeOutput() throws IOException{
        try{
            os.flush();
            os.close();
        }
        catch(IOException e){
            throw e;
        }
    }

    protected void writeHeader(String[] otherComments) throws IOException{
        //write timestamp to file
        String timeString = "Phoenix image id file generated on " + (new Date());
        // The time text comes from Date.toString in the default time zone.
        timeString = formatComment(timeString);
        writeLine(timeString);

        //write other info out
        if((otherComments != null) && (otherComments.length > 0)){
            for(String comment : otherComments){
                // A null comment still produces a line, written as "## ".
                if(comment == null){
                    comment = "";
                }
                comment = formatComment(comment);
                writeLine(comment);
            }
        }
    }

    protected String formatComment(String input){
        return(new StringBuilder().append(COMMENT_CHAR).append(' ').append(input).toString());
    }

    /**
     * Appends "\n" unless the line already ends with it; bytes use the platform default charset.
     */
    protected void writeLine(String line) throws IOException {
        if(line.endsWith(UNIX_NEWLINE) == false){
            line += UNIX_NEWLINE;
        }
        os.write(line.getBytes());
    }

    protected void writeFooter() throws IOException{

    }

    /**
     * Keys follow HashMap order and names follow HashSet order. Key "G1" with entries "a" and "b"
     * writes "G1\ta\tb", and a key with no named entries writes just the key.
     */
    protected void writeContents(PhoenixIdMap map) throws IOException {
        String[] keys = map.getIds();
        for(String key : keys){
            StringBuffer sb = new StringBuffer();
            sb.append(key);
            PhoenixIdMap.Entry[] entries = map.getEntries(key);
            for(PhoenixIdMap.Entry entry : entries){
                String value = entry.name;
                if(value != null){
                    sb.append(ENTRY_SEPARATOR).append(value);
                }
            }
            writeLine(sb.toString());
        }
    }


    public void write(PhoenixIdMap map) throws IOException {
        String[] otherComments = new String[0];
        write(otherComments, map);
    }

    /**
     * Steps run in a fixed order: open, header, contents, footer, close.
     */
    public void write(String[] otherComments, PhoenixIdMap map) throws IOException{
        openOutput();
        writeHeader(otherComments);
        writeContents(map);
        writeFooter();
        closeOutput();
    }

    public static void main(String[] args){
    }

}
