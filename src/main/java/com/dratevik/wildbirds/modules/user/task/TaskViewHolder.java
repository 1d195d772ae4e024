/*
 * Holds the four views of one task row (icon, name, daily progress and reward text) and fills them
 * from a task item.
 */
package com.dratevik.wildbirds.modules.user.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;

public class TaskViewHolder extends BaseViewHolder {

    private ImageView icon;

    private TextView name, count, reward;

    public TaskViewHolder(Context context, View itemview){
        super(context, itemview);
        icon = (ImageView)view.findViewById(R.id.on);
        name = (TextView)view.findViewById(R.id.oo);
        count = (TextView)view.findViewById(R.id.om);
        reward = (TextView)view.findViewById(R.id.ol);
    }

    /**
     * TaskAdapter calls this for each row that has an item. Every view is set on each call, so
     * nothing a recycled row showed before is left behind.
     */
    public void bind(WbMsgTaskItemDO task, int i){
        loadImage(task.taskIconUrl).into(icon);
        name.setText(task.name);
        // a daily limit of 1000 or more counts as unlimited
        if (task.execLimitDaily >= 1000) {
        	count.setText("无限次");
		}else {
			// Shows completions against the daily limit, for example 2 done out of 5 reads "2/5".
			count.setText(task.completedDaily + "/" + task.execLimitDaily);
		}
        // The reward line is hidden only when both coin and experience are zero or less. Otherwise
        // both numbers are formatted into the string resource, even if one of them is zero.
        if(task.awardCoin <= 0 && task.experience <= 0){
            reward.setVisibility(View.GONE);
        }else{
            reward.setVisibility(View.VISIBLE);
            reward.setText(context.getString(R.string.dI, task.awardCoin, task.experience));
        }
    }
}
