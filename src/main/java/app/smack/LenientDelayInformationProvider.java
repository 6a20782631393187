package app.smack;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;

/**
 * This class extends the {@link DelayInformationProvider} and fix the case of not conformant
 * <code>delay</code> tags like : <code>&lt;&#160;delay&#160;xmlns=&#39;urn:xmpp:delay&#39;&#160;from=&#39;SomeJid@...&#39;/&gt;</code>.
 *
 * The parser tries to parse date-time value using the <code>super</code> methods. When a <code>ParseException</code>
 * occurs, this class assume that the delay tooks place in the present so it returns that date-time value.
 */

public class LenientDelayInformationProvider extends DelayInformationProvider {
    @Override
    protected Date parseDate(String dateString) {
        try {
            return super.parseDate(dateString);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
