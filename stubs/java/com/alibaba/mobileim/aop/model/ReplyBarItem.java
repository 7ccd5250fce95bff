package com.alibaba.mobileim.aop.model;

/**
 * Stand-in for the OpenIM SDK's ReplyBarItem (customer-service chat; no registry serves the SDK):
 * a button of the chat screen's reply bar.
 */
public class ReplyBarItem {
}
