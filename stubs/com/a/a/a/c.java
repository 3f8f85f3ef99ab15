package com.a.a.a;

/**
 * Stand-in for the XML library's rule kinds: ATTRIBUTE rules get the listed attributes of each
 * matching element, CHARACTER rules its text, TAG rules its start and end.
 */
public enum c
{
    ATTRIBUTE, CHARACTER, TAG
}
