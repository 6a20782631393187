/*
 * Builds and parses the publicuserdepartment get IQ, a paged query for one department. The public
 * constructor records the department id, start index, page length and whether department ids are
 * wanted, and serialization sends them as a protobuf in a req element. The nested provider uses
 * the private constructor, which marks the instance as a reply. It passes each text node inside
 * the element to parseResults, which decodes the response that getmResponse returns. Both
 * constructors take the to address from the server domain and the from address from the current
 * user's JID.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DepartmentQueryIQ extends AkeyBaseIQ
{
    /**
     * Final; instances built by the provider always hold 0.
     */
    private final long departmentId;
    private int index;
    private int length;
    /**
     * Public; within this code only setmTotalCount sets it, so parsing a reply leaves it at 0.
     */
    public long totalCount;
    public int offset;
    private boolean queryById;
    private boolean needDepartmentId;
    private Akeychat.PublicUserDepartmentResponse response;
    private String resultXml;
    public List<Object> items;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iq)
    {
        iq.append(">");
        Akeychat.PublicUserDepartmentRequest.Builder builder = Akeychat.PublicUserDepartmentRequest.newBuilder();
        // Only the public constructor sets queryById, so parsed replies take the else branch.
        if(this.queryById)
        {
            builder.setNeedDepartmentId(needDepartmentId);
            builder.setIndex(index);
            builder.setLen(length);
            builder.setDepartmentId(departmentId);
            // In this log line "start" is the index and "offset" is the page length.
            Log.i("QueryDepartment","search id:"+departmentId+",start:"+index+",offset:"+length+",isNeedDep:"+needDepartmentId);
            iq.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        else
        {
            // Reply instances echo back the raw text they received; if nothing was parsed, no
            // result element is added.
            if(resultXml != null)
            {
                iq.optElement("result", resultXml);
            }
        }
        return iq;
    }

    public static class DepartmentQueryProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            DepartmentQueryIQ iq = new DepartmentQueryIQ();
            boolean done = false;
            // Reads until the closing publicuserdepartment tag, and each text node overwrites
            // resultXml and may replace the response.
            while(!done)
            {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    iq.parseResults(parser);
                }
                else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("publicuserdepartment"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public Akeychat.PublicUserDepartmentResponse getmResponse()
    {
        return this.response;
    }

    /**
     * Decodes the text with Base64Codec, parses the response, then replaces it with the return of
     * IqResponseUtils.dealIqResponseParam on its result field. Exceptions are printed and leave
     * response at its previous value.
     */
    protected void parseResults(XmlPullParser p)throws Exception
    {
        try
        {
            this.resultXml = p.getText();
            response = Akeychat.PublicUserDepartmentResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.PublicUserDepartmentResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setmTotalCount(long totalCount){this.totalCount = totalCount;}

    /**
     * page becomes the request index and offset becomes the length; for example (7, 0, 20, true)
     * asks department 7 for 20 entries from index 0 with department ids. The public offset field
     * is not set here.
     */
    public DepartmentQueryIQ(long departmentId,int page,int offset,boolean needDepartmentId)
    {
        super("publicuserdepartment", "http://messenger.example/protocol/xmpp/iq/publicuserdepartment");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.departmentId = departmentId;
        this.index = page;
        this.length = offset;
        this.queryById = true;
        this.needDepartmentId = needDepartmentId;
    }

    /**
     * Used only by the provider; queryById false makes serialization echo resultXml instead of
     * building a request.
     */
    private DepartmentQueryIQ()
    {
        super("publicuserdepartment", "http://messenger.example/protocol/xmpp/iq/publicuserdepartment");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.departmentId = 0;
        this.queryById = false;
    }
}
