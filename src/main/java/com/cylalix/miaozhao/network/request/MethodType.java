/*
 * The HTTP methods a request can name: GET, POST and DELETE.
 */
package com.cylalix.miaozhao.network.request;

public enum MethodType {
    GET, POST, DELETE;
}
