package com.velrevel.transport.framework.enums;

/**
 * HTTP method of an agent call. GET sends every parameter in the query string, POST sends them as
 * an application/x-www-form-urlencoded body.
 */
public enum HttpMethod {
    GET,
    POST
}
