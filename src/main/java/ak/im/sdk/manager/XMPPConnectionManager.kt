/*
 * Keeps one XMPP client connection and its sign-in state for the whole app, through the single
 * instance in the companion object. The sign-in flow calls connect, then login, on a background
 * thread. connect registers the SASL mechanism and the IQ and extension providers once, then
 * builds a connection that sends incoming messages to MessageManager and presences to
 * handleIncomingPresence. login opens the user's chat database only after the server accepts it.
 * loginCode and conflictHint are written both by login and by the shared connection listener, so a
 * conflict is recorded whether the server refuses the sign-in or later closes the stream.
 */
package ak.im.sdk.manager

import ak.db.ChatDbHelper
import ak.im.module.Server
import android.util.Log
import android.content.Context
import app.smack.AKLoginException
import app.smack.BotInfoUpdateExtension
import app.smack.CleanAllMessageExtension
import app.smack.DeleteAllMessagePresence
import app.smack.UnsubscribeBotElement
import io.reactivex.Observable
import org.jivesoftware.smack.AbstractConnectionListener
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.SASLAuthentication
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.StreamError
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.sasl.SASLMechanism
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

/**
 * Holds the app's one XMPP connection (Smack's XMPPTCPConnection) to the xmpp domain of the
 * current Server: connecting and signing in (SASL "ASIM-E", app.smack.AKSASLMechanism), sending
 * IQs and waiting for their replies, and the result of the last sign-in. Nothing connects at class
 * load; connect and login run when the sign-in flow asks, on its (background) thread.
 */
class XMPPConnectionManager private constructor() {

    /**
     * The current connection, or null before the first connect and after destroy.
     */
    @Volatile
    var connection: XMPPTCPConnection? = null
        private set

    /**
     * The server's text of the last conflict (this account signed in on another device).
     */
    @Volatile
    var conflictHint: String = ""
        /**
         * Written from two places: login (from the refused sign-in's text) and the listener's
         * connectionClosedOnError (from the stream error's text). Each writes "" where the server
         * gave no text, and a successful login resets it to "".
         */
        private set

    /**
     * One listener object is shared by every connection this manager builds; connect and destroy
     * detach it from the old connection before closing it, so only the current connection reports
     * here.
     */
    private val connectionListener = object : AbstractConnectionListener() {
        // resumed is true when Smack resumed an earlier stream instead of signing in again; this
        // callback only logs either way.
        override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
            Log.i(TAG, "authenticated as " + connection.user + ",resumed:" + resumed)
        }

        // A close asked for locally, through disconnect or destroy, ends here and changes no
        // state.
        override fun connectionClosed() {
            Log.i(TAG, "connection closed")
        }

        // Called on a Smack thread when the stream breaks; only a stream-error conflict changes
        // state, and any other error is only logged.
        override fun connectionClosedOnError(e: Exception) {
            Log.w(TAG, "connection closed on error:" + e.message)
            // A conflict stream error means the server closed this stream because the same account
            // took over elsewhere; loginCode becomes 901, the same code a conflicting login
            // refusal gets, so readers of getLoginCode see one code for both cases.
            if (e is XMPPException.StreamErrorException && e.streamError.condition == StreamError.Condition.conflict) {
                loginCode = LOGIN_CODE_CONFLICT
                conflictHint = e.streamError.descriptiveText ?: ""
            }
        }
    }

    /**
     * Builds a new connection to the server's xmpp domain (host: the domain itself unless given,
     * port 5222 unless given) and connects it. An earlier connection is closed first. Incoming
     * messages go to MessageManager, presences to handleIncomingPresence.
     */
    @Synchronized
    @Throws(Exception::class)
    @JvmOverloads
    fun connect(server: Server, host: String = server.xmppDomain, port: Int = DEFAULT_PORT): XMPPTCPConnection {
        // Runs before the connection is built, so the ASIM-E mechanism is known to
        // SASLAuthentication by the time login negotiates, and the providers are in
        // ProviderManager before the first stanza is parsed. After the first call it returns at
        // once.
        registerProviders()
        // The listener is removed before disconnect, so the old connection's close never reaches
        // the shared listener and cannot overwrite loginCode or conflictHint for the new one.
        connection?.let {
            it.removeConnectionListener(connectionListener)
            it.disconnect()
        }
        // The XMPP domain always comes from the server, while host and port may point elsewhere.
        // For example, with xmppDomain "chat.example" and no other arguments, the connection goes
        // to chat.example:5222. SecurityMode.ifpossible uses TLS when the server offers it and
        // goes on without it otherwise.
        val config = XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain(JidCreate.domainBareFrom(server.xmppDomain))
            .setHost(host)
            .setPort(port)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
            .build()
        // A new XMPPTCPConnection is built for each call; no connection is reused across connect
        // calls.
        val conn = XMPPTCPConnection(config)
        conn.addConnectionListener(connectionListener)
        // Subscription requests are answered by the app itself (HandleNotificationImpl agrees or refuses).
        Roster.getInstanceFor(conn).subscriptionMode = Roster.SubscriptionMode.manual
        // Async stanza listeners run on Smack's executor, not the reader thread, so slow database
        // work in MessageManager does not hold up parsing. The cast cannot fail, because the
        // MESSAGE filter lets only Message stanzas through.
        conn.addAsyncStanzaListener(StanzaListener { MessageManager.getInstance().handleIncomingMessage(it as Message) },
            StanzaTypeFilter.MESSAGE)
        // Same as above for presences: the PRESENCE filter makes the cast to Presence hold.
        conn.addAsyncStanzaListener(StanzaListener { handleIncomingPresence(it as Presence) }, StanzaTypeFilter.PRESENCE)
        // The field is set before connect() is called. If connect() throws, the field still holds
        // this unconnected connection, isEffective returns false, and the next connect or destroy
        // closes it.
        connection = conn
        Log.i(TAG, "connect to " + server.xmppDomain + " at " + host + ":" + port)
        // Blocks the caller until the stream is open or an exception (unreachable host, timeout,
        // TLS failure) is thrown on to the sign-in flow; that is why connect must not run on the
        // main thread.
        conn.connect()
        return conn
    }

    /**
     * Hands what a presence from the server carries to the manager that keeps it: a bot's info
     * changed or the bot unsubscribed (BotManager; the bot is the sender), all the user's messages
     * cleaned, with or without the MiYun ones (MessageManager); a user accepted my friend request
     * (subscribed): a friend now, as one whose request I accept (UserManager).
     */
    private fun handleIncomingPresence(presence: Presence) {
        val sender = presence.from?.localpartOrNull?.toString()
        // Only the first matching branch runs. So a subscribed presence that also carries one of
        // the four extensions is handled as that extension, and a presence that matches nothing is
        // dropped.
        when {
            presence.hasExtension(BotInfoUpdateExtension.NAMESPACE) -> BotManager.getSingleton().updateBotInfo(sender)
            presence.hasExtension(UnsubscribeBotElement.namespace) -> BotManager.getSingleton().removeBot(sender)
            presence.hasExtension(CleanAllMessageExtension.namespace) -> MessageManager.getInstance().deleteAllMessages(false)
            // A new DeleteAllMessagePresence is built only to read its namespace. The flag passed
            // decides whether the extra messages are deleted too: true here, false in the branch
            // above.
            presence.hasExtension(DeleteAllMessagePresence().namespace) -> MessageManager.getInstance().deleteAllMessages(true)
            // Only the subscribed type is handled; subscribe requests and others fall through,
            // because the roster is in manual mode and answering them is left to the app.
            presence.type == Presence.Type.subscribed -> UserManager.getInstance()
                .addOneUserIntoContacters(UserManager.getInstance().getUserInfoByName(sender, true, true))
        }
    }

    /**
     * Signs in on the connected connection. The sign-in flow configures the ASIM-E mechanism
     * first (AKSASLMechanism.initContext). On success the user's database is opened; a refused
     * sign-in keeps its code in loginCode (for a conflict, the server's text in conflictHint) and
     * is thrown on.
     */
    @Throws(Exception::class)
    fun login(context: Context, username: String, password: String, resource: String) {
        // With no connection, login fails before touching loginCode or conflictHint.
        val conn = connection ?: throw SmackException.NotConnectedException()
        try {
            // Resourcepart.from throws for a resource string that is not valid. That exception,
            // like any failure other than AKLoginException, leaves loginCode and conflictHint as
            // they were.
            conn.login(username, password, Resourcepart.from(resource))
        } catch (e: AKLoginException) {
            // The code is stored before rethrowing, so the caller can read getLoginCode while
            // handling the exception. conflictHint changes only for 901; other refusals keep the
            // previous hint.
            loginCode = e.errorCode
            if (e.errorCode == LOGIN_CODE_CONFLICT) {
                conflictHint = e.des ?: ""
            }
            throw e
        }
        // Both fields are cleared only after the server accepted the sign-in, so a success wipes
        // out any earlier refusal or conflict.
        loginCode = 0
        conflictHint = ""
        // The database is opened per username and only after authentication. initDBHelper must
        // come after this line, because it is given the helper that this open call created.
        ChatDbHelper.open(context, username)
        AppConfigManager.getInstance().initDBHelper(ChatDbHelper.getDataBaseHelper())
    }

    /**
     * True while the connection is connected and signed in.
     */
    fun isEffective(): Boolean {
        // Reads the field once into a local, so a destroy on another thread between the two checks
        // cannot turn it null halfway through.
        val conn = connection ?: return false
        return conn.isConnected && conn.isAuthenticated
    }

    /**
     * Sends the IQ and waits (the connection's reply timeout) for its reply: the IQ that the
     * provider registered for the reply's element parsed. An error reply or no reply throws.
     */
    @Throws(SmackException.NoResponseException::class, XMPPException.XMPPErrorException::class,
        SmackException.NotConnectedException::class, InterruptedException::class)
    /**
     * Uses the reply timeout set on the current connection, so the wait follows whatever that
     * connection was configured with.
     */
    fun sendIQDirectly(iq: IQ): Stanza {
        // Checked again inside the overload as well; the connection may be replaced between the
        // two reads, in which case the timeout of the old one is used with the new one.
        val conn = connection ?: throw SmackException.NotConnectedException()
        return sendIQDirectly(iq, conn.replyTimeout)
    }

    /**
     * As sendIQDirectly(iq), waiting at most timeout milliseconds.
     */
    @Throws(SmackException.NoResponseException::class, XMPPException.XMPPErrorException::class,
        SmackException.NotConnectedException::class, InterruptedException::class)
    /**
     * createStanzaCollectorAndSend registers the collector before sending, so a reply that arrives
     * at once is not missed. nextResultOrThrow throws NoResponseException when nothing matches in
     * time, and XMPPErrorException when the reply is an error IQ. The result is a Stanza, so the
     * caller casts it to the reply type that the provider table yields for its element and
     * namespace.
     */
    fun sendIQDirectly(iq: IQ, timeout: Long): Stanza {
        val conn = connection ?: throw SmackException.NotConnectedException()
        return conn.createStanzaCollectorAndSend(iq).nextResultOrThrow(timeout)
    }

    /**
     * The reply of the IQ as an Observable: the IQ is sent when subscribed, on the subscriber's
     * thread, and the reply (or the failure) is emitted once.
     */
    fun sendIQWithRx(iq: IQ): Observable<Stanza> {
        // fromCallable defers the work, so nothing is sent until a subscription happens, and each
        // subscription sends the IQ again. An exception thrown by sendIQDirectly reaches the
        // subscriber as onError.
        return Observable.fromCallable { sendIQDirectly(iq) }
    }

    /**
     * The same deferred, one-send-per-subscription behaviour as above, with an explicit timeout in
     * milliseconds passed through to sendIQDirectly.
     */
    fun sendIQWithRx(iq: IQ, timeout: Long): Observable<Stanza> {
        return Observable.fromCallable { sendIQDirectly(iq, timeout) }
    }

    /**
     * Closes the connection (it can be connected again).
     */
    fun disconnect(reason: String) {
        // The connection stays in the field with the listener still attached, so connectionClosed
        // logs the close and a later connect replaces it. loginCode and conflictHint are left as
        // they are.
        Log.i(TAG, "disconnect,reason:$reason")
        connection?.disconnect()
    }

    /**
     * Closes and drops the connection; with closeDatabase the user's database is closed too.
     */
    @Synchronized
    fun destroy(closeDatabase: Boolean) {
        // As in connect, the listener is detached first, so this deliberate close cannot record a
        // conflict.
        connection?.let {
            it.removeConnectionListener(connectionListener)
            it.disconnect()
        }
        // After this, isEffective returns false and the IQ senders throw NotConnectedException
        // until connect runs again.
        connection = null
        if (closeDatabase) {
            // The database is closed only on request, so a caller that only resets the connection
            // keeps the user's data open.
            ChatDbHelper.closeDataBase()
        }
    }

    /**
     * Holds process-wide state: the single instance, the last login code, the once-only
     * registration flag and the provider tables.
     */
    companion object {
        private const val TAG = "XMPPConnectionManager"
        private const val DEFAULT_PORT = 5222
        /**
         * The one login code that gets special handling: it also sets conflictHint, and the
         * connection listener maps a conflict stream error to it.
         */
        private const val LOGIN_CODE_CONFLICT = 901
        /**
         * Given as a class name rather than a reference, so it is loaded through newInstance like
         * the providers, and a missing class is logged instead of stopping the connect.
         */
        private const val SASL_MECHANISM = "app.smack.AKSASLMechanism"

        /**
         * Built during companion initialization, before the provider tables further down are
         * assigned. This works because the constructor only creates the listener; if the
         * constructor read the tables, it would find them null.
         */
        private val instance = XMPPConnectionManager()

        @Volatile
        private var loginCode = 0

        /**
         * Read and written only inside the synchronized registerProviders, which guards it; two
         * threads calling connect at once register only one time.
         */
        private var providersRegistered = false

        @JvmStatic
        fun getInstance(): XMPPConnectionManager = instance

        /**
         * The code of the last sign-in: 0 after success, else the AKLoginException code
         * (901: signed in on another device).
         */
        @JvmStatic
        fun getLoginCode(): Int = loginCode

        /**
         * Registers, once, the ASIM-E mechanism and the providers of the tables below. They are
         * loaded by name, so one that is missing from the app is logged and left out.
         */
        @Synchronized
        private fun registerProviders() {
            // The flag is set even when some classes failed to load, so a missing provider is not
            // tried again in this process.
            if (providersRegistered) return
            // A class that loads but is not a SASLMechanism throws ClassCastException here. Only a
            // class that fails to load or to be built is logged and skipped.
            newInstance(SASL_MECHANISM)?.let { SASLAuthentication.registerSASLMechanism(it as SASLMechanism) }
            // Each row is destructured into its first three entries, so each row needs at least
            // three; extra entries are ignored. ProviderManager keys providers by element and
            // namespace, so rows that share an element, such as the many "mucroom" or "mucvote"
            // rows, stay separate because their namespaces differ.
            for ((element, namespace, className) in IQ_PROVIDERS) {
                newInstance(className)?.let { ProviderManager.addIQProvider(element, namespace, it) }
            }
            for ((element, namespace, className) in EXTENSION_PROVIDERS) {
                newInstance(className)?.let { ProviderManager.addExtensionProvider(element, namespace, it) }
            }
            // Set only after both tables are processed. If an exception other than the ones
            // newInstance catches escapes, the flag stays false and the next connect tries
            // everything again, re-adding the providers that were already registered.
            providersRegistered = true
        }

        /**
         * Calls the no-argument constructor, made accessible so private ones work too. It returns
         * null, after logging, when the class is absent or cannot be built.
         */
        private fun newInstance(className: String): Any? {
            return try {
                val constructor = Class.forName(className).getDeclaredConstructor()
                constructor.isAccessible = true
                constructor.newInstance()
            } catch (e: ReflectiveOperationException) {
                Log.e(TAG, "provider $className not loaded:$e")
                null
            } catch (e: LinkageError) {
                Log.e(TAG, "provider $className not loaded:$e")
                null
            }
        }

        /**
         * The providers of the app's IQ replies: element, namespace (as each IQ builds them) and
         * the provider class (app.smack).
         */
        private val IQ_PROVIDERS = arrayOf(
            arrayOf("activateuser", "http://akey.im/protocol/xmpp/iq/activateuser", "app.smack.ActivateUserIQ\$ActivateUserProvider"),
            arrayOf("addfriend", "http://akey.im/protocol/xmpp/iq/addfriend", "app.smack.AddFriendIQ\$AddFriendIQProvider"),
            arrayOf("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", "app.smack.AllBotsInfoSyncIq\$AllBotsInfoSyncIqProvider"),
            arrayOf("allinfocheck", "http://akey.im/protocol/xmpp/iq/allinfocheck", "app.smack.AllInfoCheckIq\$AllInfoCheckIqProvider"),
            arrayOf("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync", "app.smack.AllInfoSyncIQ\$AllInfoSyncProvider"),
            arrayOf("attentionmessagemanagement", "http://messenger.example/protocol/xmpp/iq/attentionmessagemanagement", "app.smack.AttentionMessageManagementIQ\$AttentionMessageManagementProvider"),
            arrayOf("feedback_set_auto_reply", "http://akey.im/protocol/xmpp/iq/feedback_set_auto_reply", "app.smack.AutoReplySetIQ\$AutoReplySetIQProvider"),
            arrayOf("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req", "app.smack.BulkCancelComplaintIQ\$BulkCancelComplaintIQProvider"),
            arrayOf("bulk_feedback_session_message", "http://akey.im/protocol/xmpp/iq/bulk_feedback_session_message", "app.smack.BulkFeedbackSessionMessageIQ\$BulkFeedbackSessionMessageProvider"),
            arrayOf("canceluserapplycancel", "http://akey.im/protocol/xmpp/iq/canceluserapplycancel", "app.smack.CancelApplyCancelIQ\$CancelApplyCancelIQProvider"),
            arrayOf("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone", "app.smack.CancelSecurityPhoneIq\$CancelSecurityPhoneIqProvider"),
            arrayOf("canceluserapplyinfo", "http://akey.im/protocol/xmpp/iq/canceluserapplyinfo", "app.smack.CancelUserApplyInfoIq\$CancelUserApplyInfoIqProvider"),
            arrayOf("cancelusersmscoderequest", "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest", "app.smack.CancelUserSmsCodeIQ\$CancelUserSmsCodeProvider"),
            arrayOf("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest", "app.smack.CancelUserSubIq\$CancelUserSubProvider"),
            arrayOf("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain", "app.smack.CanceledComplainIQ\$CanceledComplainProvider"),
            arrayOf("canceled_complain_req", "http://messenger.example/protocol/xmpp/iq/canceled_complain_req", "app.smack.CanceledComplainReqIQ\$CanceledComplainReqProvider"),
            arrayOf("changed_feedback_session", "http://akey.im/protocol/xmpp/iq/changed_feedback_session", "app.smack.ChangedFeedbackSessionIQ\$ChangedFeedbackSessionProvider"),
            arrayOf("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync", "app.smack.ChangedMessageSyncIQ\$ChangedMessageSyncProvider"),
            arrayOf("channelarticlehistory", "http://akey.im/protocol/xmpp/iq/channelarticlehistory", "app.smack.ChannelArticleHistoryIQ\$ChannelArticleHistoryProvider"),
            arrayOf("querychannel", "http://akey.im/protocol/xmpp/iq/querychannel", "app.smack.ChannelQueryIQ\$ChannelQueryProvider"),
            arrayOf("getchatsession", "http://akey.im/protocol/xmpp/iq/getchatsession", "app.smack.ChatSessionIQ\$ChatSessionProvider"),
            arrayOf("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo", "app.smack.ChatSessionLastClearInfoIQ\$ChatSessionLastClearInfoProvider"),
            arrayOf("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen", "app.smack.ClearMucroomScreenIQ\$ClearMucroomScreenIQProvider"),
            arrayOf("complain_set_readed", "http://akey.im/protocol/xmpp/iq/complain_set_readed", "app.smack.ComplainSetReadedIQ\$ComplainSetReadedIQProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy", "app.smack.CopyGroupIq\$CopyGroupIqProvider"),
            arrayOf("create", "http://akey.im/protocol/xmpp/iq/mucroom", "app.smack.CreateGroupIQ\$CreateGroupProvider"),
            arrayOf("desktopsession", "http://chatserver.example/protocol/xmpp/iq/deletedesktopsession", "app.smack.DeleteDesktopSessionIq\$DeleteDesktopSessionProvider"),
            arrayOf("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#delete", "app.smack.DeleteFavouriteImagesIQ\$DeleteFavouriteImagesIQProvider"),
            arrayOf("session", "http://akey.im/protocol/xmpp/iq/session#delete", "app.smack.DeleteSessionIQ\$DeleteSessionIQProvider"),
            arrayOf("publicuserdepartment", "http://messenger.example/protocol/xmpp/iq/publicuserdepartment", "app.smack.DepartmentQueryIQ\$DepartmentQueryProvider"),
            arrayOf("desktopsession", "http://akey.im/protocol/xmpp/iq/onlinedesktopsessions", "app.smack.DesktopSessionQueryIQ\$DesktopSessionQueryIQProvider"),
            arrayOf("device_status_list", "http://chatserver.example/protocol/xmpp/iq/device_status_list", "app.smack.DesktopStatusListIq\$DesktopStatusListProvider"),
            arrayOf("roomdestroy", "http://messenger.example/protocol/xmpp/iq/mucroom#roomdestroy", "app.smack.DestroyGroupIQ\$DestroyGroupProvider"),
            arrayOf("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add", "app.smack.FavouriteImageAddIQ\$FavouriteImageAddProvider"),
            arrayOf("subscribechannel", "http://akey.im/protocol/xmpp/iq/subscribechannel", "app.smack.FollowChannelIQ\$FollowChannelProvider"),
            arrayOf("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", "app.smack.FreeSeaweedfsUploadTokenIQ\$FreeSeaweedfsUploadTokenIQProvider"),
            arrayOf("friendkeysbundlequery", "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery", "app.smack.FriendKeyBundleQueryIQ\$FriendKeyBundleQueryProvider"),
            arrayOf("aliyunfsuploadtoken", "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken", "app.smack.GetAliyunfsUploadTokenIQ\$GetAliyunfsUploadTokenIQProvider"),
            arrayOf("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist", "app.smack.GetApprovalListIQ\$GetApprovalListIQProvider"),
            arrayOf("aws_signed_url", "http://akey.im/protocol/xmpp/iq/aws_signed_url", "app.smack.GetAwsUploadIQ\$GetAwsUploadIQProvider"),
            arrayOf("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends", "app.smack.GetFriendsIQ\$GetFriendsProvider"),
            arrayOf("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage", "app.smack.GroupAttentionMessageGetIq\$GroupAttentionMessageGetIqProvider"),
            arrayOf("sessiongrouptopmessagequery", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessagequery", "app.smack.GroupTopMessageQueryIQ\$GroupTopMessageQueryProvider"),
            arrayOf("invitemember", "http://messenger.example/protocol/xmpp/iq/mucroom#invitemember", "app.smack.InviteGroupMemberIQ\$InviteGroupMemberProvider"),
            arrayOf("keysbundlequery", "http://messenger.example/protocol/xmpp/iq/keysbundlequery", "app.smack.KeysBundleQueryIQ\$KeysBundleQueryProvider"),
            arrayOf("kickmember", "http://akey.im/protocol/xmpp/iq/mucroom#kickmember", "app.smack.KickGroupMemberIQ\$KickGroupMemberProvider"),
            arrayOf("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo", "app.smack.LicenseInfoIQ\$Provider"),
            arrayOf("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder", "app.smack.LicenseOrderCreateIq\$LicenseOrderCreateIqProvider"),
            arrayOf("mcuaction", "http://akey.im/protocol/xmpp/iq/mcuaction", "app.smack.McuActionIQ\$McuActionIQProvider"),
            arrayOf("mcuinvitelistrequest", "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest", "app.smack.McuInviteListRequestIQ\$McuInviteListRequestProvider"),
            arrayOf("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest", "app.smack.McuInviteRequestIQ\$McuInviteRequestProvider"),
            arrayOf("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify", "app.smack.MiYunDirectoryModifyIQ\$MiYunDirectoryModifyProvider"),
            arrayOf("miyundirectoryquery", "http://akey.im/protocol/xmpp/iq/miyundirectoryquery", "app.smack.MiYunDirectoryQueryIQ\$MiYunDirectoryQueryProvider"),
            arrayOf("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate", "app.smack.MiyunDirectoryCreateIq\$MiyunDirectoryCreateIqProvider"),
            arrayOf("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete", "app.smack.MiyunDirectoryDeleteIq\$MiyunDirectoryDeleteIqProvider"),
            arrayOf("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement", "app.smack.MsgManagementGetIQ\$MsgManagementGetProvider"),
            arrayOf("mucreview", "http://chatserver.example/protocol/xmpp/iq/mucreview#close", "app.smack.MucReviewCloseIq\$MucReviewCloseProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#query", "app.smack.MucReviewInfoQueryIQ\$MucReviewInfoQueryProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#review", "app.smack.MucReviewIq\$MucReviewProvider"),
            arrayOf("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#akeyid", "app.smack.MucRoomAkeyIdIq\$MucRoomAkeyIdProvider"),
            arrayOf("mucroom", "http://messenger.example/protocol/xmpp/iq/mucroom#nickname", "app.smack.MucRoomNicknameIQ\$MucRoomNicknameProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange", "app.smack.MucRoomOwnerChangeIQ\$MucRoomOwnerChangeProvider"),
            arrayOf("mucroomquery", "http://akey.im/protocol/xmpp/iq/mucroomquery", "app.smack.MucRoomQueryIQ\$MucRoomQueryProvider"),
            arrayOf("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#sub", "app.smack.MucRoomSubscribeIQ\$MucRoomSubscribeIQProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set", "app.smack.MucSignInIQ\$Provider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record", "app.smack.MucSignInRecordIQ\$MucSignInRecordIQProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#reset", "app.smack.MucSignInResetIq\$MucSignInResetProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close", "app.smack.MucVoteCloseIQ\$MucVoteCloseIQProvider"),
            arrayOf("mucvote", "http://messenger.example/protocol/xmpp/iq/mucvote#create", "app.smack.MucVoteCreateIQ\$MucVoteCreateProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete", "app.smack.MucVoteDeleteIQ\$MucVoteDeleteProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list", "app.smack.MucVoteInfoListIq\$MucVoteInfoListIqProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#query", "app.smack.MucVoteInfoQueryIq\$MucVoteInfoQueryIqProvider"),
            arrayOf("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult", "app.smack.MucVoteOptionResultIq\$MucVoteOptionResultIqProvider"),
            arrayOf("offlinedevice", "http://akey.im/protocol/xmpp/iq/offlinedevice", "app.smack.OfflineDeviceIq\$OfflineDeviceProvider"),
            arrayOf("phonenumberchangerequest", "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest", "app.smack.PhoneNumberChangeIQ\$PhoneNumberChangeIQProvider"),
            arrayOf("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange", "app.smack.PhoneNumberChangeIQ2\$Provider"),
            arrayOf("publicmuc", "http://chatserver.example/protocol/xmpp/iq/publicmuc", "app.smack.PublicMucQueryIq\$PublicMucQueryProvider"),
            arrayOf("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone", "app.smack.PublicUserPhoneIQ\$PublicUserPhoneIQProvider"),
            arrayOf("pushstatus", "http://akey.im/protocol/xmpp/iq/userprop#pushstatus", "app.smack.PushStatusIq\$PushStatusIqProvider"),
            arrayOf("queryactivationcode", "http://akey.im/protocol/xmpp/iq/queryactivationcode", "app.smack.QueryActivationCodeIQ\$QueryActivationCodeProvider"),
            arrayOf("querybot", "http://akey.im/protocol/xmpp/iq/querybot", "app.smack.QueryBotIq\$QueryBotIqProvider"),
            arrayOf("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications", "app.smack.QueryExternalAppsIQ\$QueryExternalAppsIQProvider"),
            arrayOf("muchistory", "http://akey.im/protocol/xmpp/iq/muchistory", "app.smack.QueryGroupMsgIdsIq\$QueryGroupMsgIdsProvider"),
            arrayOf("new_complain_details", "http://akey.im/protocol/xmpp/iq/new_complain_details", "app.smack.QueryNewComplaintDetailIQ\$QueryNewComplaintDetailIQProvider"),
            arrayOf("complain_history", "http://akey.im/protocol/xmpp/iq/complain_history", "app.smack.QueryNewComplaintIQ\$QueryNewComplaintIQProvider"),
            arrayOf("queryorder", "http://messenger.example/protocol/xmpp/iq/queryorder", "app.smack.QueryOrderIQ\$QueryOrderProvider"),
            arrayOf("queryuseraskeydatastate", "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate", "app.smack.QueryUserAskeyStateIQ\$QueryUserAskeyStateIQProvider"),
            arrayOf("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus", "app.smack.ReceiptsQueryIQ\$ReceiptsQueryIQProvider"),
            arrayOf("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate", "app.smack.ReceiveMsgTranslateIQ\$ReceiveMsgTranslateProvider"),
            arrayOf("removeaskeydata", "http://messenger.example/protocol/xmpp/iq/removeaskeydata", "app.smack.RemoveAskeyDataIQ\$RemoveAskeyDataProvider"),
            arrayOf("report_risk_status", "http://akey.im/protocol/xmpp/iq/report_risk_status", "app.smack.RiskStatusReportIQ\$RiskStatusReportProvider"),
            arrayOf("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch", "app.smack.SearchSwitchIq\$SearchSwitchIqProvider"),
            arrayOf("seaweedfscapacity", "http://akey.im/protocol/xmpp/iq/seaweedfscapacity", "app.smack.SeaweedfsCapacityIQ\$SeaweedfsCapacityProvider"),
            arrayOf("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone#query", "app.smack.SecurityPhoneIQ\$SecurityPhoneProvider"),
            arrayOf("send_msg_translate", "http://akey.im/protocol/xmpp/iq/send_msg_translate", "app.smack.SendMsgTranslateIQ\$SendMsgTranslateIQProvider"),
            arrayOf("sessionmessage", "http://akey.im/protocol/xmpp/iq/sessionmessage", "app.smack.SessionMessageGetIQ\$SessionMessageProvider"),
            arrayOf("sessionmessagestatus", "http://akey.im/protocol/xmpp/iq/sessionmessagestatus", "app.smack.SessionMessageStatusIQ\$SessionMessageStatusProvider"),
            arrayOf("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid", "app.smack.SetAccountIdIQ\$SetAccountIdProvider"),
            arrayOf("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode", "app.smack.SetSecurityPasscodeIQ\$SetSecurityPasscodeProvider"),
            arrayOf("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#ranking", "app.smack.SignRankingIQ\$SignRankingProvider"),
            arrayOf("get_feedback_user_info", "http://akey.im/protocol/xmpp/iq/get_feedback_user_info", "app.smack.SimpleUserInfoIQ\$SimpleUserInfoIQProvider"),
            arrayOf("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency", "app.smack.SpeechFrequencyIQ\$Provider"),
            arrayOf("subscribebot", "http://akey.im/protocol/xmpp/iq/subscribebot", "app.smack.SubscribeBotIQ\$SubscribeBotProvider"),
            arrayOf("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle", "app.smack.TopArticleQueryIQ\$TopArticleQueryProvider"),
            arrayOf("translate_info_set", "http://akey.im/protocol/xmpp/iq/translate_info_set", "app.smack.TranslateInfoSetIQ\$Provider"),
            arrayOf("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot", "app.smack.UnfollowBotIQ\$UnfollowBotIQProvider"),
            arrayOf("unsubscribechannel", "http://akey.im/protocol/xmpp/iq/unsubscribechannel", "app.smack.UnsubscribeChannelIQ\$UnsubscribeChannelProvider"),
            arrayOf("mucroom", "http://chatserver.example/protocol/xmpp/iq/mucroom#updatenew", "app.smack.UpdateGroupInfoIq\$UpdateGroupInfoProvider"),
            arrayOf("translate_session_info_set", "http://akey.im/protocol/xmpp/iq/translate_session_info_set", "app.smack.UpdateSessionTranslateConfigIQ\$UpdateSessionTranslateConfigIQProvider"),
            arrayOf("freeqiniuuploadtoken", "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken", "app.smack.UploadTokenIQ\$UploadTokenProvider"),
            arrayOf("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken", "app.smack.UploadTokenIQ2\$UploadTokenIQProvider"),
            arrayOf("userexproperties", "http://messenger.example/protocol/xmpp/iq/userexpropertiesset", "app.smack.UserExPropertiesIQ\$UserExPropertiesProvider"),
            arrayOf("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset", "app.smack.UserPropertiesIQ\$UserPropertiesProvider"),
            arrayOf("user", "http://akey.im/protocol/xmpp/iq/user#search", "app.smack.UserSearchIQ\$UserSearchProvider"),
            arrayOf("get_user_status", "http://messenger.example/protocol/xmpp/iq/get_user_status", "app.smack.UserStatusIQ\$UserStatusProvider"),
            arrayOf("usersbasicinfoquery", "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery", "app.smack.UsersBasicInfoQueryIq\$UsersBasicInfoQueryProvider"),
            arrayOf("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest", "app.smack.VoIPReadyRequestIQ\$VoIPReadyRequestProvider"),
            arrayOf("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", "app.smack.VoipInviteAckIq\$VoipInviteAckProvider"),
            arrayOf("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest", "app.smack.VoipInviteIQ\$VoipInviteProvider"),
            arrayOf("voipsessionquery", "http://akey.im/protocol/xmpp/iq/voipsessionquery", "app.smack.VoipSessionQueryIQ\$VoipSessionQueryProvider"),
            arrayOf("voipusersessionquery", "http://akey.im/protocol/xmpp/iq/voipusersessionquery", "app.smack.VoipUserSessionQueryIQ\$VoipUserSessionQueryProvider"),
            arrayOf("customerask", "http://akey.im/protocol/xmpp/iq/customerask", "app.smack.AiChatIq\$AiChatIqProvider"),
            arrayOf("deviceauthlist", "http://akey.im/protocol/xmpp/iq/deviceauthlist", "app.smack.DeviceAuthListIQ\$DeviceAuthListIQProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#list", "app.smack.MucReviewInfoListIq\$MucReviewInfoListIqProvider"),
            arrayOf("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview#launch", "app.smack.MucReviewLaunchIq\$MucReviewLaunchIqProvider"),
            arrayOf("userpublicset", "http://akey.im/protocol/xmpp/iq/userprop#publicset", "app.smack.UserPublicSetIQ\$UserPublicSetIQProvider"),
            arrayOf("seaweedfsuploadtoken", "http://akey.im/protocol/xmpp/iq/seaweedfsuploadtoken", "app.smack.SeaweedfsUploadTokenIQ\$SeaweedfsUploadTokenIQProvider"),
            arrayOf("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush", "app.smack.XiaomiPushIq\$XiaomiPushIqProvider"),
            arrayOf("xiaomipush", "http://akey.im/protocol/xmpp/iq/xiaomipush#status", "app.smack.XiaomiPushIq\$XiaomiPushIqProvider"),
            arrayOf("currenttrustdevicetype", "http://akey.im/protocol/xmpp/iq/currenttrustdevicetype", "app.smack.CurrentTrustDeviceTypeIq\$CurrentTrustDeviceTypeIqProvider"),
            arrayOf("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice", "app.smack.CancelAuthDeviceIQ\$CancelAuthDeviceIQProvider"),
            arrayOf("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice", "app.smack.OfflineTrustDeviceIq\$OfflineTrustDeviceIqProvider"),
            arrayOf("passwordcheck", "http://akey.im/protocol/xmpp/iq/passwordcheck", "app.smack.PasswordCheckIQ\$PasswordCheckIQProvider"),
            arrayOf("otherserversstatus", "http://akey.im/protocol/xmpp/iq/otherserversstatus", "app.smack.OtherServersStatusRequest\$OtherServersStatusRequestProvider"),
            arrayOf("interceptbotmsg", "http://akey.im/protocol/xmpp/iq/interceptbotmsg", "app.smack.InterceptBotMsgIQ\$InterceptBotMsgIQProvider")
        )

        /**
         * The providers of the app's extension elements: element, namespace, provider class.
         */
        private val EXTENSION_PROVIDERS = arrayOf(
            arrayOf("delay", "urn:xmpp:delay", "app.smack.LenientDelayInformationProvider"),
            arrayOf("x", "http://messenger.example/protocol/xmpp/iq/updatebot", "app.smack.BotInfoUpdateExtension\$BotInfoUpdateProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser", "app.smack.CleanAllMessageExtension\$CleanAllMessageExtensionProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/session#cleanunread", "app.smack.CleanUnreadExtension\$CleanUnreadProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun", "app.smack.DeleteAllMessagePresence\$DeleteAllMessagePresenceProvider"),
            arrayOf("endsessioninfo", "jabber:client", "app.smack.EndSessionInfoExtension\$EndSessionInfoProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/presence/sessiongrouptopmessageconfirm", "app.smack.GroupTopMessageConfirmExtension\$GroupTopMessageConfirmProvider"),
            arrayOf("x", "http://jabber.org/protocol/newsubscribe", "app.smack.SubscribedExtensionElement\$SubscribedMessageProvider"),
            arrayOf("x", "http://akey.im/protocol/xmpp/iq/unsubscribebot", "app.smack.UnsubscribeBotElement\$UnsubscribeBotProvider")
        )
    }
}
