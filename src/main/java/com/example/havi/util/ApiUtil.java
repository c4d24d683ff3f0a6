/*
 * Wraps two asynchronous group calls on the shared chat client: one creates a public, open-join
 * group capped at 200 members, the other destroys a group by id. Both methods return void at once,
 * so callers get no result. Outcomes arrive only in the callbacks, where failures, and a
 * successful destroy, are just logged under the "imdebug" tag.
 */
package com.example.havi.util;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;

public class ApiUtil {
  /**
   * 创建公开群组，maxUsers 为200
   */
  public static void asyncCreateGroup(String groupName,String desc,String[] allMembers,String image){
    EMGroupOptions option = new EMGroupOptions();
    option.maxUsers = 200;
    option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    EMClient.getInstance().groupManager().asyncCreateGroup(groupName,desc,allMembers,image,option, new EMValueCallBack<EMGroup>() {
      @Override
      public void onSuccess(EMGroup emGroup) {
        emGroup.getGroupId();
      }
      @Override
      public void onError(int i, String s) {
        LogUtil.e("imdebug","创建群聊失败："+s);
      }
    });
  }

  /**
   * 解散群组
   */
  public static void asyncDestroyGroup(String groupId){
    EMClient.getInstance().groupManager().asyncDestroyGroup(groupId, new EMCallBack() {
      @Override
      public void onSuccess() {
        LogUtil.e("imdebug"," 解散群");
      }
      @Override
      public void onError(int code, String error) {
        LogUtil.e("imdebug"," 解散群失败"+error);
      }
      @Override
      public void onProgress(int progress, String status) {
      }
    });
  }
}
