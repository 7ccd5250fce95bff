/*
 * Carries one comment text in a public mutable field, which is null until assigned.
 */
package com.android.pba.entity.event;

public class CommentEvent {
    public String content;
}
