/* Stand-in for the Easemob/Hyphenate IM SDK's EMGroupManager: groups kept by EMServer. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePublicOpenJoin
    }

    EMGroupManager() {
    }

    /** The groups live on EMServer and are read from there on each use: nothing to bring over. */
    public void loadAllGroups() {
    }

    /**
     * Creates a group owned by the logged-in user with the given members. Its size cap and style would matter to users
     * asking to join, which nothing here does.
     */
    public void asyncCreateGroup(final String groupName, String desc, final String[] allMembers, String reason,
                                 EMGroupOptions option, final EMValueCallBack<EMGroup> callback) {
        // groupName and desc are dropped here; the SDK's group keeps both.
        EMServer.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String user = EMClient.getInstance().user();
                if (user == null) {
                    callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
                    return;
                }
                callback.onSuccess(EMServer.getInstance().createGroup(user, allMembers));
            }
        });
    }

    /** Only the owner may destroy a group. */
    public void asyncDestroyGroup(final String groupId, final EMCallBack callback) {
        EMServer.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String user = EMClient.getInstance().user();
                if (user == null) {
                    callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
                } else if (!EMServer.getInstance().destroyGroup(user, groupId)) {
                    callback.onError(EMError.GROUP_INVALID_ID, "no group " + groupId + " of " + user);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
