/*
 * Rejoins every group chat room on the server from a background task. Each locally known group is
 * marked as joined only when the join call reports "success".
 */
package ak.im.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.Log;

import java.util.ArrayList;

public class ReJoinAllGroupHandler implements DbWork {

    /**
     * Returns 0 on success and -1 otherwise. The group list is read before the join, so only
     * groups known at that moment get marked.
     */
    private int joinAllGroups(){
        ArrayList<Group> groups = GroupManager.getInstance().getAllGroup();
        String result = GroupManager.getInstance().joinAllMucroomToServer();
        if ("success".equals(result)) {
            for (Group g : groups)
                g.setJoined(true);
            return 0;
        }
        return -1;

    }

    private int joinAllGroupsTask(){
        return joinAllGroups();
    }

    @Override
    public void execute() {
        Log.d("ReJoinAllGroupHandler","Handler execute");
        new BackgroundTask(this::joinAllGroupsTask, "rejoin-all-group").execute();
    }
}
