/*
 * Shows a lock's problems in a list under a fixed title. It takes the problems from the
 * "lockProblems" argument and hands ProblemAdapter one click listener that dials.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

/**
 * What is wrong with a lock ("lockProblems") and what to do; a danger offers calling the police.
 */
public class BleLockSecurityProblemFragment extends NewBaseFragment {

    @Override
    protected View createContentView() {
        // No parent is given, so the root view's layout parameters from the layout file are not
        // applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ble_lock_security_problem, null);
        ((NavigationBar) view.findViewById(R.id.navigationBar)).setCenterTitleText(getString(R.string.lock_state_warn));
        // Unchecked cast: the argument must be a serialized List of LockSafetyProblem, such as one
        // put into the Bundle by the caller.
        List<LockSafetyProblem> problems = (List<LockSafetyProblem>) getArguments().getSerializable("lockProblems");
        RecyclerView problemList = (RecyclerView) view.findViewById(R.id.rv_lock_problems);
        problemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        problemList.setAdapter(new ProblemAdapter(getActivity(), problems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener serves every row; ProblemAdapter decides which rows use it.
                PhoneInfo.dial(getActivity(), null);
            }
        }));
        return view;
    }
}
