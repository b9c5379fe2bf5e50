/*
 * Guard checks that throw LTSDefineException when a condition fails. Each check has a full form
 * taking system code, message code, message and message parameters, and a short form that passes
 * "FRAMEWORK", a fixed message code, a null message and, for some checks, parameters built from
 * its arguments. The private helpers _hasLength and _hasText decide the string checks, and the
 * public _isEmpty overloads treat null the same as empty.
 */
package gov.norvora.library.util;

import gov.norvora.library.exception.LTSDefineException;

import java.util.Collection;
import java.util.Map;

public abstract class Assert {
    public static void isTrue(boolean expression, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (!expression)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void isTrue(boolean expression)
    {
        // Each short form fixes its own message code. This one throws with "LTSB001" and no
        // message parameters.
        isTrue(expression, "FRAMEWORK", "LTSB001", null, null);
    }

    public static void isFalse(boolean expression, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (expression)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void isFalse(boolean expression)
    {
        isFalse(expression, "FRAMEWORK", "LTSB002", null, null);
    }

    public static void isNull(Object object, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (object != null)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void isNull(Object object)
    {
        isNull(object, "FRAMEWORK", "LTSB003", null, null);
    }

    public static void notNull(Object object, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (object == null)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void notNull(Object object)
    {
        notNull(object, "FRAMEWORK", "LTSB004", null, null);
    }

    public static void hasLength(String text, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // Null and "" fail, but a string of only spaces such as " " passes, unlike hasText.
        if (!_hasLength(text))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void hasLength(String text)
    {
        hasLength(text, "FRAMEWORK", "LTSB005", null, null);
    }

    public static void hasText(String text, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // Fails on null, on "", and on strings made only of whitespace such as " \t"; one
        // non-blank character anywhere passes.
        if (!_hasText(text))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void hasText(String text)
    {
        hasText(text, "FRAMEWORK", "LTSB006", null, null);
    }

    public static void doesNotContain(String textToSearch, String substring, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // Throws only when both strings are non-empty and the substring occurs. ("abc", "b")
        // throws, while ("abc", "") and (null, "b") pass.
        if (_hasLength(textToSearch) && _hasLength(substring) && textToSearch.indexOf(substring) != -1)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void doesNotContain(String textToSearch, String substring)
    {
        // The searched-for substring is passed as the single message parameter.
        doesNotContain(textToSearch, substring, "FRAMEWORK", "LTSB007", null, new String[] { substring });
    }

    public static void notEmpty(Object array[], String sysCd, String messageCode, String message, String[] messageParams)
    {
        // Null and a zero-length array both fail. An array holding only nulls passes here;
        // noNullElements covers that case.
        if (_isEmpty(array))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void notEmpty(Object array[])
    {
        notEmpty(array, "FRAMEWORK", "LTSB008", null, null);
    }

    public static void noNullElements(Object array[], String sysCd, String messageCode, String message, String[] messageParams)
    {
        // A null array passes; only a null element inside a non-null array fails, e.g. {"a", null}
        // throws at index 1.
        if (array != null)
        {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null)
                    throw new LTSDefineException(sysCd, messageCode, message, messageParams);
            }
        }
    }

    public static void noNullElements(Object array[])
    {
        noNullElements(array, "FRAMEWORK", "LTSB009", null, null);
    }

    public static void notEmpty(Collection collection, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (_isEmpty(collection))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void notEmpty(Collection collection)
    {
        notEmpty(collection, "FRAMEWORK", "LTSB0010", null, null);
    }

    public static void notEmpty(Map map, String sysCd, String messageCode, String message, String[] messageParams)
    {
        if (_isEmpty(map))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void notEmpty(Map map)
    {
        notEmpty(map, "FRAMEWORK", "LTSB0011", null, null);
    }

    public static void isInstanceOf(Class type, Object obj, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // A null type fails this inner notNull with "FRAMEWORK"/"LTSB004", not with the caller's
        // codes. A null obj fails the next test, since isInstance(null) is false.
        notNull(type);
        if (!type.isInstance(obj))
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void isInstanceOf(Class type, Object obj)
    {
        // Message parameters are the object's class name, or "null", followed by the expected
        // type's name.
        isInstanceOf(type, obj, "FRAMEWORK", "LTSB0012", null, new String[] {
            obj != null ? obj.getClass().getName() : "null", type.getName()
        });
    }

    public static void isLessThan(String text, int length)
    {
        // The limit is passed as the only message parameter, as a decimal string.
        isLessThan(text, length, "FRAMEWORK", "LTSB0013", null, new String[] {
            Integer.toString(length)
        });
    }

    public static void isLessThan(String text, int length, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // A null or empty text throws here with "LTSB005" before the length test. Only a text
        // longer than length throws, so "abcd" with length 4 passes and with length 3 throws.
        hasLength(text);
        if (text.length() > length)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    public static void isGreaterThan(String text, int length)
    {
        isGreaterThan(text, length, "FRAMEWORK", "LTSB0014", null, new String[] {
            Integer.toString(length)
        });
    }

    public static void isGreaterThan(String text, int length, String sysCd, String messageCode, String message, String[] messageParams)
    {
        // Same empty-text guard as isLessThan. Only a shorter text throws, so "abc" with length 3
        // passes and with length 4 throws.
        hasLength(text);
        if (text.length() < length)
            throw new LTSDefineException(sysCd, messageCode, message, messageParams);
    }

    private static boolean _hasLength(CharSequence str)
    {
        return str != null && str.length() > 0;
    }

    private static boolean _hasText(CharSequence str)
    {
        if (!_hasLength(str))
            return false;
        int strLen = str.length();
        for (int i = 0; i < strLen; i++)
            if (!Character.isWhitespace(str.charAt(i)))
                return true;

        return false;
    }

    /**
     * Public, unlike the other helpers, so callers can test for emptiness without an exception
     * being thrown.
     */
    public static boolean _isEmpty(Object array[])
    {
        return array == null || array.length == 0;
    }

    public static boolean _isEmpty(Collection collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean _isEmpty(Map map)
    {
        return map == null || map.isEmpty();
    }

}
