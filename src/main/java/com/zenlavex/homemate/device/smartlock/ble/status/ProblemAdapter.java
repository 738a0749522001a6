/*
 * Binds LockSafetyProblem objects to rows of item_ble_lock_security_problems, one row per problem
 * in list order. The adapter keeps the list reference it was given, so later changes to that list
 * show after a notify. A single click listener is attached to the call-police button of every row.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.TimeUtil;

import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter {
    private List<LockSafetyProblem> problems;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ProblemAdapter(Context context, List<LockSafetyProblem> problems, View.OnClickListener clickListener) {
        this.problems = problems;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ble_lock_security_problems, parent, false);
        return new ProblemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProblemViewHolder problemViewHolder = (ProblemViewHolder) holder;
        LockSafetyProblem lockSafetyProblem = problems.get(position);
        DebugLog.getInstance().debug("lockSafetyProblem:" + lockSafetyProblem);
        problemViewHolder.icon.setImageResource(lockSafetyProblem.getIconSolutionResId());
        String solutionTitle = lockSafetyProblem.getSolutionTitle();
        if (TextUtils.isEmpty(solutionTitle)) {
            solutionTitle = lockSafetyProblem.getTitle();
        }
        problemViewHolder.titleView.setText(solutionTitle);
        problemViewHolder.solutionView.setText(lockSafetyProblem.getSolution());
        problemViewHolder.solution2View.setVisibility(View.GONE);
        problemViewHolder.solutionIcon.setVisibility(View.GONE);
        if (lockSafetyProblem.getSecurityState() == 2) {
            problemViewHolder.callPoliceButton.setVisibility(View.VISIBLE);
        } else {
            problemViewHolder.callPoliceButton.setVisibility(View.GONE);
            int problemType = lockSafetyProblem.getProblemType();
            if (problemType == 4) {
                problemViewHolder.solution2View.setVisibility(View.VISIBLE);
                problemViewHolder.solutionIcon.setVisibility(View.VISIBLE);
                problemViewHolder.solution2View.setText(lockSafetyProblem.getSolution2());
            }
        }
        String time = TimeUtil.formatDateTime(lockSafetyProblem.getProblemCastTime());
        problemViewHolder.timeView.setText(time);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return problems == null ? 0 : problems.size();
    }

    class ProblemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView solutionIcon;
        TextView titleView;
        TextView timeView;
        TextView solutionView;
        TextView solution2View;
        Button callPoliceButton;

        public ProblemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_problem_icon);
            solutionIcon = (ImageView) itemView.findViewById(R.id.iv_problem_solution_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_lock_problem_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_lock_problem_time);
            solutionView = (TextView) itemView.findViewById(R.id.tv_lock_problem_solution);
            solution2View = (TextView) itemView.findViewById(R.id.tv_lock_problem_solution2);
            callPoliceButton = (Button) itemView.findViewById(R.id.btn_lock_problem_call_police);
            // Every row shares this one listener, and no row position is attached to the button
            // here.
            callPoliceButton.setOnClickListener(clickListener);
        }
    }
}
