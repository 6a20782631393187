package app.smack;

import org.jivesoftware.smack.packet.IQ;

/**
 * Base for the app IQs whose body is plain JSON or text: a child element with its name and
 * namespace, addressed and typed by the subclass.
 */
abstract public class BaseIQ extends IQ
{
    public BaseIQ(String childElementName, String childElementNamespace)
    {
        super(childElementName, childElementNamespace);
    }
}
