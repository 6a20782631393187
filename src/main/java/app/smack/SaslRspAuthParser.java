/*
 * Pulls the "rspauth" value out of a SASL server challenge. The constructor parses the raw bytes
 * with SaslChallenge and then scans its key/value directives. A challenge without that directive
 * raises SaslException, so a constructed parser always holds a non-null value.
 */
package app.smack;

import ak.im.utils.Log;

import java.util.Iterator;
import javax.security.sasl.SaslException;

/**
 * Utility class for parsing sasl-response-value attribute.
 */
class SaslRspAuthParser
{
    private String responseAuth = null;

    SaslRspAuthParser(byte[] chal) throws SaslException
    {
        SaslChallenge challenge = new SaslChallenge(chal);
        challenge.parse();
        parseDirectives(challenge);
    }

    void parseDirectives(SaslChallenge challenge)
           throws SaslException
    {
        Iterator iter = challenge.getDirectives();
        Log.d("saslDebug",""+iter.hasNext());
        while(iter.hasNext())
        {
            KeyValueHolder keyValuePair = (KeyValueHolder) iter.next();
            String key = keyValuePair.getKey();
            Log.d("saslDebug",key);
            // If the directive appears more than once, the last one iterated wins.
            if(key.equals("rspauth")) {
                responseAuth = keyValuePair.getValue();
            }
        }
        if(responseAuth == null) {
            throw new SaslException("Missing response-auth directive.");
        }
    }
    public String getResponseValue() {
        return responseAuth;
    }
}
