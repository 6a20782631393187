/*
 * Mutable holder that pairs a sender JID with a recipient JID; either side can be replaced later
 * through its setter.
 */
package app.smack;

import org.jxmpp.jid.Jid;

public class FromToPair{
    private Jid from,to;

    public FromToPair(Jid from, Jid to) {
        this.from = from;
        this.to = to;
    }

    public Jid getFrom() {
        return from;
    }

    public Jid getTo() {
        return to;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public void setTo(Jid to) {
        this.to = to;
    }
}
