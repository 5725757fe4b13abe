/*
 * Turns text settings of the form id:key=value, or Properties entries, into typed values and
 * stores them in ImagePreferences or an ImagePreferenceElement. Each value string goes through
 * parseValue. It first decides by brackets whether the value is a list, then classifies it with
 * getType or getArrayType, and then converts it with the matching static toX helper. A conversion
 * that fails yields null, and the process methods turn that null into an exception. The compiled
 * matchers are instance fields that are reset on every call, so one instance must not serve
 * overlapping calls.
 */
package jpl.mipl.mars.viewer.util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagePreferencesParseUtil {
  
  /**
   * The number patterns allow an optional leading minus but no plus sign or exponent, so "1e5" and
   * "+3" become TYPE_STRING. Longs and floats need their l/L or f/F suffix and doubles need a
   * decimal point, which keeps the four numeric patterns disjoint.
   */
  protected static final String intPatternStr = "\\-?\\p{Digit}+";
  protected static final String longPatternStr = "\\-?\\p{Digit}+(l|L)";
  protected static final String doublePatternStr = "\\-?((\\p{Digit}+\\.\\p{Digit}*)|(\\p{Digit}*\\.\\p{Digit}+))";
  protected static final String floatPatternStr = "\\-?((\\p{Digit}+\\.\\p{Digit}*)|(\\p{Digit}*\\.\\p{Digit}+))(f|F)";
  /**
   * Matched case-sensitively, so "TRUE" stays a string.
   */
  protected static final String booleanPatternStr = "(true|false)";
  /**
   * The id ends at the first colon and the key at the next '='. The value may hold no whitespace,
   * so "left:zoom=[1,2]" gives "left", "zoom" and "[1,2]", while "left:zoom=[1, 2]" does not
   * match.
   */
  protected static final String cmdLineArgPatternStr = "^([^:]*):([^=]*)=([\\S]*)$";
  
  protected Matcher arrayMatcher;
  protected Matcher intMatcher;
  protected Matcher longMatcher;
  protected Matcher doubleMatcher;
  protected Matcher floatMatcher;
  protected Matcher booleanMatcher;
  protected Matcher cmdArgMatcher;
   
  /**
   * These defaults go into the identifier built by the single-string processArgument; the
   * four-argument overload ignores them.
   */
  public int defaultSize = 2;
  public int defaultGeom = -1;
  public int defaultProj = 0;
  
  public ImagePreferencesParseUtil() {
    init();
  }
   
  protected void init() {
    Pattern intPattern = Pattern.compile(intPatternStr);
    intMatcher = intPattern.matcher("");
    Pattern longPattern = Pattern.compile(longPatternStr);
    longMatcher = longPattern.matcher("");
    Pattern doublePattern = Pattern.compile(doublePatternStr);
    doubleMatcher = doublePattern.matcher("");
    Pattern floatPattern = Pattern.compile(floatPatternStr);
    floatMatcher = floatPattern.matcher("");
    Pattern booleanPattern = Pattern.compile(booleanPatternStr);
    booleanMatcher = booleanPattern.matcher("");
    Pattern cmdArgPattern = Pattern.compile(cmdLineArgPatternStr);
    cmdArgMatcher = cmdArgPattern.matcher("");
  }
 
  public void setDefaultSize(int size) {
    defaultSize = size;
  }
  
  public void setDefaultProjection(int projection) {
    defaultProj = projection;
  }
  
  public void setDefaultGeometry(int geometry) {
    defaultGeom = geometry;
  }
  /**
   * Returns null rather than a partial array if any element fails. For example, "3000000000"
   * matches the int pattern but overflows Integer.parseInt, so the whole array becomes null.
   */
  public static int[] toIntArray(String[] strings) {
    int[] values = new int[strings.length];
    try {
      for (int i=0;i<strings.length;i++) {
        values[i] = Integer.parseInt(strings[i]);
      }
    } catch (Exception e) {
      values = null;
    }
    
    return values;
  }
  
  /**
   * The trailing l/L is stripped because Long.parseLong rejects it; toLong does the same.
   */
  public static long[] toLongArray(String[] strings) {
    long[] values = new long[strings.length];
    try {
      for (int i=0;i<strings.length;i++) {
        values[i] = Long.parseLong(strings[i].replaceFirst("[lL]$", ""));
      }
    } catch (Exception e) {
      values = null;
    }
    
    return values;
  }
  
  public static double[] toDoubleArray(String[] strings) {
    double[] values = new double[strings.length];
    try {
      for (int i=0;i<strings.length;i++) {
        values[i] = Double.parseDouble(strings[i]);
      }
    } catch (Exception e) {
      values = null;
    }
    
    return values;
  }
  
  public static float[] toFloatArray(String[] strings) {
    float[] values = new float[strings.length];
    try {
      for (int i=0;i<strings.length;i++) {
        values[i] = Float.parseFloat(strings[i]);
      }
    } catch (Exception e) {
      values = null;
    }
    
    return values;
  }

  /**
   * Boolean.valueOf never throws; any element other than "true" in any letter case becomes false.
   */
  public static boolean[] toBooleanArray(String[] strings) {
    boolean[] values = new boolean[strings.length];
    try {
      for (int i=0;i<strings.length;i++) {
        values[i] = Boolean.valueOf(strings[i]).booleanValue();
      }
    } catch (Exception e) {
      values = null;
    }
    
    return values;
  }
  
  /**
   * Returns null for text that Integer.valueOf rejects, including digits that overflow an int;
   * parseValue passes that null up to be reported as unparseable.
   */
  public static Integer toInteger(String string) {
    Integer value = null;
    try {
      value = Integer.valueOf(string);
    } catch (Exception e) {
      value = null;
    }
    
    return value;
  }
  
  public static Long toLong(String string) {
    Long value = null;
    try {
      value = Long.valueOf(string.replaceFirst("[lL]$", ""));
    } catch (Exception e) {
      value = null;
    }
    
    return value;
  }
  
  public static Double toDouble(String string) {
    Double value = null;
    try {
      value = Double.valueOf(string);
    } catch (Exception e) {
      value = null;
    }
    
    return value;
  }
  
  public static Float toFloat(String string) {
    Float value = null;
    try {
      value = Float.valueOf(string);
    } catch (Exception e) {
      value = null;
    }
    
    return value;
  }

  public static Boolean toBoolean(String string) {
    Boolean value = null;
    try {
      value = Boolean.valueOf(string);
    } catch (Exception e) {
      value = null;
    }
    
    return value;
  }
  
  /**
   * Keeps only arguments shaped id:key=value and prints every stored preference, writing array
   * values as [a,b,c].
   */
  protected void test(String args[]) {
    ImagePreferences prefs = new ImagePreferences();
    try {
      filterAndProcessArguments(args, prefs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Iterator idIter = prefs.getIdIterator();
    ImagePreferenceIdentifier id = null;
    while (idIter.hasNext()) {
      id = (ImagePreferenceIdentifier) idIter.next();
      Iterator propIter = prefs.propertyIterator(id);
      String key = null;
      Object value = null;
      while (propIter.hasNext()) {
        key = (String) propIter.next();
        value = prefs.get(id, key);
        if (value.getClass().isArray()) {
          int len = Array.getLength(value);
          StringBuffer sb = new StringBuffer("[");
          for (int i=0;i<len-1;i++) {
            sb.append(Array.get(value, i)).append(",");
          }
          sb.append(Array.get(value, len-1)).append("]");
          System.out.println(id + ":" + key + "=" + sb);
        } else {
          System.out.println(id + ":" + key + "=" + value);
        }
      }
    }
  }
  
  /**
   * Splits the text between the first '[' and the last ']' on commas and surrounding whitespace,
   * using braces when no square bracket appears, so "[1, 2 ,3]" gives {"1","2","3"}. With no
   * brackets at all, substring gets -1 and throws, so an empty array is returned. "[]" yields one
   * empty string.
   */
  public static String[] toStringArray(String string) {
    String[] parts = new String[0];
    try {
      int lBracketIndex = string.indexOf("[");
      int rBracketIndex = string.lastIndexOf("]");
      if ((lBracketIndex == -1) && (rBracketIndex == -1)) {
        lBracketIndex = string.indexOf("{");
        rBracketIndex = string.lastIndexOf("}");
      }
      String trimStr = string.substring(lBracketIndex+1, rBracketIndex).trim();
      parts = trimStr.split("\\s*,\\s*");
    } catch (Exception e) {
      parts = new String[0];
    }
    
    return parts;
  }
  
  public static final int TYPE_INT = 0;
  public static final int TYPE_LONG = 1;
  public static final int TYPE_DOUBLE = 2;
  public static final int TYPE_FLOAT = 3;
  public static final int TYPE_BOOLEAN = 4;
  public static final int TYPE_STRING = 5;
  
  /**
   * The patterns never overlap, so the test order does not change the result; "abc" or "" stays
   * TYPE_STRING.
   */
  protected int getType(String string) {
    int type = TYPE_STRING;
    
    intMatcher.reset(string);
    longMatcher.reset(string);
    doubleMatcher.reset(string);
    floatMatcher.reset(string);
    booleanMatcher.reset(string);
    
    if (intMatcher.matches()) {
      type = TYPE_INT;
    } else if (longMatcher.matches()) {
      type = TYPE_LONG;
    } else if (floatMatcher.matches()) {
      type = TYPE_FLOAT;
    } else if (doubleMatcher.matches()) {
      type = TYPE_DOUBLE;
    } else if (booleanMatcher.matches()) {
      type = TYPE_BOOLEAN;
    } 
    
    return type;
  }
  
  /**
   * A type wins only when every element has it. A mix such as {"1","2.5"} stays String[], and an
   * empty array leaves every flag true and counts as TYPE_INT.
   */
  protected int getArrayType(String[] strings) {
    boolean allInt = true;
    boolean allLong = true;
    boolean allFloat = true;
    boolean allDouble = true;
    boolean allBoolean = true;
    
    int type;
    for (int i=0;i<strings.length;i++) {
      type = getType(strings[i]);
      allInt = allInt && (type == TYPE_INT);
      allLong = allLong && (type == TYPE_LONG);
      allFloat = allFloat && (type == TYPE_FLOAT);
      allDouble = allDouble && (type == TYPE_DOUBLE);
      allBoolean = allBoolean && (type == TYPE_BOOLEAN);
    }
    
    type = TYPE_STRING;
    if (allInt) {
      type = TYPE_INT;
    } else if (allLong) {
      type = TYPE_LONG;
    } else if (allDouble) {
      type = TYPE_DOUBLE;
    } else if (allFloat) {
      type = TYPE_FLOAT;
    } else if (allBoolean) {
      type = TYPE_BOOLEAN;
    } 
    
    return type;
  }
  
  /**
   * The result is a boxed value, a primitive array, a String or a String[]. It is null only when a
   * matched number overflows its type: "[1,99999999999]" classifies as int, but toIntArray returns
   * null.
   */
  protected Object parseValue(String valueStr) {
    Object result = null;
    if (valueIsArray(valueStr)) {
      String[] strs = toStringArray(valueStr);
      switch (getArrayType(strs)) {
        case TYPE_INT:
          result = toIntArray(strs);
          break;
        case TYPE_LONG:
          result = toLongArray(strs);
          break;
        case TYPE_DOUBLE:
          result = toDoubleArray(strs);
          break;
        case TYPE_FLOAT:
          result = toFloatArray(strs);
          break;
        case TYPE_BOOLEAN:
          result = toBooleanArray(strs);
          break;
        default:
          result = strs;
          break;
      }
    } else {
      switch (getType(valueStr)) {
        case TYPE_INT:
          result = toInteger(valueStr);
          break;
        case TYPE_LONG:
          result = toLong(valueStr);
          break;
        case TYPE_DOUBLE:
          result = toDouble(valueStr);
          break;
        case TYPE_FLOAT:
          result = toFloat(valueStr);
          break;
        case TYPE_BOOLEAN:
          result = toBoolean(valueStr);
          break;
        default:
          result = valueStr;
          break;
      }
    }
    
    return result;
  }
  
  /**
   * After trimming, the opening bracket must come first and the first closing bracket must come
   * last. For that reason "[[1],[2]]" is not an array and is kept as a plain string.
   */
  protected boolean valueIsArray(String valueStr) {
    String copy = valueStr.trim();
    int lBracketIndex = copy.indexOf("[");
    int rBracketIndex = copy.indexOf("]");
    
    if ((lBracketIndex == -1) && (rBracketIndex == -1)) {
      lBracketIndex = copy.indexOf("{");
      rBracketIndex = copy.indexOf("}");
    }
    
    return ((lBracketIndex == 0) && (rBracketIndex == (copy.length() -1)));
  }
  
  /**
   * Throws when the argument is not id:key=value or when its value cannot be converted.
   */
  public void processArgument(String arg, ImagePreferences prefs) throws Exception {
    cmdArgMatcher.reset(arg);
    if (cmdArgMatcher.matches()) {
      String idName = cmdArgMatcher.group(1);
      String pKey = cmdArgMatcher.group(2);
      String value = cmdArgMatcher.group(3);
      Object pValue = parseValue(value);
      if (pValue != null) {
        ImagePreferenceIdentifier id = new ImagePreferenceIdentifier(idName, defaultSize, defaultGeom, defaultProj);
        prefs.add(id, pKey, pValue);
      } else {
        throw new Exception("Could not parse value " + value);
      }
    } else {
      throw new Exception("Could not parse argument " + arg);
    }
  }

  public void processArgument(String id, String key, String value, ImagePreferences prefs) throws Exception {
    Object pVal = parseValue(value);
    if (pVal != null) {
      ImagePreferenceIdentifier pid = new ImagePreferenceIdentifier(id);
      prefs.add(pid, key, pVal);
    } else {
      throw new Exception("Could not parse value " + value);
    }
  }

  /**
   * Stops at the first failing argument; values from earlier arguments stay in prefs.
   */
  public void processArguments(String[] args, ImagePreferences prefs) throws Exception {
    for (int i=0;i<args.length;i++) {
      processArgument(args[i], prefs);
    }
  }
  
  /**
   * Properties key order is undefined, and a failing value throws after some keys may already be
   * set on the element.
   */
  public void processProperties(Properties properties, ImagePreferenceElement element) throws Exception {
    Iterator iter = properties.keySet().iterator();
    String pKey = null;
    String value = null;
    Object pVal = null;
    while (iter.hasNext()) {
      pKey = (String) iter.next();
      value = properties.getProperty(pKey);
      pVal = parseValue(value);
      if (pVal != null) {
        element.setPreference(pKey, pVal);
      } else {
        throw new Exception("Could not parse value " + value);
      }

    }
  }
  
  /**
   * Returns null rather than a half-filled element when any value cannot be converted.
   */
  public static ImagePreferenceElement createPreferenceElement(String name, Properties properties) {
    ImagePreferenceElement element = null;
    ImagePreferencesParseUtil util = new ImagePreferencesParseUtil();
    element = new ImagePreferenceElement(name);
    try {
      util.processProperties(properties, element);
    } catch (Exception e) {
      element = null;
    }
    
    return element;
    
  }

  /**
   * Arguments that are not id:key=value, such as other command-line flags, are skipped silently. A
   * matching argument with an unconvertible value still throws.
   */
  public void filterAndProcessArguments(String[] args, ImagePreferences prefs) throws Exception {
    for (int i=0;i<args.length;i++) {
      cmdArgMatcher.reset(args[i]);
      if (cmdArgMatcher.matches()) {
        processArgument(args[i], prefs);
      }
    }
  }
  
  public static void main(String args[]) {
    ImagePreferencesParseUtil util =
      new ImagePreferencesParseUtil();
    util.test(args);
  }
}
