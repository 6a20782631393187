/*
 * Pairs a User with an enabled flag; the constructor never sets marked, so it starts false.
 */
package app.event;

import ak.im.module.User;

public class UserState{
    public User user;
    public boolean enabled;
    public boolean marked;

    public UserState(boolean enabled,User user){
        this.enabled=enabled;
        this.user=user;
    }
}
