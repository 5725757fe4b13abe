/*
 * Accepts a file when its name alone, without the directory path, fully matches the given regular
 * expression.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PatternFileFilter implementation of java.io.FileFilter
 * 
 *
 */

public class PatternFileFilter implements FileFilter {
    Pattern pattern;

    public PatternFileFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file) {
        boolean ret = false;
        String name = file.getName();
        Matcher matcher = pattern.matcher(name);

        // matches needs the whole name to fit: the pattern img accepts a file named img but not
        // abc.img.
        if (matcher.matches()) {
            ret = true;
        }

        return ret;
    }
}
