/*
 * Holds only PathStatus, a three-value result for a path operation.
 */
package com.cylalix.miaozhao.scaleimage;

public class FileUtils {

    public enum PathStatus {
        SUCCESS,
        EXITS,
        ERROR
    }

}
