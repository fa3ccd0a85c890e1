package com.obdavik.throwstore.mycommon.entity;

/**
 * A member of an Organization.
 */
public class User {
}
