/* Stand-in for the Easemob/Hyphenate IM SDK's EMGroupOptions: the settings of a group to create. */
package com.hyphenate.chat;

public class EMGroupOptions {
    public int maxUsers;
    public EMGroupManager.EMGroupStyle style;
}
