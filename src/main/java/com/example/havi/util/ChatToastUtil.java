/*
 * Shows the given text as a short toast in the given context.
 */
package com.example.havi.util;

import android.content.Context;
import android.widget.Toast;

public class ChatToastUtil {
  public static void showToast(Context context, String content){
    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
  }
}
