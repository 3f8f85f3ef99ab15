package com.a.a.a;

/**
 * Stand-in for the XML library's rule interface: what the parser {@link com.a.a.a_2} reads from a
 * rule and the callbacks it makes. Paths are absolute, "/"-separated steps, each a local name with
 * an optional "[namespace URI]" before it; attribute names take the same form.
 */
public interface b
{
    c getType();

    String getPath();

    String[] getAttributeNames();

    /** ATTRIBUTE: the value of attribute number i of the matching element, null when it is absent. */
    void a(int i, String s, Object obj);

    /** CHARACTER: the trimmed text of the matching element, when it has any. */
    void text(String s, Object obj);

    /** TAG: the start (true) or end (false) of the matching element. */
    void tag(boolean start, Object obj);
}
