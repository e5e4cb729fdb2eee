/*
 * Two-value choice of request verb; no other verbs are represented.
 */
package com.obvitec.mjuyantickets.kit;

/** 请求方式 */
public enum HttpMethod {
	Post, Get
}
