/*
 * Serializable description of a remote file: its URL, a display name and a prefix for the local
 * file name.
 */
package com.cylalix.miaozhao.network;

import com.cylalix.miaozhao.util.StringUtils;

import java.io.Serializable;

public class Downloadable implements Serializable {
    
    private static final long serialVersionUID = -8839103337381392950L;
    protected String          url;
    protected String          name;
    protected String          baseName;
    
    /**
     * Constructor with no arguments, for subclasses and same-package code; all fields stay null
     * until set.
     */
    protected Downloadable() {
        
    }
    
    public Downloadable(String url, String name, String baseName) {
        this.url = url;
        this.name = name;
        this.baseName = baseName;
    }
    
    public String getFileName() {
        // DownloadTask derives both the final and the temporary path from this name, so the name
        // also decides which partial file a download resumes from.
        return baseName + StringUtils.getLastPathSegment(url);
    }
    
    public String getName() {
        return name;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
