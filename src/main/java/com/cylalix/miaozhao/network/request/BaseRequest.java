/*
 * Abstract base for concrete requests; adds nothing to Request.
 */
package com.cylalix.miaozhao.network.request;

public abstract class BaseRequest extends Request {

}
