/*
 * Base for the app's custom IQs: it lets a FromToPair set the from and to addresses, and it adds a
 * fixed language-version attribute to every serialized stanza.
 */
package app.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

abstract public class AkeyBaseIQ extends IQ
{
    public AkeyBaseIQ(String childElementName, String childElementNamespace)
    {
        super(childElementName, childElementNamespace);
    }
    public AkeyBaseIQ(String childElementName, String childElementNamespace, FromToPair fromToPair)
    {
        super(childElementName, childElementNamespace);
        // A null pair leaves both addresses unset, so callers can pass null for replies they
        // parse.
        if(fromToPair != null)
        {
            setFrom(fromToPair.getFrom());
            setTo(fromToPair.getTo());
        }
    }

    @Override
    protected void addCommonAttributes(XmlStringBuilder xml) {
        // The attribute is written before the base class writes its own common attributes.
        xml.optAttribute("xml:app_multi_lang", "v1");
        super.addCommonAttributes(xml);
    }
}
