package jpl.mipl.util.image.stretch;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Converts JSON text to Java objects: objects become Maps, arrays Lists,
 * integers Longs and floating-point numbers Doubles.
 */
public class JsonUtil {

    /**
     * @param json JSON text
     * @return the converted value, or null if json is null
     * @throws StretchException if json is not well-formed
     */
    public static Object convert(String json) throws StretchException {
        // Null passes through as null rather than being reported as a parse error.
        if (json == null) {
            return null;
        }
        try {
            return new JSONParser().parse(json);
        } catch (ParseException e) {
            // Only the parser exception's text goes into the message; it is not kept as the cause.
            throw new StretchException("Could not parse JSON: " + e);
        }
    }
}
