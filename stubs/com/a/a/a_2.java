// Stand-in for the XML library the feed code calls (served by no registry): see the class comment.
package com.a.a;

import android.util.Xml;

import com.a.a.a.b;
import com.a.a.a.c;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the XML library's rule-driven parser (the library is served by no registry), built
 * on Android's XmlPullParser with namespaces on. It walks the document and, for each element whose
 * absolute path equals a rule's path, calls every such rule in the order the rules were given.
 */
public class a_2
{
    /** A library setting the callers read; it is never switched on here. */
    public static boolean a = false;

    private final Map<String, List<b>> rulesByPath = new HashMap<String, List<b>>();
    private volatile boolean stopped = false;

    public a_2(b... rules)
    {
        for (b rule : rules)
        {
            List<b> list = rulesByPath.get(rule.getPath());
            if (list == null)
            {
                list = new ArrayList<b>();
                rulesByPath.put(rule.getPath(), list);
            }
            list.add(rule);
        }
    }

    /** Stops a parse running on another thread; it returns at its next event. */
    public void a()
    {
        stopped = true;
    }

    /**
     * Parses the stream, working out its encoding itself, and hands obj to every rule callback.
     */
    public void a(InputStream in, Object obj) throws d, IOException
    {
        stopped = false;
        List<String> paths = new ArrayList<String>();
        List<StringBuilder> texts = new ArrayList<StringBuilder>();
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                {
                    String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
                    String path = parent + "/" + step(parser.getNamespace(), parser.getName());
                    paths.add(path);
                    texts.add(new StringBuilder());
                    List<b> rules = rulesByPath.get(path);
                    for (int r = 0; rules != null && r < rules.size(); r++)
                    {
                        b rule = rules.get(r);
                        if (rule.getType() == c.TAG)
                        {
                            rule.tag(true, obj);
                        }
                        else if (rule.getType() == c.ATTRIBUTE)
                        {
                            String[] names = rule.getAttributeNames();
                            for (int i = 0; i < names.length; i++)
                            {
                                String name = names[i];
                                int close = name.startsWith("[") ? name.indexOf(']') : -1;
                                String namespace = close < 0 ? "" : name.substring(1, close);
                                rule.a(i, parser.getAttributeValue(namespace, name.substring(close + 1)), obj);
                            }
                        }
                    }
                }
                else if (event == XmlPullParser.TEXT && !texts.isEmpty())
                {
                    texts.get(texts.size() - 1).append(parser.getText());
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    String path = paths.remove(paths.size() - 1);
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    List<b> rules = rulesByPath.get(path);
                    for (int r = 0; rules != null && r < rules.size(); r++)
                    {
                        b rule = rules.get(r);
                        if (rule.getType() == c.CHARACTER && text.length() > 0)
                        {
                            rule.text(text, obj);
                        }
                        else if (rule.getType() == c.TAG)
                        {
                            rule.tag(false, obj);
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            throw new d(e.getMessage(), e);
        }
    }

    private static String step(String namespace, String name)
    {
        return namespace == null || namespace.length() == 0 ? name : "[" + namespace + "]" + name;
    }
}
