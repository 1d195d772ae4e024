/*
 * Converts one WbMsgDetailDO block of a detail page into display fields; a null source leaves
 * every field at its default. For type 2 blocks with a label string, it parses the JSON label
 * array and places each tag in pixels over an image scaled to the screen width. It uses the same
 * clamping rules as BaseItem, but takes the image height from the block's own aspect ratio.
 */
package com.dratevik.wildbirds.datatype;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureLabelReq;
import com.dratevik.wildbirds.ui.view.imagetags.TagsImageView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DetailContentItem {

    private static final int screenWidth = UiUtils.getScreenWidth(); //px
    private static final int smallGap = UiUtils.dpToPx(12.0F); // px
    private static final int tinyGap = UiUtils.dpToPx(7.0F); //px

    private static final int labelWidth = UiUtils.dpToPx(60.0F); //px
    private static final int labelHeight = UiUtils.dpToPx(30.0F); //px

    public int type;
    public String text;
    public String format;
    public String imageUrl;
    public long videoMediaId;
    public String mediaFormat;
    public long width;
    public long height;
    public long size;
    public long time;
    public String label;
    public List<TagsImageView.Tag> tags;

    public DetailContentItem(WbMsgDetailDO source){
        if(source == null){
            return;
        }
        this.type = source.type;
        this.text = source.text;
        this.format = source.format;
        this.imageUrl = source.imageUrl;
        this.videoMediaId = source.videoMediaId;
        this.mediaFormat = source.mediaFormat;
        this.width = source.width;
        this.height = source.height;
        this.size  = source.size;
        this.time = source.time;
        this.label = source.label;

        // Tags are built only for type 2 with a non-empty label; otherwise tags stays null. A
        // parse error ends the loop silently and keeps the tags added so far.
        if(this.type == 2 && !TextUtils.isEmpty(this.label)){
            try {
                JSONArray labelArray = new JSONArray(this.label);
                int len = labelArray.length();
                Gson gson = new Gson();
                tags = new ArrayList<TagsImageView.Tag>();
                for (int i = 0; i < len; i++) {
                    WbMsgUgcItemPictureLabelReq req = gson.fromJson(labelArray.getString(i), WbMsgUgcItemPictureLabelReq.class);
                    if (req != null) {
                        int left, top;
                        int imageWidth = screenWidth;
                        // The 1.0f makes the division floating point. For example, height 600,
                        // width 800 and screenWidth 1080 give 810 px, while long division would
                        // give 0.
                        int imageHeight = (int) (1.0f * this.height / this.width * screenWidth);
                        int realLabelWidth = labelWidth + StringUtil.getGbkLength(req.content) * tinyGap;

                        // xScale and yScale are fractions of the displayed image: left scales by
                        // screenWidth and top by the scaled height.
                        left = (int) (req.xScale * screenWidth);
                        if (left + realLabelWidth + smallGap * 2 > imageWidth) {
                            left = imageWidth - smallGap * 2 - realLabelWidth;
                        }

                        top = (int) (req.yScale * imageHeight);
                        if (top + labelHeight + smallGap > imageHeight) {
                            // A tag that would run past the bottom is moved up by its height plus
                            // one smallGap instead of being clamped to the edge.
                            top = top - labelHeight - smallGap;
                        }

                        TagsImageView.Tag labelView = new TagsImageView.Tag();
                        labelView.type = req.type;
                        labelView.leftMargin = left;
                        labelView.topMargin = top;
                        labelView.text = req.content;
                        tags.add(labelView);
                    }
                }
            } catch (Throwable tr) {
            }
        }
    }
}
