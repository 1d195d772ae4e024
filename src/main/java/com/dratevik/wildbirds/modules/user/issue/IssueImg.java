/*
 * Serializable record of one attached image's file path and tags.
 */
package com.dratevik.wildbirds.modules.user.issue;

import java.io.Serializable;

public class IssueImg implements Serializable {
    public String imgPath;
    public String tags;
}
