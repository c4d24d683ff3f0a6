/*
 * Declares an empty class with no fields or methods.
 */
package com.example.havi.event;

public class NewMessageEvent {
}
