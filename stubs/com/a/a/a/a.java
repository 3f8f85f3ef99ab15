package com.a.a.a;

/**
 * Stand-in for the XML library's default rule: holds the kind, path and attribute names, and
 * leaves every callback a no-op, so a subclass overrides only the one its kind gets.
 */
public abstract class a implements b
{
    private final c type;
    private final String path;
    private final String[] attributeNames;

    public a(c type, String path, String... attributeNames)
    {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames;
    }

    public c getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }

    public String[] getAttributeNames()
    {
        return attributeNames;
    }

    public void a(int i, String s, Object obj)
    {
    }

    public void text(String s, Object obj)
    {
    }

    public void tag(boolean start, Object obj)
    {
    }
}
