/*
 * Keeps the sliding video label list fetched asynchronously. requestLabels sends a request whose
 * listener stores the list only on status 0 with non-empty data. getLabels returns null until that
 * first success.
 */
package com.dratevik.wildbirds.modules.video;

import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.video.api.GetSlidingLabelListHelper;
import com.dratevik.wildbirds.modules.video.api.WbMsgSlidingLabelItemDO;

import java.util.List;

public class VideoLabelManager {
    List<WbMsgSlidingLabelItemDO> labels;

    public List<WbMsgSlidingLabelItemDO> getLabels() {
        return labels;
    }

    private OnDataReceivedListener listener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int status, int action, Object... data) {
            if (status == 0) {
                if (data == null || data.length == 0)
                    return;
                // The first data element replaces any earlier list, and the cast is unchecked.
                labels = (List<WbMsgSlidingLabelItemDO>) data[0];
            }
        }
    };

    /**
     * Returns at once; labels appear only later, when the listener receives the reply.
     */
    public void requestLabels() {
        GetSlidingLabelListHelper helper = new GetSlidingLabelListHelper();
        helper.setListener(listener);
        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("requestGetSlidingLabelListHelper", helper);
    }
}
