/*
 * An empty marker type: an instance carries no data, so only its type tells it apart.
 */
package com.zalviren.goods.module.main.event;

public class LoginOutEvent {
}
