/*
 * Mutable holder for four strings about a friend (name, asimId, nick and friend), with getters,
 * setters and a one-line toString.
 */
package app.smack;

public class FriendInfo
{
    private String name;
    private String asimId;
    private String nick;
    private String friend;

	/**
	 * Every field starts null, and toString then prints the text null for each one.
	 */
	public FriendInfo()
	{
        name=null;
        asimId=null;
        nick=null;
        friend=null;
	}

	public FriendInfo(String name,String asimId,String nick,String friend)
	{
        this.name=name;
        this.asimId=asimId;
        this.nick=nick;
        this.friend=friend;
	}

	public String getmAsimId() {
		return asimId;
	}

	public String getmFriend() {
		return friend;
	}

	public String getmName() {
		return name;
	}

	public String getmNick() {
		return nick;
	}

	public void setmAsimId(String asimId) {
		this.asimId = asimId;
	}

	public void setmFriend(String friend) {
		this.friend = friend;
	}

	public void setmName(String name) {
		this.name = name;
	}

	public void setmNick(String nick) {
		this.nick = nick;
	}
	@Override
	public String toString()
	{
		// For example, name a, nick b, asimId c and friend d give "Name :a , Nick :b , AsimId :c ,
		// Friend :d".
		return "Name :"+name+" , Nick :"+nick+" , AsimId :"+asimId+" , Friend :"+friend;
	}
}
