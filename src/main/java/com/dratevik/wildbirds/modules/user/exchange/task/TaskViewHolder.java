/*
 * Holds a task row's child views, which are looked up once in the constructor. bind fills them
 * with the task icon via Picasso, the name, and the daily progress or an unlimited marker. It also
 * sets a reward line formatted from string resource R.string.cr.
 */
package com.dratevik.wildbirds.modules.user.exchange.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;

public class TaskViewHolder {
    private Context context;
    private ImageView imageView;
    private View itemView;
    private TextView rewardText;
    private TextView nameText;
    private TextView limitText;

    public TaskViewHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;

        this.imageView = (ImageView) this.itemView.findViewById(R.id.jQ);
        this.nameText = (TextView) this.itemView.findViewById(R.id.jR);
        this.limitText = (TextView) this.itemView.findViewById(R.id.jP);
        this.rewardText = (TextView) this.itemView.findViewById(R.id.jO);
    }

    /**
     * Resolved once per holder through ServiceProxyFactory and reused on every bind.
     */
    private Picasso picasso = (Picasso) ServiceProxyFactory.getInstance().getService("picasso");

    public void bind(WbMsgTaskItemDO taskItem, int position ) {

        picasso.load(taskItem.taskIconUrl).into(imageView);
        nameText.setText(taskItem.name);
        // a daily limit of 1000 or more is shown as unlimited
        if (taskItem.execLimitDaily >= 1000) {
            limitText.setText("无限次");
        } else {
            // Shows completed over limit, for example completedDaily 2 and execLimitDaily 5 give
            // "2/5".
            limitText.setText(taskItem.completedDaily + "/" + taskItem.execLimitDaily);
        }

        // awardCoin and experience are passed to the format in that order, so the placeholders in
        // R.string.cr must match it.
        String rewardMessage = context.getString(R.string.cr, taskItem.awardCoin, taskItem.experience);
        rewardText.setText(rewardMessage);
    }

}
