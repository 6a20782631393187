/*
 * Defines an empty x presence extension under a fixed namespace, with a provider that reads past
 * it.
 */
package app.smack

import ak.im.utils.Log
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class DeleteAllMessagePresence : ExtensionElement{
        override fun getElementName(): String {
        return "x"
    }

    override fun getNamespace(): String {
        return "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun"
    }

    /**
     * Always serializes as an empty element, as in <x xmlns="…"></x>, so it carries no data.
     */
    override fun toXML(): String {
        return "<$elementName xmlns=\"$namespace\"></$elementName>"
    }

    class DeleteAllMessagePresenceProvider : ExtensionElementProvider<DeleteAllMessagePresence>(){
        override fun parse(parser: XmlPullParser, ininPath: Int): DeleteAllMessagePresence {
           val  presence = DeleteAllMessagePresence()
            var done = false
            // Skips events until the closing x tag. A parser error is logged and ends the loop,
            // and the extension is still returned, since there is nothing in it to lose.
            while (!done){
                try {
                    val eventType = parser.next()
                    val tagName = parser.name
                    if (eventType ==  XmlPullParser.END_TAG && tagName == "x"){
                        done = true
                    }
                }catch (e : Exception){
                    Log.w(tag,"parse excp")
                    e.printStackTrace()
                    break
                }
            }
            return presence
        }
    }
    companion object {
        private val tag = "DeleteAllMessagePresence"
    }
}
