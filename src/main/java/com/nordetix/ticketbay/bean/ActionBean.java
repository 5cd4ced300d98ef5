package com.nordetix.ticketbay.bean;

/**
 * A lottery action on the winners screen; that screen only creates it, so it holds no fields yet.
 */
public class ActionBean {
}
