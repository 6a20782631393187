/*
 * Filter that accepts an IQ when its stanza id equals the stored id, and a message when its sender
 * equals the stored from value.
 */
package app.smack;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaIdOrFromFilter implements StanzaFilter {
    private String stanzaId;
    private String from;

    public StanzaIdOrFromFilter(String stanzaId, String from){
        this.stanzaId = stanzaId;
        this.from = from;
    }
    @Override
    public boolean accept(Stanza stanza) {
        // Each kind is matched on one field only; presences and other stanzas are rejected.
        if(stanza instanceof IQ){
            return ((IQ) stanza).getStanzaId().equals(stanzaId);
        }else if (stanza instanceof Message){
            return ((Message) stanza).getFrom().equals(from);
        }else {
            return false;
        }
    }
}
