package com.a.a;

/**
 * Stand-in for the XML library's parse exception (the library is served by no registry): thrown
 * by {@link a_2#a(java.io.InputStream, Object)} when the document is not well-formed XML.
 */
public class d extends Exception
{
    public d(String message, Throwable cause)
    {
        super(message, cause);
    }
}
