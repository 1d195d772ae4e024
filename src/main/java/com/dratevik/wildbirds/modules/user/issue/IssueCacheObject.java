/*
 * Serializable holder for a draft issue's title, content and attached images.
 */
package com.dratevik.wildbirds.modules.user.issue;

import java.io.Serializable;
import java.util.ArrayList;

public class IssueCacheObject implements Serializable {
    public String title;
    public String content;
    public ArrayList<IssueImg> issueImgs;
}
